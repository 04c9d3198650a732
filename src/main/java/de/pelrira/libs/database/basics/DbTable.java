package de.pelrira.libs.database.basics;

import java.util.List;

/**
 * Base for table definitions. Every table built here gets an autoincrement "_id" column ahead of
 * its own fields.
 */
public abstract class DbTable {
	public static final String _ID = "_id";
	protected static final String NUMERIC = "NUMERIC";
	protected static final String INTEGER = "INTEGER";
	protected static final String TEXT 		= "TEXT";
	protected static final String BLOB 		= "BLOB";
	protected static final String SAVED_AT = "gespeichertAm";
	protected static final String DELETED = "geloescht";
	
	protected static final String getDropSQL(String tablename) {
		return SqlStringBuilder.getDropTable(tablename);
	}
	
	/**
	 * Output for table "t" with fields a TEXT, b INTEGER: "CREATE TABLE t (_id INTEGER PRIMARY KEY
	 * AUTOINCREMENT, a TEXT, b INTEGER)".
	 */
	protected static final String getCreateSQL(String tablename, List<Field> fields) {
		SqlStringBuilder sb = new SqlStringBuilder();
		sb.appendCreateTableOpen(tablename);
		sb.appendPrimaryKeyColumn(_ID);
		int size = fields.size();
		int counter = 0;
		for (Field field : fields) {
			counter++;
			// Only the final field is written without a trailing ", ".
			if (counter < size)  
				sb.appendColumn(field.name, field.dataType);
			else 
				sb.appendLastColumn(field.name, field.dataType);
		}
		return sb.append(")").toString();
	}
}
