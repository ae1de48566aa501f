/*
 * Names the recorder table and its columns and holds the CREATE TABLE statement for a new
 * database. Each column constant must match its name in TABLE_SQL, since DatabaseOpenHelper and
 * RecorderDao build their SQL from these constants.
 */
package com.fenbetia.common.dao.db;

/**
 * recorder表字段名称
 */
public interface RecorderKinds {
	
	String TABLE_INFO = "recorder";
	/**
	 * filePath is declared unique, so a second row with the same path is rejected.
	 */
	String TABLE_SQL = "CREATE TABLE "+TABLE_INFO+" (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT , filePath VARCHAR unique, time double,"
			+ "currenttime double, noread noread text, imag VARCHAR, nick VARCHAR, fromuser text, " +
			"send text, left_text VARCHAR, right_text VARCHAR, type VARCHAR, userid varchar(100))";

	String COLUMN_ID = "_id";
	String COLUMN_TIME = "time";
	String COLUMN_FILEPATH = "filePath";
	String COLUMN_USERID = "userid";
	String COLUMN_CURRENTTIME = "currenttime";

	String COLUMN_NOREAD ="noread";
	String COLUMN_FROMUSER="fromuser";
	String COLUMN_IMAG= "imag";
	String COLUMN_NICK="nick";
	String COLUMN_SEND="send";
	String COLUMN_LEFTTEXT="left_text";
	String COLUMN_RIGHTTEXT="right_text";
	String TYPE="type";

}
