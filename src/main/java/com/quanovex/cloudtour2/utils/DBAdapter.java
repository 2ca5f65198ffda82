/*
 * Supplies the base adapter with the database version, name, and create and upgrade SQL, all read
 * from string-array resources. It also holds one shared instance that is already open.
 */
package com.quanovex.cloudtour2.utils;

import android.content.Context;

import com.quanovex.androidframework.adapter.BaseDBAdapter;
import com.quanovex.cloudtour2.R;

public class DBAdapter extends BaseDBAdapter {

	@Override
	public int getDBVersion(Context context) {
		// Item 0 of DB_INFO must be a decimal integer, or parseInt throws NumberFormatException.
		// Item 1 is the database name.
		return Integer.parseInt(context.getResources().getStringArray(R.array.DB_INFO)[0]);
	}

	@Override
	public String getDBName(Context context) {
		return context.getResources().getStringArray(R.array.DB_INFO)[1];
	}

	@Override
	public String[] getDBCreateSql(Context context) {
		return context.getResources().getStringArray(R.array.DB_CREATE_TABLE);
	}

	@Override
	public String[] getDBUpdateSql(Context context) {
		return context.getResources().getStringArray(R.array.DB_UPDATE_TABLE);
	}

	private DBAdapter(Context context) {
		super(context);
	}

	private static volatile DBAdapter dbAdapter;

	/**
	 * Double-checked locking on the volatile field. Only the context passed on the first call
	 * builds the adapter, and later contexts are ignored.
	 */
	public static DBAdapter getInstance(Context context){
		if(dbAdapter == null){
			synchronized(DBAdapter.class){
				if(dbAdapter == null){
					// opened before it is shared: a second thread must not get it with no db yet
					DBAdapter adapter = new DBAdapter(context);
					adapter.open();
					dbAdapter = adapter;
				}
			}
		}
		return dbAdapter;
	}
}
