/*
 * Wraps an Android Cursor positioned by the caller, and reads typed column values from its current
 * row by column name.
 */
package de.pelrira.libs.database.basics;

import android.database.Cursor;

public abstract class SqLightPersistable {
	private Cursor cursor;
	
	public SqLightPersistable(Cursor cursor) {
		this.cursor = cursor;
	}
	
	protected int getIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}
	
	protected int getInt(String columnName) {
		return cursor.getInt(getIndex(columnName));
	}
	
	protected long getLong(String columnName) {
		return cursor.getLong(getIndex(columnName));
	}
	
	protected double getDouble(String columnName) {
		return cursor.getDouble(getIndex(columnName));
	}
	
	protected String getString(String columnName) {
		return cursor.getString(getIndex(columnName));
	}
	
	/**
	 * A stored "0" reads as false and any other string as true, so "1" and "true" both give true.
	 */
	protected boolean getBoolean(String columnName) {
		return cursor.getString(getIndex(columnName)).equals("0") ? false : true;
	}
}
