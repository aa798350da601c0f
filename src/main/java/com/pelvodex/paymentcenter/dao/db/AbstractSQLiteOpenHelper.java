/*
 * Base SQLite helper for one named database at schema version 2 that hands table creation and
 * upgrades to subclass-supplied Table objects, calling each in list order.
 */
package com.pelvodex.paymentcenter.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvodex.paymentcenter.dao.db.dao.Table;

import java.util.List;

public abstract class AbstractSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private List<Table> my_tables = null;

	public AbstractSQLiteOpenHelper(Context mContext) {
		super(mContext, "mmy_paycenter_user", null, 2);
		// This runs inside the superclass constructor chain, so a subclass's getTables sees its
		// own fields not yet initialized.
		my_tables = getTables();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Table table : my_tables) {
			table.onCreate(db);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Table table : my_tables) {
			table.onUpgrade(db, oldVersion, newVersion);
		}
		
	}

	public abstract List<Table> getTables() ;
	

}
