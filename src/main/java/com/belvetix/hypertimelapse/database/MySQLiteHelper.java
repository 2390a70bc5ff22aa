/*
 * Each method opens the database, runs one query, insert or update, and closes it again, so
 * nothing is held between calls. filename is the primary key, and updateData replaces the status
 * in place.
 */
package com.belvetix.hypertimelapse.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The table of Data records, one per file name.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	private static final String TABLE = "data";

	public MySQLiteHelper(Context context) {
		// This is schema version 1; onUpgrade runs only when this number rises.
		super(context, "hypertimelapse.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (filename TEXT PRIMARY KEY, status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<Data> getAllData() {
		ArrayList<Data> list = new ArrayList<Data>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "filename", "status" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(new Data(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		db.close();
		return list;
	}

	public void addData(Data data) {
		ContentValues values = new ContentValues();
		values.put("filename", data.getFilename());
		values.put("status", data.getStatus());
		SQLiteDatabase db = getWritableDatabase();
		// insert returns -1 instead of throwing when the file name already exists, so a repeated
		// add keeps the old status; updateData changes it.
		db.insert(TABLE, null, values);
		db.close();
	}

	public void updateData(Data data) {
		ContentValues values = new ContentValues();
		values.put("status", data.getStatus());
		SQLiteDatabase db = getWritableDatabase();
		// Rows are matched by primary key, so a name that was never added updates no row.
		db.update(TABLE, values, "filename = ?", new String[] { data.getFilename() });
		db.close();
	}
}
