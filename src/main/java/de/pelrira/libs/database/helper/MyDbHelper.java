/*
 * Base for SQLite open helpers that fixes the database file name and schema version at
 * construction and offers shared column-type constants plus a Bitmap-to-bytes conversion for BLOB
 * storage.
 */
package de.pelrira.libs.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class MyDbHelper extends SQLiteOpenHelper {
	protected static final String _ID = "_id";
	protected static final String NUMERIC = "NUMERIC";
	protected static final String INTEGER = "INTEGER";
	protected static final String TEXT 		= "TEXT";
	protected static final String BLOB 		= "BLOB";
	protected static final String SAVED_AT = "gespeichertAm";
	protected static final String DELETED = "geloescht";
	
	protected MyDbHelper(Context context, String dbFileName, int versionCode) {
		// Passing null as the cursor factory makes SQLiteOpenHelper use its default cursors.
		super (context, dbFileName, null, versionCode);
	}
	
	/**
	 * A null bitmap yields null; otherwise the bitmap is PNG-compressed into memory and the bytes
	 * are returned.
	 */
	public static byte[] convert(Bitmap bmp) {
		byte[] byteArray;
		if (bmp == null) {
			byteArray = null;
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byteArray = stream.toByteArray();
		}
		return byteArray;
	}
}
