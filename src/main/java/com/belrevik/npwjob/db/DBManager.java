/*
 * Wraps a single writable database opened from DBHelper and offers key/value storage for its
 * tables. Callers bulk-load maps inside transactions and look up a value by key or a key by value,
 * then call close when done.
 */
package com.belrevik.npwjob.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevik.npwjob.findjob.JobInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	private Context context;

	/**
	 * If opening fails, db stays null. Methods that catch exceptions then return false or "",
	 * while the add methods throw.
	 */
	public DBManager(Context context) {
		//获取上下文
		this.context = context;
		try {
			//创建helper对象
			helper = new DBHelper(context);
			//获取可写的SQLiteDatabase对象
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();;
		}
	}
	//判断表是否存在执行sql语句
	public boolean tabbleIsExist(Context context, String tableName) {
		// Counts rows in sqlite_master whose type is table and whose name equals the trimmed name.
		// A null name, no match or any error returns false.
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count != 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * add industry
	 * 
	 * @param persons
	 */
	public void addIndustry(Map<String, String> persons) {
		try {
			//开启事务
			db.beginTransaction();

				
				// There is no key constraint, so adding the same map twice stores duplicate rows.
				// An exception from any insert skips setTransactionSuccessful, so endTransaction
				// rolls back every row.
				for (Map.Entry<String, String> entry : persons.entrySet()) {

					db.execSQL("INSERT INTO industry VALUES(?,  ?)",
							new Object[] { entry.getKey(), entry.getValue() });

				}
			
			// 设置事务执行成功
			db.setTransactionSuccessful();
			
		} finally {
			// 结束事务
			db.endTransaction();
		}
	}
	/**
	 * add function
	 * 
	 * @param persons
	 */
	public void addFunction(Map<String, String> persons) {
		try {
			db.beginTransaction();
			// Same transaction behaviour as addIndustry, but for the function table.
			for (Map.Entry<String, String> entry : persons.entrySet()) {

				db.execSQL("INSERT INTO function VALUES(?,  ?)",
						new Object[] { entry.getKey(), entry.getValue() });

			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	public void addData(Map<String, String> persons,String tabName) {
		try {
			//开始事务
			db.beginTransaction();
			// Example: for "city" with the map {a=1}, all existing rows are deleted and (a, 1) is
			// inserted, all in one transaction. If the table does not exist, the insert throws and
			// nothing is committed. The table name is concatenated into the SQL, so it must be one
			// of DBHelper's table names.
			if (tabbleIsExist(context, tabName)) {
				//删除
				db.delete(tabName, null, null);
				//添加
				for (Map.Entry<String, String> entry : persons.entrySet()) {

					db.execSQL("INSERT INTO " + tabName + " VALUES(?,  ?)",
							new Object[] { entry.getKey(), entry.getValue() });

				}
			} else {
				
				for (Map.Entry<String, String> entry : persons.entrySet()) {

					db.execSQL("INSERT INTO " + tabName + " VALUES(?,  ?)",
							new Object[] { entry.getKey(), entry.getValue() });

				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * query the value stored under a key
	 */
	public String query(String key,String tabName) {
		//sql语句，通过key去查询数据
		String orderStr = "SELECT * FROM "+tabName+" WHERE key = ?";
		//初始化result
		String result="";
		// The loop keeps the value of the last matching row; if no row matches, or an error
		// occurs, the result is "".
		try {
			//执行sql
			Cursor c = db.rawQuery(orderStr, new String[] { key });
			//若是可以成功得到
			while(c.moveToNext()){
				//读取value的值
				result=c.getString(c.getColumnIndex("value"));
			}
			//关闭游标
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * query the key stored under a value
	 */
	public String queryKey(String value,String tabName) {
		String result="";
		try {
			Cursor c = db.rawQuery("SELECT key FROM "+tabName+" WHERE value = ?", new String[] { value });
			// Unlike query, only the first matching row is used.
			if(c.moveToNext()){
				result=c.getString(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * queryName and queryId both return the key stored for the given value.
	 */
	public String queryName(String value,String tabName) {
		return queryKey(value, tabName);
	}
	public String queryId(String value,String tabName) {
		return queryKey(value, tabName);
	}
	/**
	 * jobs kept for offline use (DBHelper has no job table, so none)
	 */
	public List<JobInfo> query(int count) {
		return new ArrayList<JobInfo>();
	}


	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it.
		Cursor c = db.rawQuery("SELECT * FROM person WHERE 'key=25'", null);
		return c;
	}

	/**
	 * close database
	 */
	public void close() {
		// The db field keeps its reference after closing, so this manager must not be used
		// afterwards.
		try {
			//若是获取的SQLite对象不为空，就是关闭
			if(db!=null){
			db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
