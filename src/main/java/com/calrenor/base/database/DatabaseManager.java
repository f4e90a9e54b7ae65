/*
 * Wraps the shared DatabaseHelper with a reference-counted writable connection and simple insert,
 * delete, query and update calls. Each data call raises the open count through openDatabase and
 * runs under a lock on the helper, which every manager shares. close() lowers the count, and the
 * connection is closed when the count reaches zero.
 */
package com.calrenor.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据连接管理对象
 * <br/>* 返回的游标都moveToFirst()了
 * 
 * @Package：com.calrenor.base.database
 * @ClassName: DatabaseManager
 */
public class DatabaseManager {
	private SQLiteDatabase database;
	private final Context context;
	private DatabaseHelper dbHelper;
	private AtomicInteger openCount = new AtomicInteger();

	public DatabaseManager(final Context context, String[] createStatements,
			String[] upgradeStatements) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(this.context, createStatements,
				upgradeStatements);
	}

	private synchronized SQLiteDatabase openDatabase() {
		// Only the step from 0 to 1 opens the database and turns on write-ahead logging. If the
		// count has fallen back to zero, the next open reopens the database.
		if (openCount.incrementAndGet() == 1) {
			// Opening new database
			database = dbHelper.getWritableDatabase();
			database.enableWriteAheadLogging();
		}
		return database;
	}

	private synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			// Closing database
			if (database != null) {
				database.close();
			}
		}
	}

	public void close() {
		closeDatabase();
	}

	public long insert(final String tableName, final ContentValues values) {
		synchronized (dbHelper) {
			openDatabase();
			return database.insert(tableName, null, values);
		}
	}

	public int delete(final String tableName, final String whereClause,
			final String[] whereArgs) {
		synchronized (dbHelper) {
			openDatabase();
			return database.delete(tableName, whereClause, whereArgs);
		}
	}

	public Cursor query(final String tableName, final String[] columns,
			final String selection, final String[] selectionArgs) {
		synchronized (dbHelper) {
			openDatabase();
			// distinct is true, so identical rows are merged; no grouping, ordering or limit is
			// applied.
			Cursor cursor = database.query(true, tableName, columns, selection,
					selectionArgs, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			return cursor;
		}
	}

	public boolean update(final String tableName, final ContentValues values,
			final String whereClause, final String[] whereArgs) {
		synchronized (dbHelper) {
			openDatabase();
			int ret = database
					.update(tableName, values, whereClause, whereArgs);
			// True when at least one row matched.
			return ret > 0;
		}
	}
}
