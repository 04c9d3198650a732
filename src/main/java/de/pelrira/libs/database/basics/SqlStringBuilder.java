/*
 * Builds SQL statement text in a fluent way: each append method writes into one internal
 * StringBuilder and returns this, so calls chain and toString yields the result. Static helpers
 * build whole DROP and RENAME statements without an instance.
 */
package de.pelrira.libs.database.basics;

public class SqlStringBuilder {
	private StringBuilder sb;
	public static final String NUMERIC = "NUMERIC";
	public static final String INTEGER = "INTEGER";
	public static final String TEXT 		= "TEXT";
	public static final String BLOB 		= "BLOB";
	private static final String SQL_CREATE_TABLE = "CREATE TABLE";
	private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS";
	private static final String SQL_RENAME_TABLE = "ALTER TABLE %source% RENAME TO %target%";
	private static final String SQL_DATA_DEF_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
	
	
	public SqlStringBuilder() {
		sb = new StringBuilder();
	}
	
	@Override
	public String toString() {
		return sb.toString();
	}
	
	public SqlStringBuilder append(String text) {
		sb.append(text);
		return this;
	}
	
	public SqlStringBuilder appendCreateTableOpen(String tablename) {
		sb.append(SQL_CREATE_TABLE).append(" ").append(tablename).append(" (");
		return this;
	}
	
	private void appendColumnNameWithDataType(String columnname, String dataType) {
		sb.append(columnname).append(" ").append(dataType);
	}
	
	/**
	 * Writes "_id INTEGER PRIMARY KEY AUTOINCREMENT, " when given "_id", including the trailing
	 * separator.
	 */
	public SqlStringBuilder appendPrimaryKeyColumn(String columnname) {
		appendColumn(columnname, SQL_DATA_DEF_PRIMARY_KEY);
		return this;
	}
	
	/**
	 * Adds a trailing ", ", so another column must follow; use appendLastColumn for the final one.
	 */
	public SqlStringBuilder appendColumn(String columnname, String dataType) {
		appendColumnNameWithDataType(columnname, dataType);
		sb.append(", ");
		return this;
	}

	/**
	 * No separator is written, so the caller closes the column list, for example with append(")").
	 */
	public SqlStringBuilder appendLastColumn(String columnname, String dataType) {
		appendColumnNameWithDataType(columnname, dataType);
		return this;
	}
	
	public static String getDropTable(String tablename) {
		return SQL_DROP_TABLE + " " + tablename;
	}
	
	/**
	 * For "t" this gives "ALTER TABLE t RENAME TO t_temp".
	 */
	public static String getRenameTableToTemp(String tname) {
		String result = SQL_RENAME_TABLE.replace("%source%", tname);
		result = result.replace("%target%", tname + "_temp");
		return result;
	}
}
