package com.pelvodex.paymentcenter.dao.db.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of the SDK database: creates itself and handles version changes.
 */
public interface Table {
	public void onCreate(SQLiteDatabase db);

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
