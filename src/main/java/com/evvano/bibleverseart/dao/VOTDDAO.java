/*
 * Holds verse-of-the-day rows per Bible language: keyword and favorite searches that return
 * adapter cursors, counts, inserts, deletes and favorite toggling. Cursor methods alias id to _id
 * and hand back cursors positioned on the first row, which the caller closes. Favorites are marked
 * with is_favorite = 1, and favorited stores the time of the last toggle, which sets the order of
 * favorite listings.
 */
package com.evvano.bibleverseart.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvano.bibleverseart.model.VerseModel;

public class VOTDDAO {
	
	/**
	 * Searches verse, bible_version and content for the keyword within one language, ordered by
	 * id.
	 */
	public static Cursor findAllCursorByKeyword(int languageId, String keyword) {
        
        Cursor cursor       = null;
        SQLiteDatabase db   = AppDatabaseHelper.getHelper().getReadableDatabase();
        String[] args;
        // The wrapping happens before the empty check below. An empty keyword therefore becomes
        // "%%", which LIKE matches against any non-null text, and a null keyword becomes "%null%".
        keyword = "%" + keyword + "%";
        String[] columns       = {"id AS _id",
                                  "verse", 
                                  "content", 
                                  "bible_version",
                                  "is_favorite"};
        
        String where        = "bible_language_id = ?";
        if (!keyword.equals("")){
            args   = new String[] {
                    String.valueOf(languageId), 
                    keyword, 
                    keyword, 
                    keyword
            };
            where += " AND (verse LIKE ? OR bible_version LIKE ? OR content LIKE ?)";
        }else{
            args = new String[] {String.valueOf(languageId)};
        }
        // The last argument is the LIMIT, so null returns every matching row.
        cursor = db.query(
            AppDatabaseHelper.VOTD_TABLE, 
            columns, 
            where, 
            args, 
            null, null, 
            "id" , null);
        
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor; 
		
	}
	
	/**
	 * Returns the language's favorites whose verse, version or content contain the keyword. They
	 * are ordered by favorited ascending, so the earliest-toggled favorite comes first.
	 * bible_version is searched but not returned.
	 */
	public static Cursor findAllFavoriteCursorByWord(int languageId, String keyword) {
        
        Cursor cursor       = null;
        SQLiteDatabase db   = AppDatabaseHelper.getHelper().getReadableDatabase();
        keyword = "%" + keyword + "%";
        String[] columns       = {"id AS _id", 
                                  "verse", 
                                  "content"
                                  };
        cursor = db.query(
                AppDatabaseHelper.VOTD_TABLE, 
                columns, 
                "is_favorite = 1 AND bible_language_id = ? AND (verse LIKE ? OR bible_version LIKE ? OR content LIKE ?)", 
                new String[] { String.valueOf(languageId), keyword, keyword, keyword }, 
                null, null, 
                "favorited" , null);
        
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
	
	/**
	 * COUNT(*) always yields one row, so getCount is 1 and the real total is then read from column
	 * 0.
	 */
	public static int findCount(int languageId){
	    
	    SQLiteDatabase db = AppDatabaseHelper.getHelper().getReadableDatabase();
	    
	    Cursor cursor = db.rawQuery("SELECT COUNT(*) AS total FROM " + AppDatabaseHelper.VOTD_TABLE 
	            + " WHERE bible_language_id = ?", new String[] { String.valueOf(languageId) });
	    
        int count = 0;
        count = cursor.getCount();
        cursor.moveToFirst();
        if (count > 0){
            count = cursor.getInt(0);
        }
        cursor.close(); 
	    return count;
	}	
	
	/**
	 * An exact, case-sensitive match on the verse text within one language. A result above 0 means
	 * that verse is already stored.
	 */
	public static int findCountByVerse(int languageId, String verse){
        
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getReadableDatabase();
        
        Cursor cursor = db.rawQuery("SELECT COUNT(*) AS total FROM " + AppDatabaseHelper.VOTD_TABLE 
                + " WHERE bible_language_id = ? AND verse = ?", new String[] { String.valueOf(languageId), verse });
        
        int count = 0;
        count = cursor.getCount();
        cursor.moveToFirst();
        if (count > 0){
            count = cursor.getInt(0);
        }
        cursor.close(); 
        return count;
    }	
	 
	/**
	 * delete_old removes the rows with that verse text in the model's language only. New rows start
	 * unfavourited, with favorited left unset.
	 */
	public static void insert(VerseModel model, boolean delete_old){
	    
		// With delete_old, any stored row for the same verse text and language is removed first,
		// so the insert replaces it. That also drops the old row's favorite state.
		SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
		
        if (delete_old){
            db.delete(AppDatabaseHelper.VOTD_TABLE, "verse = ? AND bible_language_id = ?", new String[] { model.verse, String.valueOf(model.bible_language_id) });
        }
        
        ContentValues values = new ContentValues();
        values.put("bible_language_id", model.bible_language_id);
        values.put("verse"            , model.verse);
        values.put("bible_version"    , model.bible_version);
        values.put("content"          , model.content);
        // Stored as milliseconds since the epoch.
        values.put("created"          , System.currentTimeMillis());
        values.put("is_favorite"      , 0);
		
		db.insert(AppDatabaseHelper.VOTD_TABLE, null, values);
	} 	
		
	public static void delete(int id){
	    SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
	    db.delete(AppDatabaseHelper.VOTD_TABLE, "id = ?", new String[] { String.valueOf(id) });
	} 
	
	public static void deleteAllByBibleLanguageId(int language_id){
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        db.delete(AppDatabaseHelper.VOTD_TABLE, "bible_language_id = ?", new String[] { String.valueOf(language_id) });
    }
	
	/**
	 * Sets is_favorite to fav and stamps favorited with the current time on every call, including
	 * unfavoriting with 0.
	 */
	public static void updateFavorite(int id, int fav) {
	    
	    //update is_favorite and favorited columns
        SQLiteDatabase db   = AppDatabaseHelper.getHelper().getWritableDatabase();
        ContentValues cv    = new ContentValues();
        cv.put("is_favorite", fav);
        cv.put("favorited"  , System.currentTimeMillis());
        db.update(AppDatabaseHelper.VOTD_TABLE, cv, "id = ?", new String[] { String.valueOf(id) });
        
    }
	
}
