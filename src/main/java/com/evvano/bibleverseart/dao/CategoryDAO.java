/*
 * Reads and writes category rows, each tied to a Bible language. One method returns a filled list,
 * and another returns a live cursor for list adapters. The write methods key rows by their
 * explicit id or by language.
 */
package com.evvano.bibleverseart.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvano.bibleverseart.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAO {
	
	/**
	 * Returns every category for the language ordered by id, or an empty list when there are none.
	 */
	public static List<CategoryModel> findAllByBibleLanguageId(int languageId) {
		
		SQLiteDatabase db = AppDatabaseHelper.getHelper().getReadableDatabase();
        String[] selectionArgs = {String.valueOf(languageId)};
        // The projection order fixes the indexes read below: 0 is id, 1 is bible_language_id, 2 is
        // category.
        Cursor cursor = db.query(AppDatabaseHelper.CATEGORY_TABLE,new String[]{
                        "id", 
                        "bible_language_id", 
                        "category" 
                        }, 
                "bible_language_id = ?", 
                selectionArgs, 
                null, null, 
                "id");
        
        
        //looping through all rows and adding to list
        int count = cursor.getCount();
        // On an empty result moveToFirst returns false; the count check keeps the loop from
        // reading it.
        cursor.moveToFirst();
        List<CategoryModel> categories = new ArrayList<CategoryModel>();
        if (count>0){
            for (int i = 0; i < count; i++) {
                CategoryModel model       = new CategoryModel();
                model.id                  = cursor.getInt(0);
                model.bible_language_id   = cursor.getInt(1);
                model.category            = cursor.getString(2);
                categories.add(model);
                cursor.moveToNext();
            }
        }        
        cursor.close();
        
		return categories;
	}	
	
	/**
	 * Returns an open cursor already moved to its first row, and the caller must close it. id is
	 * aliased to _id because Android's CursorAdapter requires a column of that name. keyword must
	 * not be null, since equals is called on it; an empty keyword returns all categories for the
	 * language.
	 */
	public static Cursor findAllCursorByBibleLanguageIdAndKeyword(int languageId, String keyword) {
        
        Cursor cursor       = null;
        SQLiteDatabase db   = AppDatabaseHelper.getHelper().getReadableDatabase();
        String[] args;
        String[] columns       = {"id AS _id",
                                  "category" 
                                  };
        
        String where        = "bible_language_id = ?";
        if (!keyword.equals("")){
            // Argument order follows the placeholders: language first, then the pattern. For
            // example, keyword "love" becomes "%love%".
            args   = new String[] {String.valueOf(languageId), "%" + keyword + "%"};
            where += " AND category LIKE ?";
        }else{
            args = new String[] {String.valueOf(languageId)};
        }
        cursor = db.query(AppDatabaseHelper.CATEGORY_TABLE, 
            columns, 
            where, 
            args, 
            null, 
            null, 
            "id");
        
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor; 
		
	}	
	
	/**
	 * The id comes from the model rather than being generated. Without delete_old, an id that
	 * already exists breaks the primary key, and SQLiteDatabase.insert then returns -1 instead of
	 * throwing, leaving the old row as it was.
	 */
	public static void insert(CategoryModel model, boolean delete_old){
        
	    SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
	    
	    if (delete_old){
	        db.delete(AppDatabaseHelper.CATEGORY_TABLE, "id = ?", new String[] { String.valueOf(model.id) });
	    }
        
        ContentValues values = new ContentValues();
        values.put("id"               , model.id);
        values.put("bible_language_id", model.bible_language_id);
        values.put("category"         , model.category);        
        
        db.insert(AppDatabaseHelper.CATEGORY_TABLE, null, values);
	}
	
	public static void delete(int id){
	    SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
	    db.delete(AppDatabaseHelper.CATEGORY_TABLE, "id = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Used to clear one language's categories, for example before reloading them.
	 */
	public static void deleteAllByBibleLanguageId(int language_id){
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        db.delete(AppDatabaseHelper.CATEGORY_TABLE, "bible_language_id = ?", new String[] { String.valueOf(language_id) });
    }
}
