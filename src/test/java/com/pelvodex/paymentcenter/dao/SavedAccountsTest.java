/*
 * Checks that UserDataFactory's controller writes accounts into the two stores that
 * UserDataManageFactory hands out, 0 being SQLite and 1 the SD-card folder, and that each store
 * reads the same fields back. The first test also reads tb_user raw: name and pass are not stored
 * as given, and uid is stored as AccountEncryUtil encrypts it. The second shows that getUsers
 * copies an account found only in the database onto the SD card, later, so it polls. Each test
 * clears the SD-card folder first, because files there persist across tests in the JVM.
 */
package com.pelvodex.paymentcenter.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.dao.dao.IUserDao;
import com.pelvodex.paymentcenter.dao.db.MySqliteOpenHelper;
import com.pelvodex.paymentcenter.dao.factory.UserDataManageFactory;
import com.pelvodex.paymentcenter.dao.util.AccountEncryUtil;
import com.pelvodex.paymentcenter.dao.util.DaoConstants;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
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
		clearSdCard(context);
		List<UserBean> users = new ArrayList<UserBean>();
		users.add(player());

		// With 6, both stores receive the account, as the loop below proves; with 4, in the next
		// test, the SD card stays empty.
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

		// Reading the table directly shows the columns as the DAO stored them.
		SQLiteDatabase db = new MySqliteOpenHelper(context).getReadableDatabase();
		Cursor cursor = db.query("tb_user", new String[] { "uid", "name", "pass" }, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertNotEquals("player01", cursor.getString(1));
		assertNotEquals("secret12", cursor.getString(2));
		assertEquals(AccountEncryUtil.getStringUtil().encrypt("10086"), cursor.getString(0));
		cursor.close();
		db.close();
	}

	@Test
	public void anAccountOnlyInTheDatabaseIsCopiedToTheSdCard() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		clearSdCard(context);
		IUserDao database = UserDataManageFactory.createDataManagerFactory(0, context);
		IUserDao sdCard = UserDataManageFactory.createDataManagerFactory(1, context);
		// no account is an empty list; null stands for a failed query
		assertEquals(0, database.queryAllUser().size());
		assertEquals(0, database.queryUserListByCondition("uid=?", new String[] { "10086" }).size());
		List<UserBean> users = new ArrayList<UserBean>();
		users.add(player());
		assertTrue(UserDataFactory.createDataControllerFactory(context).insertUser(users, 4));
		assertEquals(0, sdCard.queryAllUser().size());

		// Called for its side effect of copying database accounts to the SD card; the copy
		// finishes later, hence the wait.
		UserDataFactory.createDataControllerFactory(context).getUsers();

		UserCenterTesting.waitFor("the account on the SD card", () -> sdCard.queryAllUser().size() == 1);
		assertEquals("player01", sdCard.queryAllUser().get(0).getName());
	}

	private static void clearSdCard(Context context) {
		// Marks external storage as mounted so the SD-card store can be used under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the SD-card folder is fixed once per JVM: clear what earlier tests saved there
		File[] saved = new File(DaoConstants.PAYCENTER_USERDATA_CACHE + context.getPackageName()).listFiles();
		// listFiles returns null while the folder does not exist yet, which the loop condition
		// allows for.
		for (int i = 0; saved != null && i < saved.length; i++) {
			saved[i].delete();
		}
	}

	/**
	 * Fixed account for both tests; its uid is also the value compared in encrypted form.
	 */
	private static UserBean player() {
		UserBean user = new UserBean();
		user.setUid("10086");
		user.setName("player01");
		user.setPass("secret12");
		user.setUserType("normal");
		user.setLoginType("loginin");
		user.setLoginTime("1700000000000");
		user.setPhone("13800000000");
		return user;
	}
}
