/*
 * Stores, pages through, counts and deletes background image records. Every read and write goes
 * first to the FTS3 table; when an FTS operation throws, it is repeated against the plain
 * background table. Both tables share the same column order, so mapBackgroundFromCursor turns rows
 * from either into models. Page numbers are 1-based and turned into a SQL OFFSET.
 */
package com.evvano.bibleverseart.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvano.bibleverseart.model.BackgroundModel;

import java.util.ArrayList;
import java.util.List;

public class BackgroundDAO {
	
	/**
	 * Reads by position rather than by name: 0 is id, 1 is thumb_url, 2 is image_url, 3 is
	 * image_description (stored as the model's title). Any query it is used with must keep that
	 * column order.
	 */
	public static BackgroundModel mapBackgroundFromCursor(Cursor cursor){
	    
		BackgroundModel model = new BackgroundModel();       
		model.id              = cursor.getInt(0);
		model.thumb           = cursor.getString(1);
		model.image_url       = cursor.getString(2);
		model.title           = cursor.getString(3);
		
		return model;
	}
	
	/**
	 * A record may have been written to either table depending on which insert path succeeded, so
	 * the delete is run against both.
	 */
	public static void delete(String thumbUrl, String imageUrl){
	    SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
	    db.delete(AppDatabaseHelper.VIRTUAL_BACKGROUND_TABLE,   "thumb_url = ? AND image_url = ?", new String[] { thumbUrl, imageUrl });
	    db.delete(AppDatabaseHelper.BACKGROUND_TABLE,           "thumb_url = ? AND image_url = ?", new String[] { thumbUrl, imageUrl });
	}
	
    public static void deleteAll(){
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        db.delete(AppDatabaseHelper.VIRTUAL_BACKGROUND_TABLE,   null, null);
        db.delete(AppDatabaseHelper.BACKGROUND_TABLE,           null, null);
    }
	
	/**
	 * Returns one page of matches, or an empty list when the page is past the end.
	 */
	public static List<BackgroundModel> findAllByKeyword (
			String keyword,
			int page,
			int limit){
		List<BackgroundModel> bgs = null;
		SQLiteDatabase db         = AppDatabaseHelper.getHelper().getReadableDatabase();
		Cursor cursor             = null;
		bgs                       = new ArrayList<BackgroundModel>();
		
		// Pages are 1-based: page 3 with limit 20 gives offset 40, so rows 41 to 60 are returned.
		int offset = (page-1)*limit;
		
		try{
			// MATCH against the table name searches every column. Only the keyword is bound; limit
			// and offset are concatenated as ints. FTS3 has no rank column, so matches come in the
			// order they were stored.
			String query = "SELECT * FROM " + AppDatabaseHelper.VIRTUAL_BACKGROUND_TABLE 
					+ " WHERE virtual_background_table MATCH ?"
					+ " LIMIT " + limit + " OFFSET " + offset;
			
			// A null or empty keyword drops the MATCH clause entirely and pages through all rows
			// instead.
			if (keyword!=null && !keyword.equals("")){
				String[] selectionArgs = new String[]{keyword};
				cursor = db.rawQuery(query,selectionArgs);
			}else{
				query = "SELECT * FROM " + AppDatabaseHelper.VIRTUAL_BACKGROUND_TABLE 
					+ " LIMIT " + limit + " OFFSET " + offset;
				cursor = db.rawQuery(query,null);
			}
				
			// The loop is bounded by getCount, so an empty result adds nothing, even though
			// moveToFirst returned false.
			int count = cursor.getCount();
			cursor.moveToFirst();
			if (count>0){
				for (int i = 0; i < count; i++) {
					bgs.add(mapBackgroundFromCursor(cursor));					
					cursor.moveToNext();
				} 
			}
	        cursor.close(); 
		}catch(Exception e){
			// FTS table unavailable: fall back to the plain table
			return findAllByKeywordNonFTS(keyword, page, limit);
		}
		return bgs;
	}
	
	/**
	 * Substring search on image_description only, via LIKE. Any % or _ inside the keyword also act
	 * as wildcards. The same 1-based paging rule applies.
	 */
	public static List<BackgroundModel> findAllByKeywordNonFTS (
			String keyword,
			int page,
			int limit){
		List<BackgroundModel> bgs = null;
		SQLiteDatabase db         = AppDatabaseHelper.getHelper().getReadableDatabase();
		Cursor cursor             = null;
		bgs                       = new ArrayList<BackgroundModel>();
		
		int offset = (page-1)*limit;
		
		try{
			String query = "SELECT * FROM " + AppDatabaseHelper.BACKGROUND_TABLE 
					+ " WHERE image_description LIKE ? "
					+ " LIMIT " + limit + " OFFSET " + offset;
			
			if (keyword!=null && !keyword.equals("")){
				String[] selectionArgs = new String[]{"%"+keyword+"%"};
				cursor = db.rawQuery(query,selectionArgs);
			}else{
				query = "SELECT * FROM " + AppDatabaseHelper.BACKGROUND_TABLE 
					+ " LIMIT " + limit + " OFFSET " + offset;
				cursor = db.rawQuery(query,null);
			}
				
			int count = cursor.getCount();
			cursor.moveToFirst();
			if (count>0){
				for (int i = 0; i < count; i++) {
					bgs.add(mapBackgroundFromCursor(cursor));
					cursor.moveToNext();
				}
			}
	        cursor.close(); 
		}catch(Exception e){}
		return bgs;
	}
	
	/**
	 * Counts the FTS table and returns that number straight away, even when it is 0. The plain
	 * table is counted only when the FTS query throws, and 0 is returned if both throw.
	 */
	public static int findCount(){
	    Cursor cursor = null;
		int count = 0;
		SQLiteDatabase db = AppDatabaseHelper.getHelper().getReadableDatabase();
		try{
			cursor = db.rawQuery("SELECT COUNT(*) AS total FROM " + AppDatabaseHelper.VIRTUAL_BACKGROUND_TABLE + " ", null);
			int rows = cursor.getCount();
			cursor.moveToFirst();
			// COUNT(*) yields exactly one row, so rows is 1 and the total is read from column 0.
			count = rows > 0 ? cursor.getInt(0) : 0;
			cursor.close(); 
			return count;
		}catch(Exception e){}
		
        try{
            cursor = db.rawQuery("SELECT COUNT(*) AS total FROM " + AppDatabaseHelper.BACKGROUND_TABLE + " ", null);
            int rows = cursor.getCount();
            cursor.moveToFirst();
            if (rows>0){
                count = cursor.getInt(0);
            }
            cursor.close(); 
        }catch(Exception e){}
		return count;
	}
	
	/**
	 * With deleteOld set, rows that have the same thumb and image URL are removed first, so
	 * writing a record again replaces it rather than duplicating it. No id is put, so the FTS
	 * row's id column is left empty while a plain-table row gets a rowid.
	 */
	public static void insert(BackgroundModel model, boolean deleteOld){
	    SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        try{
            if(deleteOld){
                db.delete(AppDatabaseHelper.VIRTUAL_BACKGROUND_TABLE, "thumb_url = ? AND image_url = ?", new String[] { model.thumb, model.image_url });
            }
            ContentValues values = new ContentValues();
            values.put("image_url"         , model.image_url);
            values.put("thumb_url"         , model.thumb);       
            values.put("image_description" , model.title);
            
            db.insert(AppDatabaseHelper.VIRTUAL_BACKGROUND_TABLE, null, values);
        }catch (Exception ex) {
            try{
                if(deleteOld){
                    db.delete(AppDatabaseHelper.BACKGROUND_TABLE, "thumb_url = ? AND image_url = ?", new String[] { model.thumb, model.image_url });
                }
                ContentValues values = new ContentValues();
                values.put("image_url"         , model.image_url);
                values.put("thumb_url"         , model.thumb);       
                values.put("image_description" , model.title);
                
                db.insert(AppDatabaseHelper.BACKGROUND_TABLE, null, values);
            }catch (Exception ex2) {}
        }
	}
	
}
