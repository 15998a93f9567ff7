/*
 * Subclass of SQLiteOpenHelper that defines the database file, schema version 1, and the table and
 * column names that DBUtils uses in every statement. onCreate builds four tables the first time
 * the file is created. onUpgrade has no body, so raising db_version changes no table.
 */
package com.garlaria.banyuetannews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	//数据库名称
	private static String DB_NAME = "banyuetan_columns.db";
	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade when this value exceeds the version stored
	 * in the file.
	 */
	private static int db_version = 1;
	
	public static String COLUMN_TABLE = "column";
		
	public static String COLUMN_ID = "columnId";

	public static String COLUMN_NAME = "name";
	
	/**
	 * Has the same columns as COLUMN_TABLE and reuses its column-name constants.
	 */
	public static String COLUMNS_TABLE = "columns";

	public static String NEWS_TABLE = "banyuetan_news";

	public static String NEWS_ID = "news_id";

	public static String NEWS_TITLE = "news_title";

	public static String NEWS_IMG = "news_img";

	public static String NEWS_TXT = "news_txt";
	
	public static String NEWS_CONTENT = "news_content";
	
	public static String AD_TABLE = "banyuetan_ads";

	public static String AD_Id = "ads_id";
	
	public static String AD_IMG = "ads_img";
	
	public static String AD_Tarurl = "ads_tarurl";
	

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, db_version);
	}

	/**
	 * Allows a different file name, cursor factory or version than the defaults above.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new. The "if not exists" clause means a table
		// already present is left unchanged.
		db.execSQL("create table if not exists " + COLUMN_TABLE + " (" + COLUMN_ID
				+ " integer primary key autoincrement," + COLUMN_NAME+" varchar(20)" + ")");
		db.execSQL("create table if not exists " + NEWS_TABLE + " (" + NEWS_ID
				+ " integer primary key autoincrement," + NEWS_TITLE
				+ " text," + NEWS_IMG + " text," + NEWS_TXT + " text,"+NEWS_CONTENT+" text"+")");
		db.execSQL("create table if not exists " + COLUMNS_TABLE + " (" + COLUMN_ID
				+ " integer primary key autoincrement," + COLUMN_NAME+" varchar(20)" + ")");
		db.execSQL("create table if not exists "+ AD_TABLE + " (" + AD_Id+ " integer primary key autoincrement,"+AD_IMG+" text,"+ AD_Tarurl+" text"+")");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
