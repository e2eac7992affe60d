/*
 * Opens the local SQLite file "phpyun.db" at version 1 and defines six tables, each with text
 * columns key and value. Android calls onCreate when the file does not exist yet, and onUpgrade
 * when the stored version is lower than DATABASE_VERSION.
 */
package com.belrevik.npwjob.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//数据库辅助类
public class DBHelper extends SQLiteOpenHelper {
	//定义数据库名
	private final static String DATABASE_NAME="phpyun.db";
	//定义数据库版本
	
	private final static int DATABASE_VERSION=1;
	// 构造函数
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * A failing statement throws out of the try, so the tables listed after it are not created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			//创建表
			db.execSQL("CREATE TABLE city(key text ,value text)");
			db.execSQL("CREATE TABLE industry(key text ,value text)");
			db.execSQL("CREATE TABLE partclass(key text ,value text)");
			db.execSQL("CREATE TABLE function(key text ,value text)");
			db.execSQL("CREATE TABLE comscale(key text ,value text)");
			db.execSQL("CREATE TABLE user(key text ,value text)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Adds an "other" column to each of the six tables, whatever the old and new version numbers
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			//修改表
			db.execSQL("ALTER TABLE city ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE industry ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE partclass ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE function ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE comscale ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE user ADD COLUMN other STRING");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
