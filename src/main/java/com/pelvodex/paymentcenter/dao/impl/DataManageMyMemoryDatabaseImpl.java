/*
 * Stores user accounts in the tb_user SQLite table, encrypting each column on the way in through
 * getContentValues and decrypting on the way out through converCursor2Userbean, so those two
 * methods must agree on column names and on the rule that the pass column of users typed "auto" is
 * kept as given. Each public method opens the database from the helper, runs one operation and
 * closes it. Failures are logged and reported as null lists or false, the error values the
 * interface defines. Update and delete find rows by binding the encrypted uid, since stored uids
 * are encrypted text.
 */
package com.pelvodex.paymentcenter.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvodex.paymentcenter.dao.dao.IUserDao;
import com.pelvodex.paymentcenter.dao.db.MySqliteOpenHelper;
import com.pelvodex.paymentcenter.dao.db.util.DBConstant;
import com.pelvodex.paymentcenter.dao.util.AccountEncryUtil;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库数据操作实现类
 * 
 * */
public class DataManageMyMemoryDatabaseImpl implements IUserDao,DBConstant {

	// 加解密
	private AccountEncryUtil accountEncryUtil = null;
	/**
	 * Static, so constructing another instance replaces the context held for all instances.
	 */
	private static Context context = null;
	// SQLite数据库操作类
	private MySqliteOpenHelper sqliteOpenHelper = null;

	public DataManageMyMemoryDatabaseImpl(Context ctx) {
		context = ctx;
		accountEncryUtil = AccountEncryUtil.getStringUtil();
		sqliteOpenHelper = new MySqliteOpenHelper(context);
	}

	@Override
	public UserBean queryUser(String selection, String[] selectionArgs) {
		UserBean user = null;
		// A null selection skips the query and returns null, the interface's not-found value;
		// otherwise only the first matching row is returned. Selection arguments are bound
		// unchanged against columns that hold encrypted text.
		if (selection != null) {
			try {
				List<UserBean> list = queryCondition(null, selection,selectionArgs, null, null, null);
				if (list != null && list.size() > 0) {
					user = list.get(0);
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
				user = null;
			}
		}
		return user;
	}

	@Override
	public List<UserBean> queryAllUser() {
		List<UserBean> list = null;
		SQLiteDatabase db = null;
		try {
			db = sqliteOpenHelper.getReadableDatabase();
			// No selection, so every row is read.
			Cursor cursor = db.query("tb_user", null, null, null, null,null, null);
			list = converCursor2Userbean(cursor);
			if(list != null){
				// Only the full listing goes through filterUserLoginTime; the condition queries
				// return rows unfiltered.
				PaymentUserInfoUtil.filterUserLoginTime(list);
			}
			db.close();
		} catch (Exception e) {
			PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
			list = null;
			if(db != null){
				db.close();
			}
		}
		return list;
	}

	@Override
	public List<UserBean> queryUserListByCondition(String selection,String[] selectionArgs) {
		List<UserBean> list = null;
		if (selection != null) {
			try {
				list = queryCondition(null, selection,selectionArgs, null, null, null);
				
			} catch (Exception e) {
				PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
				list = null;

			}
		}
		return list;

	}

	@Override
	public List<UserBean> queryUserListByCondition(String selection,String[] selectionArgs, String groupBy, String having,String orderBy) {

		List<UserBean> list = null;
		SQLiteDatabase db = null;
		try {
			db = sqliteOpenHelper.getReadableDatabase();
			// Unlike the two-argument overload, a null selection is passed through to SQLite and
			// matches every row.
			Cursor cursor = db.query("tb_user", null, selection,selectionArgs, groupBy, having, orderBy);
			list = converCursor2Userbean(cursor);
			db.close();
		} catch (Exception e) {
			PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
			list = null;
			db.close();
		}
		return list;
	}

	@Override
	public boolean addUser(List<UserBean> userbean) {
		boolean isAddSuccess = false;
		ContentValues cv = null;
		SQLiteDatabase db = null;
		int result = -1;

		try {
			db = sqliteOpenHelper.getWritableDatabase();
			int size = userbean.size();
			if (userbean != null && size > 0) {
				// 开启事务
				db.beginTransaction();
				// All inserts share one transaction, so the rows are committed together once
				// setTransactionSuccessful is reached.
				for (int i = 0; i < size; i++) {
					cv = getContentValues(userbean.get(i));
					result = (int) db.insert("tb_user", null, cv);
				}
				// 成功执行事务
				db.setTransactionSuccessful();
				// 结束事务
				db.endTransaction();
				// Only the row id of the last insert is checked: with three beans, the result
				// depends on the third insert alone, where -1 means SQLite rejected it.
				if (result != -1) {
					isAddSuccess = true;
				}
				db.close();
			}

		} catch (Exception e) {
			PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
			isAddSuccess = false;
			db.close();
		}
		return isAddSuccess;
	}

	@Override
	public boolean updateUser(UserBean userbean) {
		ContentValues cv = null;
		SQLiteDatabase db = null;
		boolean isUpdateUser = false;
		try {
			db = sqliteOpenHelper.getWritableDatabase();
			String table = "tb_user";
			// The key is encrypted before matching because the uid column holds encrypted text;
			// the update then rewrites every column, uid included, from the bean.
			String uid = accountEncryUtil.encrypt(userbean.getUid());
			cv = getContentValues(userbean);
			int count = db.update(table, cv, "uid" + "=?", new String[] { uid });

			// Zero updated rows means no stored uid matched, which reports false.
			if ((count > 0)) {
				isUpdateUser = true;
			}
			db.close();

		} catch (Exception e) {
			isUpdateUser = false;
			PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
			db.close();
		}
		return isUpdateUser;
	}

	@Override
	public boolean deleteUser(UserBean userbean) {
		boolean isCleanSuccess = false;
		SQLiteDatabase db = null;
		int count = -1;
		try {
			db = sqliteOpenHelper.getWritableDatabase();
			// A null bean returns false without touching the table.
			if (userbean != null) {
				String table = "tb_user";
				String uid = accountEncryUtil.encrypt(userbean.getUid());
				count = db.delete(table, "uid" + "=?", new String[] { uid });
				if (count > 0) {
					isCleanSuccess = true;
				}
				db.close();
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
			isCleanSuccess = false;
			db.close();
		}
		return isCleanSuccess;
	}

	@Override
	public boolean deleteAllUser() {
		boolean isCleanSuccess = false;
		SQLiteDatabase db = null;
		int count = -1;
		try {
			db = sqliteOpenHelper.getWritableDatabase();
			count = db.delete("tb_user", null, null);
			// delete returns the number of removed rows, so an already empty table (count 0) still
			// reports success.
			if (count >= 0) {
				isCleanSuccess = true;
			}
			db.close();
		} catch (Exception e) {
			PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
			isCleanSuccess = false;
			db.close();
		}
		return isCleanSuccess;
	}

	// 根据条件查询数据库
	private List<UserBean> queryCondition(String[] columns, String selection,String[] selectionArgs, String groupBy, String having,String orderBy) {
		List<UserBean> user_list = null;
		SQLiteDatabase db = null;
		try {
			db = sqliteOpenHelper.getReadableDatabase();
			// Created before the query, so an exception thrown by the query or the conversion
			// returns this empty list rather than null.
			user_list = new ArrayList<UserBean>();
			Cursor cursor = db.query("tb_user",columns, selection,selectionArgs, groupBy, having, orderBy);
			user_list = converCursor2Userbean(cursor);
			db.close();
		} catch (Exception e) {
			PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", e);
			db.close();
		}
		return user_list;
	}

	/*
	 * 将游标中信息转换到用户信息列表中
	 */
	private List<UserBean> converCursor2Userbean(Cursor cursor) {
		// Always returns a list, empty when the cursor has no rows. The cursor is closed here, so
		// callers must not use it afterwards.
		List<UserBean> list = new ArrayList<UserBean>();
		int size = cursor.getCount();
		if (cursor != null && size > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				UserBean user = new UserBean();

				cursor.getString(cursor.getColumnIndex("uid"));
				user.setUid(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("uid"))));
				user.setName(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("name"))));
				user.setLoginTime(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("logintime"))));
				user.setLoginType(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("login_type"))));
				user.setPhone(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("phone"))));
				user.setUserType(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("user_type"))));
				user.setSessionId(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("session_id"))));
				user.setAvator(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("avator"))));

				// auto类型用户的密码不经加密存储
				if (user.getUserType().equals("auto")) {
					user.setPass(cursor.getString(cursor.getColumnIndex("pass")));
				} else {
					user.setPass(accountEncryUtil.decrypt(cursor.getString(cursor.getColumnIndex("pass"))));
				}
				list.add(user);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return list;
	}

	/*
	 * 将用户信息加密后转换为ContentValues
	 */
	private ContentValues getContentValues(UserBean userbean) {
		ContentValues cv = new ContentValues();
		// The type is tested in plain form before it is encrypted, which matches the read-side
		// check in converCursor2Userbean.
		if (userbean.getUserType().equals("auto")) {
			cv.put("pass", userbean.getPass());
		} else {
			cv.put("pass", accountEncryUtil.encrypt(userbean.getPass()));
		}

		cv.put("uid", accountEncryUtil.encrypt(userbean.getUid()));
		cv.put("avator", accountEncryUtil.encrypt(userbean.getAvator()));
		cv.put("login_type", accountEncryUtil.encrypt(userbean.getLoginType()));
		cv.put("logintime", accountEncryUtil.encrypt(userbean.getLoginTime()));
		cv.put("name", accountEncryUtil.encrypt(userbean.getName()));
		cv.put("phone", accountEncryUtil.encrypt(userbean.getPhone()));
		cv.put("session_id", accountEncryUtil.encrypt(userbean.getSessionId()));
		cv.put("user_type", accountEncryUtil.encrypt(userbean.getUserType()));

		return cv;
	}

}
