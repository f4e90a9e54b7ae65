/*
 * Opens the SQLite database "SDK" at version 1 and builds its schema from SQL arrays given by the
 * caller. onCreate runs the create statements, and onUpgrade runs the upgrade statements and then
 * onCreate again. One shared instance is handed out through getInstance.
 */
package com.calrenor.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private String[] createStatements;
	private String[] upgradeStatements;
	private static volatile DatabaseHelper instance;
	
	public static DatabaseHelper getInstance (Context context,String[] createStatements,
			String[] upgradeStatements) {
		// The class lock lets concurrent first calls build only one helper. Later calls return
		// that helper and ignore their arrays, so the first caller's statements define the schema.
		synchronized (DatabaseHelper.class) {
			if (instance == null) {
				instance = new DatabaseHelper(context);
				instance.createStatements = createStatements;
				instance.upgradeStatements = upgradeStatements;
			}
		}
		return instance;
	}

	public DatabaseHelper(Context context) {
		super(context, "SDK", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// createStatements must be set through getInstance before the database is first opened.
		// Null or blank entries are skipped.
		int length = createStatements.length;
		for (int i = 0; i < length; i++) {
			if (createStatements[i] != null && createStatements[i].trim().length() > 0){
				db.execSQL(createStatements[i]);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("DatabaseHelper", "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		int length = upgradeStatements.length;
		for (int i = 0; i < length; i++) {
			db.execSQL(upgradeStatements[i]);
		}
		onCreate(db);
	}
}
