/*
 * Wraps one SQLite database whose name, version, and create and upgrade SQL come from a subclass,
 * and offers insert, update, delete, query and count helpers over it. The constructor asks the
 * subclass for those four values and builds a DBHelper. open() then obtains the writable database
 * that every other method uses through the shared db field, so open() must run before any of them
 * and close() after. Update and delete build their WHERE text as "column = ?" terms joined by and,
 * with the values passed separately as bind arguments. Queries read each row into a String array
 * or a column-name Map and close their cursor before returning.
 */
package com.quanovex.androidframework.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基在SQLiteDatabase的数据库管理类，封装了数据的增、删、改、单（多）表查询等
 *
 * 具体实现子类需要实现如下抽象方法：
 * 	abstract public String getDBName(Context context);//获取数据库的名称
 * 	abstract public int getDBVersion(Context context);//获取数据库的版本
 * 	abstract public String[] getDBCreateSql(Context context);//获取数据库创建的sql
 * 	abstract public String[] getDBUpdateSql(Context context);//获取数据库更新的sql
 */
public abstract class BaseDBAdapter {
	
	/**
	 * SQLiteOpenHelper that runs every create statement when the database file is first made, and
	 * every update statement on any version change, whatever the old version was.
	 */
	class DBHelper extends SQLiteOpenHelper{
		
		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			for(String sql : _dbCreateSql){
				db.execSQL(sql);
			}
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The same update list runs for every upgrade path, so its statements must suit any
			// older version they can be run against.
			for(String sql:_dbUpdateSql){
				db.execSQL(sql);
			}
		}
	}
	
	abstract public int getDBVersion(Context context);
	abstract public String getDBName(Context context);
	
	/**  
	 * 	数据库数据表创建语句
	 */
	abstract public String[] getDBCreateSql(Context context);

	abstract public String[] getDBUpdateSql(Context context);//数据库更新语句
		
	protected SQLiteDatabase db;
	protected DBHelper dbHelper;
	private int _dbVersion;
	private String _dbName;
	private String[] _dbCreateSql;
	private String[] _dbUpdateSql;
	
	/**
	 * The four abstract methods run here, inside the base constructor and before any subclass
	 * constructor body, so their implementations must not rely on the subclass's own instance
	 * fields.
	 */
	public BaseDBAdapter(Context context){
		_dbVersion = getDBVersion(context);
		_dbName = getDBName(context);
		_dbCreateSql = getDBCreateSql(context);
		_dbUpdateSql = getDBUpdateSql(context);
		dbHelper = new DBHelper(context, _dbName, null, _dbVersion);
	}
	
	public void open(){
		// getWritableDatabase creates or upgrades the database through DBHelper on first use; the
		// result is kept in db for every later call.
		db = dbHelper.getWritableDatabase();
	}

	/** 获取db对象
	 * 
	 * @return Database db database object for direct operation
	 */
	public SQLiteDatabase getDb(){
		return db;
	}
	/**
	 * 关闭数据库db
	 */
	public void close(){
		// db is set only in open(), so close() needs open() to have run first.
		db.close();
		dbHelper.close();
	}
	
	/**
	 * 根据要保存的对象的数据类型执行不同的ContentValues.Put操作
	 * 若保存的值为空，则保存为''
	 * @param contentVales		操作对象
	 * @param key						列名
	 * @param value					值
	 */
	private void ContentValuesPut(ContentValues contentVales,String key,Object value){
		// A null value is stored as an empty string, not SQL NULL. A value of any class not listed
		// below puts nothing, so that column is left out of the row.
		if(value==null){
			contentVales.put(key, "");
		}else{
			String className = value.getClass().getName();
			if(className.equalsIgnoreCase("java.lang.String")){
				contentVales.put(key, String.valueOf(value));
			}else if(className.equalsIgnoreCase("java.lang.Integer")){
				contentVales.put(key, Integer.valueOf(value.toString()));
			}else if(className.equalsIgnoreCase("java.lang.Float")){
				contentVales.put(key, Float.valueOf(value.toString()));
			}else if(className.equalsIgnoreCase("java.lang.Double")){
				contentVales.put(key, Double.valueOf(value.toString()));
			}else if(className.equalsIgnoreCase("java.lang.Boolean")){
				contentVales.put(key, Boolean.valueOf(value.toString()));
			}else if(className.equalsIgnoreCase("java.lang.Long")){
				contentVales.put(key,Long.valueOf(value.toString()));
			}else if(className.equals("java.lang.Short")){
				contentVales.put(key,Short.valueOf(value.toString()));
			}
		}
	}
	/** 数据库插入操作，插入成功返回true
	 * 
	 * @param table		待插入的数据库表名
	 * @param columns 待插入的数据库字段数组，顺序与value数组一一对应
	 * @param values 	待插入的字段值数组，顺序与columns数组一一对应
	 * @return
	 */
	public boolean insert(String table,String [] columns,Object [] values){
		boolean result = false;
		ContentValues content = new ContentValues();
		// values must hold at least as many entries as columns, matched by index.
		for(int i=0;i<columns.length;i++){
			ContentValuesPut(content, columns[i], values[i]);
		}
		// db.insert returns the new row id, or -1 on failure, so a positive id counts as success.
		long inserted = db.insert(table, null ,content);
		if(inserted>0){
			result = true;
		}
		return result;
	}
	/** 数据库插入操作，插入成功返回true
	 * 
	 * @param table		待插入的数据库表名
	 * @param valuesMap 待插入的字段Map对象，key为数据库字段名，value为数据库字段值
	 * @return
	 */
	public boolean insert(String table,Map<String,Object> valuesMap){
		boolean result = false;
		ContentValues content = new ContentValues();
		// Each map entry becomes one column; map order does not matter because ContentValues is
		// keyed by name.
		for(String key:valuesMap.keySet()){
			ContentValuesPut(content, key, valuesMap.get(key));
		}
		long inserted = db.insert(table, null ,content);
		if(inserted>0){
			result = true;
		}
		return result;
	}
	
	/**
	 * 根据数组参数，初始化update,delete的where子句	,whereColumns数组中的值与whereParam数组的值必须一一对应且不能为空
	 * @param whereColumns  字段名数组
	 * @return
	 */
	private String InitWhereSqlFromArray(String[] whereColumns){
		// Example: {"a","b"} builds "a = ?  and b = ? ", one placeholder per column for the
		// caller's bind values. An empty array builds an empty string, which SQLiteDatabase treats
		// as no WHERE clause at all, so every row matches.
		String whereStr = "";
		for(int i=0;i<whereColumns.length;i++){
			whereStr += whereColumns[i] + " = ? ";
			if(i<whereColumns.length-1) whereStr +=" and ";
		}
		return whereStr;
	}
	/**
	 * 根据Map参数，初始化update,delete的where子句
	 * @param whereParam 	key为字段名，value为字段值
	 * @return
	 */
	private Map<String, Object> InitWhereSqlFromMap(Map<String,String> whereParam,String whereSql,String[] whereSqlParam){
		// Returns the clause and its arguments in a Map under the keys "whereSql" and
		// "whereSqlParam", which update and delete read back by those names; the whereSql argument
		// only supplies the starting text.
		Set<String> set = whereParam.keySet();
		String [] temp = new String[whereParam.size()];
		int i = 0;
		for(String key:set){
			whereSql += key + " = ? ";
			// Each value is taken in the same loop pass as its key, so the i-th placeholder always
			// pairs with temp[i], whatever order the HashMap yields.
			temp[i] = whereParam.get(key);
			if(i<(set.size()-1)) whereSql +=" and ";
			i++;
		}
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("whereSql", whereSql);
		map.put("whereSqlParam", temp);
		return map;
	}
	/** 数据库更新操作，更新成功返回true
	 * 
	 * @param table			待更新的数据库表名
	 * @param columns 		待更新的数据库字段数组，顺序与value数组一一对应
	 * @param values 			待更新的字段值数组，顺序与columns数组一一对应
	 * @param whereColumns 	数据库where数组参数
	 * @param whereParam 	数据库whereParam数组参数
	 * @return
	 */
	public boolean update(String table,String [] columns,Object[] values,String[] whereColumns,String [] whereParam){
		boolean result = false;
		ContentValues content = new ContentValues();
		for(int i=0;i<columns.length;i++){
			ContentValuesPut(content, columns[i], values[i]);
		}
		String whereStr = InitWhereSqlFromArray(whereColumns);
		// whereParam must supply one value per whereColumns entry, in the same order; update
		// returns the number of rows changed, and true means at least one.
		int rows = db.update(table, content, whereStr, whereParam);
		if(rows>0) result = true;
		return result;
	}
	
	
	/** 数据库更新操作，更新成功返回true
	 * 
	 * @param table			待更新的数据库表名
	 * @param valuesMap 		待更新的字段Map对象，key为字段名，value为字段值
	 * @param whereParam 	where条件Map，key为字段名，value为字段值
	 * @return
	 */
	public boolean update(String table,Map<String,Object> valuesMap,Map<String,String> whereParam ){
		boolean result = false;
		ContentValues content = new ContentValues();
		for(String key:valuesMap.keySet()){
			ContentValuesPut(content, key, valuesMap.get(key));
		}
		String whereStr = "";
		String [] param = null;
		Map<String,Object> temp = InitWhereSqlFromMap(whereParam, whereStr, param);
		int rows = db.update(table, content, temp.get("whereSql").toString(), (String[])temp.get("whereSqlParam"));
		if(rows>0) result = true;
		return result;
	}
	
	/** 数据库删除操作
	 * 
	 * @param table 	待删除的数据库表名
	 * @param whereColumns where 数组参数
	 * @param whereParam whereParam 数组参数
	 * @return
	 */
	public boolean delete(String table,String[] whereColumns,String [] whereParam){
		boolean result = false;
		String whereStr = InitWhereSqlFromArray(whereColumns);
		// Same clause building as update; an empty whereColumns deletes every row in the table.
		int rows = db.delete(table, whereStr, whereParam);
		if(rows>0) result = true;
		return result;
	}
	/** 数据库删除操作，本方法无需传递where子句参数
	 * 
	 * @param table 	待删除的数据库表名
	 * @param whereParam where条件Map，key为字段名，value为字段值
	 * @return
	 */
	public boolean delete(String table,Map<String,String> whereParam){
		boolean result = false;
		String whereStr = "";
		String [] param = null;
		Map<String,Object> temp = InitWhereSqlFromMap(whereParam, whereStr, param);
		int rows = db.delete(table, temp.get("whereSql").toString(), (String[])temp.get("whereSqlParam"));
		if(rows>0) result = true;
		return result;
	}
	
	/** 单/多表查询操作，返回保存对象的list，该对象封装了一条记录的全部字段
	 * 
	 * @param sql:查询sql?为占位符
	 * @param params：占位符的值数组
	 * @return 返回保存对象的list
	 */
	public List<String[]> queryListArray(String sql,String[] params){
		List<String[]> list = new ArrayList<String[]>();
		// Every column is read with getString, so numbers come back as text and SQL NULL as null.
		Cursor res = db.rawQuery(sql, params);
		while(res.moveToNext()){
			String[] rows = new String[res.getColumnCount()];
			for(int i=0;i<res.getColumnCount();i++){
				rows[i] = res.getString(i);
			}
			list.add(rows);
		} 
		res.close();
		return list;
	}
	
	/** 单/多表查询操作，返回保存对象的list，该对象封装了一条记录的全部字段
	 * 
	 * @param sql:查询sql?为占位符
	 * @param params：占位符的值数组
	 * @return 返回保存对象的list
	 */
	public List<Map> queryListMap(String sql,String[] params){
		List<Map> list = new ArrayList<Map>();
		Cursor res = db.rawQuery(sql, params);
		Map map ;
		int colCount = res.getColumnCount();
		while(res.moveToNext()){
			map = new HashMap();
			for(int i=0;i<colCount;i++){
				// Values keep their SQLite type: integers as Long, reals as Double, text as String
				// and NULL as a null entry. BLOB columns match no case and get no key. Two columns
				// with the same name, as in a join, share one key, and the later one wins.
				switch (res.getType(i)) {
					case Cursor.FIELD_TYPE_NULL:
						map.put(res.getColumnName(i),null);
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						map.put(res.getColumnName(i),res.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						map.put(res.getColumnName(i),res.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						map.put(res.getColumnName(i),res.getString(i));
						break;
				}
			}
			list.add(map);
		} 
		res.close();
		return list;
	}
	
	
	/** 单表查询操作，返回封装类型。该对象封装了一条记录的全部字段
	 * 
	 * @param sql:查询sql?为占位符
	 * @param params：占位符的值数组
	 * @return 返回该条记录的字段值数组，无该条数据返回null
	 */
	public String[] queryItemArray(String sql,String[] params){
		Cursor res = db.rawQuery(sql, params);
		String[] rows = null;
		// The loop body runs at most once because of the break, so only the first row is read;
		// with no rows the result stays null.
		while(res.moveToNext()){
			rows = new String[res.getColumnCount()];
			for(int i=0;i<res.getColumnCount();i++){
				rows[i] = res.getString(i);
			}
			break;
		} 
		res.close();
		return rows;
	}
	/** 查询返回单值操作，返回一条记录中所有以字符串形式返回每一个字段的值，无该条数据返回null
	 * 
	 * @param sql:查询sql?为占位符
	 * @param params：占位符的值数组
	 * @return 返回一个String数组
	 */
	public String[] queryItemString(String sql,String[] params){
		// Identical to queryItemArray.
		return queryItemArray(sql,params);
	}
	/** 查询返回单条记录，以Map形式返回每一个字段的值，无该条数据返回空Map
	 * 
	 * @param sql:查询sql?为占位符
	 * @param params：占位符的值数组
	 * @return 返回一个Map值
	 */
	public Map queryItemMap(String sql,String[] params){
		Cursor res = db.rawQuery(sql, params);
		Map map = new HashMap();
		// Reads only the first row, with the same typing as queryListMap; with no rows the map is
		// returned empty rather than null.
		while(res.moveToNext()){
			for(int i=0;i<res.getColumnCount();i++){
				switch (res.getType(i)) {
					case Cursor.FIELD_TYPE_NULL:
						map.put(res.getColumnName(i),null);
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						map.put(res.getColumnName(i),res.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						map.put(res.getColumnName(i),res.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						map.put(res.getColumnName(i),res.getString(i));
						break;
				}
			} 
			break;
		} 
		res.close();
		return map;
	}
	/** 获取符合条件的记录数
	 * 
	 * @param sql:查询sql(sql语句的表否个数计算sql)?为占位符
	 * @param params：占位符的值数组
	 * @return 返回符合条件的记录数
	 */
	public long count(String sql,String[] params){
		SQLiteStatement stmt = db.compileStatement(sql);
		try {
			stmt.bindAllArgsAsStrings(params);
			// simpleQueryForLong reads the first column of the first row, with every parameter
			// bound as a string; with no rows it throws SQLiteDoneException, and the finally block
			// still closes the statement.
			return stmt.simpleQueryForLong();
		} finally {
			stmt.close();
		}
	}
	/** 直接执行无值映射的sql语句操作
	 * 
	 * @param sql 待执行的sql语句
	 */
	public void execSQL(String sql){
		db.execSQL(sql);
	}
	/** 直接执行有值映射的sql语句操作
	 * 
	 * @param sql 待执行的sql语句
	 * @param params 参数列表数组
	 */
	public void execSQL(String sql,Object[] params){
		db.execSQL(sql, params);
	}
}
