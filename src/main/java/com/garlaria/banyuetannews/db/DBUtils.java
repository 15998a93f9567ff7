/*
 * Static helpers that each build a new DatabaseHelper, open the database, run one insert, delete
 * or query, and close the database before returning. Writes build ContentValues keyed by
 * DatabaseHelper's column-name constants. Reads copy the whole cursor into an ArrayList of beans.
 * Each query method returns null both when no row matches and when any exception is thrown, so
 * callers cannot tell an empty table from a failure. The insert, delete and query methods use a
 * local database variable, so they keep no connection open between calls.
 */
package com.garlaria.banyuetannews.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlaria.banyuetannews.bean.Ad;
import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.bean.TableItem;

import java.util.ArrayList;

public class DBUtils {
	private static DatabaseHelper helper = null;
	static SQLiteDatabase db;

	// 关闭数据库
	public static void releaseConn() {
		// Does nothing while helper is null; the other methods here open and close their own
		// helpers rather than this one.
		if (helper != null)
			helper.close();
	}

	/**
	 * The target table must have COLUMN_ID and COLUMN_NAME columns, as both the "column" and
	 * "columns" tables do. An explicit id is stored as the primary key; SQLiteDatabase.insert
	 * returns -1 instead of throwing when that id already exists, and the result is ignored here.
	 */
	public static void insert(String table_name, Context context, int id,
			String name) {
		ContentValues values = new ContentValues();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		values.put(DatabaseHelper.COLUMN_ID, id);
		values.put(DatabaseHelper.COLUMN_NAME, name);
		db.insert(table_name, null, values);
		db.close();
	}
	
    /**
     * ads_id is not supplied, so the autoincrement key assigns the next id; only the image and
     * target url are stored.
     */
    public static void insertAd(String table_name, Context context,
			String img, String tarurl) {
		ContentValues values = new ContentValues();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		values.put(DatabaseHelper.AD_IMG, img);
		values.put(DatabaseHelper.AD_Tarurl, tarurl);
		db.insert(table_name, null, values);
		db.close();
	}


	/**
	 * Always writes to NEWS_TABLE with the caller's id as the primary key, so inserting an
	 * existing id fails without an exception and leaves the stored row unchanged.
	 */
	public static void insertNews(Context context, int id, String title,
			String img, String txt, String content) {
		ContentValues values = new ContentValues();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		values.put(DatabaseHelper.NEWS_ID, id);
		values.put(DatabaseHelper.NEWS_TITLE, title);
		values.put(DatabaseHelper.NEWS_IMG, img);
		values.put(DatabaseHelper.NEWS_TXT, txt);
		values.put(DatabaseHelper.NEWS_CONTENT, content);
		db.insert(DatabaseHelper.NEWS_TABLE, null, values);
		db.close();
	}

	/**
	 * Empties the table and then resets its AUTOINCREMENT counter. For example, after rows 1 to 5
	 * are deleted, the next insert without an id gets 1 rather than 6.
	 */
	public static void deleteData(Context context, String tableName) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// execSQL runs one statement only, so the sequence reset is a call of its own.
		String sql = "delete from '" + tableName + "';";
		db.execSQL(sql);
		// Matches no row if the table has never received an autoincrement id, in which case
		// nothing is reset.
		db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[] { tableName });
		db.close();
	}

	/**
	 * Always deletes from COLUMN_TABLE, whatever table the caller has in mind.
	 */
	public static void deleteById(Context context, int id) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(DatabaseHelper.COLUMN_TABLE, DatabaseHelper.COLUMN_ID
				+ "=?", new String[] { id + "" });
		db.close();

	}
	
	/**
	 * Reads every row of the given table, which must have the five news columns. The returned list
	 * keeps the cursor's order.
	 */
	public static ArrayList<TableItem> selectAllNews(String tableName,Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(tableName, new String[] {
				DatabaseHelper.NEWS_ID, DatabaseHelper.NEWS_TITLE,
				DatabaseHelper.NEWS_IMG, DatabaseHelper.NEWS_TXT,
				DatabaseHelper.NEWS_CONTENT }, null, null, null, null, null);
		try {
			int resultCounts = cursor.getCount();
			// An empty table yields null, not an empty list.
			if (resultCounts == 0 || !cursor.moveToFirst()) {
				return null;
			}
			ArrayList<TableItem>list=new ArrayList<TableItem>();
			// The array holds the same objects as the list; only the list is returned.
			TableItem[] table=new TableItem[resultCounts];
			for (int position = 0; position < resultCounts; position++) {
				table[position]=new TableItem();
				// The integer key is turned into a String, for example 42 becomes "42".
				table[position].setTableId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.NEWS_ID))+"");
				table[position].setTableTitle(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NEWS_TITLE)));
				table[position].setTablePic(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NEWS_IMG)));
				table[position].setTableText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NEWS_TXT)));
				// The news content column is stored in the bean's url field.
				table[position].setTableUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NEWS_CONTENT)));
				list.add(table[position]);
				cursor.moveToNext();
			}
			return list;
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
			db.close();
		}
		
	}

	/**
	 * Same mapping as selectAllNews, filtered by news_id. Because that column is the primary key,
	 * the list holds at most one item, or is null if the id is absent.
	 */
	public static ArrayList<TableItem> selectAllNewsById(String tableName,
			Context context,int id) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The int is concatenated into the selection, so it needs no quoting; an id of 7 gives
		// "news_id = 7".
		Cursor cursor = db.query(tableName, new String[] {
				DatabaseHelper.NEWS_ID, DatabaseHelper.NEWS_TITLE,
				DatabaseHelper.NEWS_IMG, DatabaseHelper.NEWS_TXT,
				DatabaseHelper.NEWS_CONTENT }, DatabaseHelper.NEWS_ID + " = "
				+ id, null, null, null, null);
		try {
			int resultCounts = cursor.getCount();
			if (resultCounts == 0 || !cursor.moveToFirst()) {
				return null;
			}
			ArrayList<TableItem>list=new ArrayList<TableItem>();
			TableItem[] table=new TableItem[resultCounts];
			for (int position = 0; position < resultCounts; position++) {
				table[position]=new TableItem();
				table[position].setTableId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.NEWS_ID))+"");
				table[position].setTableTitle(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NEWS_TITLE)));
				table[position].setTablePic(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NEWS_IMG)));
				table[position].setTableText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NEWS_TXT)));
				table[position].setTableUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NEWS_CONTENT)));
				list.add(table[position]);
				cursor.moveToNext();
				}
			return list;
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
			db.close();
		}
		
	}
	
	/**
	 * Works on any table with COLUMN_ID and COLUMN_NAME, so it can read either the "column" or the
	 * "columns" table.
	 */
	public static ArrayList<ColumnItem> selectAllColumn(String tableName, Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(tableName, new String[] {
				DatabaseHelper.COLUMN_ID, DatabaseHelper.COLUMN_NAME },
				null, null, null, null, null);
		try {
			int resultCounts = cursor.getCount();
			if (resultCounts == 0 || !cursor.moveToFirst()) {
				return null;
			}
			ArrayList<ColumnItem>list=new ArrayList<ColumnItem>();
			ColumnItem[] node=new ColumnItem[resultCounts];
			for (int position = 0; position < resultCounts; position++) {
				node[position]=new ColumnItem();
				node[position].setNodeid(cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_ID)));
				node[position].setNodename(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_NAME)));
				list.add(node[position]);
				 cursor.moveToNext();
			}
			return list;
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
			db.close();
		}
	}
	
	/**
	 * ads_id is not selected, so each Ad carries only its image and target url, in cursor order.
	 */
	public static ArrayList<Ad> selectAD(String tableName,
			Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(tableName, new String[] {DatabaseHelper.AD_IMG,DatabaseHelper.AD_Tarurl },
				null, null, null, null, null);
		try {
			int resultCounts = cursor.getCount();
			if (resultCounts == 0 || !cursor.moveToFirst()) {
				return null;
			}
			ArrayList<Ad>list=new ArrayList<Ad>();
			Ad[] node=new Ad[resultCounts];
			for (int position = 0; position < resultCounts; position++) {
				node[position]=new Ad();
				node[position].setImg(cursor.getString(cursor.getColumnIndex(DatabaseHelper.AD_IMG)));
				node[position].setTarurl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.AD_Tarurl)));
				list.add(node[position]);
				 cursor.moveToNext();
			}
			return list;
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
			db.close();
		}
		
	}

	/**
	 * Opens the database read-only, unlike the other readers, since it only queries. It returns at
	 * most one item because columnId is the primary key.
	 */
	public static ArrayList<ColumnItem> selectColumnById(String tableName, Context context,
			int id) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, new String[] {
				DatabaseHelper.COLUMN_ID, DatabaseHelper.COLUMN_NAME },
				DatabaseHelper.COLUMN_ID + " = " + id, null, null, null, null);
		try {
			int resultCounts = cursor.getCount();
			if (resultCounts == 0 || !cursor.moveToFirst()) {
				return null;
			}
			ArrayList<ColumnItem>list=new ArrayList<ColumnItem>();
			ColumnItem[] node=new ColumnItem[resultCounts];
			for (int position = 0; position < resultCounts; position++) {
				node[position]=new ColumnItem();
				node[position].setNodeid(cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_ID)));
				node[position].setNodename(cursor.getString(cursor
					.getColumnIndex(DatabaseHelper.COLUMN_NAME)));
				 list.add(node[position]);
				 cursor.moveToNext();
			}
			return list;
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
			db.close();
		}
	}

}
