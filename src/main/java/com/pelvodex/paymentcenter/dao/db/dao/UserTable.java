package com.pelvodex.paymentcenter.dao.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.pelvodex.paymentcenter.dao.db.util.DBConstant;

/**
 * tb_user: the saved accounts, one row per uid, every value stored as encrypted text.
 */
public class UserTable implements Table, DBConstant {

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_USER + " (" + COL_UID
				+ " TEXT, " + COL_NAME + " TEXT, " + COL_LOGINTIME + " TEXT, "
				+ COL_LOGIN_TYPE + " TEXT, " + COL_PHONE + " TEXT, "
				+ COL_USER_TYPE + " TEXT, " + COL_SESSION_ID + " TEXT, "
				+ COL_AVATOR + " TEXT, " + COL_PASS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Older layouts are not known, so the table is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS " + TB_USER);
		onCreate(db);
	}
}
