/*
 * Stores per-thread resume positions and a state for each download in one SQLite table keyed by
 * id, data type and thread id. open must run before any other method, because every query uses the
 * database it sets. Writes update first and insert only when no row matched. Reads turn the rows
 * of one download into a position array indexed by thread number.
 */
package com.pelvodex.down.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvodex.down.util.FileDownloadThread;

/**
 * 断点续传记录：每个下载（id + 数据类型）每个线程一行，存已写到的文件位置与状态（1 下载中，2 已完成）。
 * 各下载器各开一个实例，同时读写，故所有操作共用一把锁。
 */
public class DBAdapter {

	private static final String DB_NAME = "down_position.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "down_position";
	private static final String WHERE_DOWN = "id = ? AND data_type = ?";
	private static final String WHERE_THREAD = WHERE_DOWN + " AND thread_id = ?";
	/** 位置数组的最小长度（最大下载线程数） */
	private static final int MIN_THREADS = 5;
	/**
	 * Static, so that every instance shares the one lock over the single database file.
	 */
	private static final Object LOCK = new Object();

	private final DBHelper helper;
	/**
	 * Null until open is called.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		helper = new DBHelper(context);
	}

	public void open() {
		synchronized (LOCK) {
			db = helper.getWritableDatabase();
		}
	}

	/** 是否已有该下载的记录 */
	public boolean isExist(String id, String dataType) {
		synchronized (LOCK) {
			Cursor c = db.query(TABLE, new String[] { "thread_id" }, WHERE_DOWN,
					new String[] { id, dataType }, null, null, null, "1");
			try {
				return c.moveToFirst();
			} finally {
				c.close();
			}
		}
	}

	/** 各线程已写到的位置，下标为线程号；无记录的线程为 0 */
	public long[] getDownloadPositionById(String id, String dataType) {
		synchronized (LOCK) {
			Cursor c = db.query(TABLE, new String[] { "thread_id", "position" }, WHERE_DOWN,
					new String[] { id, dataType }, null, null, "thread_id");
			try {
				// The array has at least MIN_THREADS slots even with no rows. For example, rows
				// for threads 0 and 7 give length 8, while rows for 0 and 2 give length 5.
				int max = MIN_THREADS - 1;
				while (c.moveToNext()) {
					max = Math.max(max, c.getInt(0));
				}
				long[] position = new long[max + 1];
				// Rewinds the cursor so the second pass can fill in positions now that the array
				// size is known.
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					int thread = c.getInt(0);
					// Negative thread ids are skipped so they cannot index the array.
					if (thread >= 0) {
						position[thread] = c.getLong(1);
					}
				}
				return position;
			} finally {
				c.close();
			}
		}
	}

	/** 设置该下载的状态（1 下载中，2 已完成） */
	public void updateThreadState(int state, String id, String dataType) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("state", state);
			// Sets the state on every thread row of the download. If there are none, a thread-0
			// row at position 0 is inserted to carry the state.
			if (db.update(TABLE, values, WHERE_DOWN, new String[] { id, dataType }) == 0) {
				values.put("id", id);
				values.put("data_type", dataType);
				values.put("thread_id", 0);
				values.put("position", 0L);
				db.insert(TABLE, null, values);
			}
		}
	}

	/** 是否已标记为下载完成 */
	public boolean isDownFinish(String id, String dataType) {
		synchronized (LOCK) {
			Cursor c = db.query(TABLE, new String[] { "thread_id" }, WHERE_DOWN + " AND state = ?",
					new String[] { id, dataType, "2" }, null, null, null, "1");
			try {
				return c.moveToFirst();
			} finally {
				c.close();
			}
		}
	}

	/** 清除该下载的全部记录 */
	public void resetData(String id, String dataType) {
		synchronized (LOCK) {
			db.delete(TABLE, WHERE_DOWN, new String[] { id, dataType });
		}
	}

	/** 保存一个线程已写到的位置 */
	public void resetThreadData(long curPosition, String id, String dataType, int threadId,
			FileDownloadThread thread) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("position", curPosition);
			String[] args = new String[] { id, dataType, String.valueOf(threadId) };
			// The update targets only this thread's row. A newly inserted row starts in state 1,
			// downloading.
			if (db.update(TABLE, values, WHERE_THREAD, args) == 0) {
				values.put("id", id);
				values.put("data_type", dataType);
				values.put("thread_id", threadId);
				values.put("state", 1);
				db.insert(TABLE, null, values);
			}
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The composite primary key allows one row per thread per download, which the upsert
			// methods rely on.
			db.execSQL("CREATE TABLE " + TABLE + " (id TEXT NOT NULL, data_type TEXT NOT NULL,"
					+ " thread_id INTEGER NOT NULL, position INTEGER NOT NULL DEFAULT 0,"
					+ " state INTEGER NOT NULL DEFAULT 1, PRIMARY KEY (id, data_type, thread_id))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
