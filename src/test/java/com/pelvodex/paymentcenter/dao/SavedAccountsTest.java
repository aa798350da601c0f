package com.pelvodex.paymentcenter.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.dao.db.MySqliteOpenHelper;
import com.pelvodex.paymentcenter.dao.factory.UserDataManageFactory;
import com.pelvodex.paymentcenter.dao.util.AccountEncryUtil;
import com.pelvodex.paymentcenter.dao.util.DaoConstants;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Saved accounts: the SQLite store (encrypted columns) and the SD-card store. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

	@Test
	public void savedUserIsFoundAgainInBothStores() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the SD-card folder is fixed once per JVM: clear what earlier tests saved there
		File[] saved = new File(DaoConstants.PAYCENTER_USERDATA_CACHE + context.getPackageName()).listFiles();
		for (int i = 0; saved != null && i < saved.length; i++) {
			saved[i].delete();
		}
		UserBean user = new UserBean();
		user.setUid("10086");
		user.setName("player01");
		user.setPass("secret12");
		user.setUserType("normal");
		user.setLoginType("loginin");
		user.setLoginTime("1700000000000");
		user.setPhone("13800000000");
		List<UserBean> users = new ArrayList<UserBean>();
		users.add(user);

		assertTrue(UserDataFactory.createDataControllerFactory(context).insertUser(users, 6));

		for (int store : new int[] { 0, 1 }) {
			List<UserBean> found = UserDataManageFactory.createDataManagerFactory(store, context).queryAllUser();
			assertEquals("store " + store, 1, found.size());
			UserBean back = found.get(0);
			assertEquals("10086", back.getUid());
			assertEquals("player01", back.getName());
			assertEquals("secret12", back.getPass());
			assertEquals("normal", back.getUserType());
			assertEquals("1700000000000", back.getLoginTime());
			assertEquals("13800000000", back.getPhone());
		}

		SQLiteDatabase db = new MySqliteOpenHelper(context).getReadableDatabase();
		Cursor cursor = db.query("tb_user", new String[] { "uid", "name", "pass" }, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertNotEquals("player01", cursor.getString(1));
		assertNotEquals("secret12", cursor.getString(2));
		assertEquals(AccountEncryUtil.getStringUtil().encrypt("10086"), cursor.getString(0));
		cursor.close();
		db.close();
	}
}
