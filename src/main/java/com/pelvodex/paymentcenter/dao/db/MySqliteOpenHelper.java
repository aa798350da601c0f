package com.pelvodex.paymentcenter.dao.db;

import android.content.Context;

import com.pelvodex.paymentcenter.dao.db.dao.Table;
import com.pelvodex.paymentcenter.dao.db.dao.UserTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK database (name and version in AbstractSQLiteOpenHelper) with the account table.
 */
public class MySqliteOpenHelper extends AbstractSQLiteOpenHelper {

	public MySqliteOpenHelper(Context mContext) {
		super(mContext);
	}

	@Override
	public List<Table> getTables() {
		List<Table> tables = new ArrayList<Table>();
		tables.add(new UserTable());
		return tables;
	}
}
