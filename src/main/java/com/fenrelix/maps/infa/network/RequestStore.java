/*
 * Keeps pending requests in a SQLite table named network in the database "noway", one row per
 * request with attempts, URL and body text under an autoincrement id. Each public method opens the
 * database, does its work and closes the handle before it returns.
 */
package com.fenrelix.maps.infa.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestStore extends SQLiteOpenHelper {

	public RequestStore(Context context) {
	    super(context, "noway", null, 1);
	}
    
    @Override
    public void onCreate(SQLiteDatabase dbObj) {
    	// AUTOINCREMENT keeps deleted ids from being reused, so an id read earlier never matches a
    	// newer row.
    	String CREATE_NETWORK_TABLE = "CREATE TABLE "+ "network" + "(id INTEGER PRIMARY KEY AUTOINCREMENT,attempts INTEGER,url TEXT,body TEXT)"; 
        dbObj.execSQL(CREATE_NETWORK_TABLE);
    }
	
	/**
	 * Any version change drops every stored request instead of migrating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + "network");
 
        // Create tables again
        onCreate(db);
    }
	
	public List<PendingRequest> getAllRequests(){
		SQLiteDatabase dbObj = this.getWritableDatabase();
		
		Cursor cursor = dbObj.rawQuery("SELECT * FROM "+"network" ,null);
		
		List<PendingRequest> requestList = new ArrayList<PendingRequest>();
		
		if (cursor != null){
			// Columns are read by index in table order: id, attempts, url, body.
			cursor.moveToFirst();
			// Loops getCount times, so an empty table yields an empty list.
			for (int i =0;i<cursor.getCount();i++){
				PendingRequest currentRequest = new PendingRequest();
				
				currentRequest.setId(cursor.getInt(0));
				currentRequest.setAttempts(cursor.getInt(1));
				currentRequest.setUrl(cursor.getString(2));
				currentRequest.setBody(cursor.getString(3));
				
				requestList.add(currentRequest);
				
				cursor.moveToNext();
			}	
			
			cursor.close();
		}
		
		dbObj.close();
		return requestList;
		
	}
	
	
	public boolean deleteRequest(int id) {
		boolean result = false;
		
		// Because id is an int, plain concatenation gives a clause such as "id = 42" with no
		// quoting.
		String selection = "id" + " = " + id;

		SQLiteDatabase dbObj = this.getWritableDatabase();
		int rowsDeleted = 0;
		
		rowsDeleted = dbObj.delete("network", selection, null);
	
		if(rowsDeleted > 0)
			result = true;
		
		// Closes the shared database handle after each call, as getAllRequests and saveRequest do.
		dbObj.close();
		return result;
    }
	
	
	public boolean saveRequest(PendingRequest pendingRequest){
		boolean result = false;
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("attempts", pendingRequest.getAttempts());
		contentValues.put("url", pendingRequest.getUrl());
		contentValues.put("body", pendingRequest.getBody().toString());
		
		SQLiteDatabase dbObj = this.getWritableDatabase();
		// insert returns the new row id, or -1 on failure, so any positive value counts as saved.
		long rowInserted = dbObj.insert("network", null, contentValues);
		
		if(rowInserted > 0)
			result = true;
		
		dbObj.close();
		
		return result;
	}
}
