/*
 * Pairs a column name with its SQL data type for table creation.
 */
package de.pelrira.libs.database.basics;

public class Field {
	protected String name;
	protected String dataType;

	
	public Field(String name, String dataType) {
		this.name = name;
		this.dataType = dataType;
	}
}
