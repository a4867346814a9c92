/*
 * Stores and queries the main verse table, keyed by language and optionally by category. Some
 * methods map rows into VerseModel lists through mapVerseFromCursor; others return open cursors
 * positioned on the first row for adapters, which the caller closes. Inserts stamp created with
 * the current time, which findAllNewUpdated uses to pick out recently added verses. The combined
 * favorites query also reads the verse-of-the-day table and tags each row with its source.
 */
package com.evvano.bibleverseart.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvano.bibleverseart.model.VerseModel;

import java.util.ArrayList;
import java.util.List;

public class VerseDAO {
	
	/**
	 * Reads by position, so any query passed in must project these nine columns in this order: id,
	 * category_id, bible_language_id, verse, bible_version, content, created, favorited,
	 * is_favorite.
	 */
	public static VerseModel mapVerseFromCursor(Cursor cursor){
	    
		VerseModel model = new VerseModel();       
		model.id                    = cursor.getInt(0);
		model.category_id           = cursor.getInt(1);
		model.bible_language_id     = cursor.getInt(2);
		model.verse                 = cursor.getString(3);
		model.bible_version         = cursor.getString(4);
		model.content               = cursor.getString(5);
		model.created               = cursor.getLong(6);
		model.favorited             = cursor.getLong(7);
		model.is_favorite           = cursor.getInt(8);
		
		return model;
	}
	
	/**
	 * Returns at most limit verses in one language whose verse, version or content contain the
	 * keyword, ordered by id. The limit goes into the query's LIMIT clause as a string.
	 */
	public static List<VerseModel> findAllByWord(int languageId, String keyword, int limit) {
		
	    SQLiteDatabase db    = AppDatabaseHelper.getHelper().getReadableDatabase();
        Cursor cursor        = null;
        // A null keyword becomes "%null%", and an empty one becomes "%%", which matches any
        // non-null text.
        keyword              = "%" + keyword + "%";
        cursor               = db.query(
                                    AppDatabaseHelper.VERSES_TABLE,
                                    new String[]{
                                            "id", 
                                            "category_id", 
                                            "bible_language_id", 
                                            "verse", 
                                            "bible_version", 
                                            "content", 
                                            "created", 
                                            "favorited", 
                                            "is_favorite"},
                                    "bible_language_id = ? AND (verse LIKE ? OR bible_version LIKE ? OR content LIKE ?)", 
                                    new String[]{String.valueOf(languageId), keyword, keyword, keyword},
                                    null,
                                    null, 
                                    "id", 
                                    String.valueOf(limit));
        
        // The loop runs count times and advances the cursor after each mapped row, so each row is
        // read once.
        int count = cursor.getCount();
        cursor.moveToFirst();
        List<VerseModel> verses = new ArrayList<VerseModel>();
        if (count>0){
            for (int i = 0; i < count; i++) {
                
                VerseModel model       = mapVerseFromCursor(cursor);
                verses.add(model);
                
                cursor.moveToNext();
            }
        }
         
        cursor.close();
		return verses;
	}
	
	/**
	 * Builds the WHERE clause step by step. A categoryId of 0 or less means any category, and no
	 * language filter is applied. For example, categoryId 4 and keyword "joy" give "1=1 AND
	 * category_id = ? AND (verse LIKE ? OR bible_version LIKE ? OR content LIKE ?)" with args
	 * ["4", "%joy%", "%joy%", "%joy%"].
	 */
	public static Cursor findAllCursorByCategoryIdAndKeyWord(int categoryId, String keyword) {
        
        Cursor cursor       = null;
        SQLiteDatabase db   = AppDatabaseHelper.getHelper().getReadableDatabase();
        keyword = "%" + keyword + "%";
        String[] columns       = {"id AS _id", 
                                  "verse", 
                                  "content", 
                                  "bible_version",
                                  "is_favorite"};
        // Starting from "1=1" lets each condition be appended with " AND " whether or not an
        // earlier one was added.
        String swhere = "1=1";
        List<String> swheres = new ArrayList<String>();
        
        String where        = swhere;
        if (categoryId>0){
            
            swheres.add(String.valueOf(categoryId));
            
            swhere += " AND category_id = ?";
            
            where   = swhere;
            
        }
        
        // The keyword is already wrapped at this point. An empty one is "%%", so this branch runs
        // and adds the three LIKE conditions.
        if (!keyword.equals("")){
            
            swhere += " AND (verse LIKE ? OR bible_version LIKE ? OR content LIKE ?)";
            
            swheres.add(keyword);
            swheres.add(keyword);
            swheres.add(keyword);
            
            where   = swhere;
            
        }
        
        // Arguments were added in the same order as their placeholders: category first, then the
        // three keyword patterns.
        String[] args = swheres.toArray(new String[swheres.size()]);
        
        cursor = db.query(
            AppDatabaseHelper.VERSES_TABLE, 
            columns, 
            where, 
            args, 
            null, 
            null, 
            "id" , 
            null);
        
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor; 
        
	}
	
	/**
	 * Returns the favorites from both tables for one language. verse_mode is 0 for rows from
	 * verses and 1 for rows from votd. Ids from the two tables can coincide, so _id alone does not
	 * say which table a row belongs to. UNION ALL keeps every row, and with no ORDER BY the order
	 * is not set by the query.
	 */
	public static Cursor findAllFavoriteCursorByWord(int languageId, String keyword) {
        
        Cursor cursor       = null;
        SQLiteDatabase db   = AppDatabaseHelper.getHelper().getReadableDatabase();
        keyword = "%" + keyword + "%";
        
        // favorites from both verses and verse-of-the-day tables
        cursor = db.rawQuery(
                "SELECT id AS _id, verse, content, 0 AS verse_mode" 
                        + " FROM " + AppDatabaseHelper.VERSES_TABLE 
                        + " WHERE is_favorite = 1" 
                        + " AND bible_language_id = ?" 
                        + " AND (verse LIKE ? OR bible_version LIKE ? OR content LIKE ?)" 
                        + " UNION ALL" 
                        + " SELECT id AS _id, verse, content, 1 AS verse_mode" 
                        + " FROM " + AppDatabaseHelper.VOTD_TABLE 
                        + " WHERE is_favorite = 1" 
                        + " AND bible_language_id = ?" 
                        + " AND (verse LIKE ? OR bible_version LIKE ? OR content LIKE ?)" , 
                new String[]{ 
                        String.valueOf(languageId),
                        keyword, 
                        keyword, 
                        keyword, 
                        String.valueOf(languageId),
                        keyword, 
                        keyword, 
                        keyword }); 
        
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
        
    }
	
	/**
	 * Returns verses of any language whose created stamp is within the last 300000 ms, that is 5 ×
	 * 60 × 1000, or five minutes. No order is applied.
	 */
	public static List<VerseModel> findAllNewUpdated(){
        
	    Cursor cursor = null;
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getReadableDatabase();
        //< 5 minutes
        long min       = System.currentTimeMillis()-300000;
        String where        = "created > ?";
        String[] args = {String.valueOf(min)};
        cursor = db.query(
                AppDatabaseHelper.VERSES_TABLE, 
                new String[]{
                        "id", 
                        "category_id", 
                        "bible_language_id", 
                        "verse", 
                        "bible_version", 
                        "content", 
                        "created", 
                        "favorited", 
                        "is_favorite"}, 
                where, 
                args, 
                null, 
                null, 
                null);
        int count = cursor.getCount();
        cursor.moveToFirst();
        
        List<VerseModel> verses = new ArrayList<VerseModel>();
        if (count>0){
            for (int i = 0; i < count; i++) {
                verses.add(mapVerseFromCursor(cursor));
                cursor.moveToNext();
            }
        }
         
        cursor.close();
        return verses;
        
    }
	
	/**
	 * COUNT(*) returns a single row, so the total is read from column 0 whenever getCount is above
	 * 0.
	 */
	public static int findCount(int languageId){
		
        int count = 0;
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) AS total FROM " + AppDatabaseHelper.VERSES_TABLE 
                + " WHERE bible_language_id = ?", new String[] {String.valueOf(languageId) });
        
        count = cursor.getCount();
        cursor.moveToFirst();
        if (count>0){
            count = cursor.getInt(0);
        }
        
        cursor.close(); 
		return count;
	}	
	
	/**
	 * With delete_old, rows with the same verse text and language are removed first, so the verse
	 * is replaced. The new row gets a fresh rowid, and is_favorite goes back to 0, which drops any
	 * earlier favorite mark.
	 */
	public static void insert(VerseModel model, boolean delete_old){
        
	    SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        if (delete_old){
            db.delete(AppDatabaseHelper.VERSES_TABLE, "verse = ? AND bible_language_id = ?", new String[] { model.verse, String.valueOf(model.bible_language_id) });
        }
        ContentValues values = new ContentValues();
        values.put("category_id"      , model.category_id);
        values.put("bible_language_id", model.bible_language_id);
        values.put("verse"            , model.verse);
        values.put("bible_version"    , model.bible_version);
        values.put("content"          , model.content);
        values.put("created"          , System.currentTimeMillis());
        values.put("is_favorite"      , 0);
        
        db.insert(AppDatabaseHelper.VERSES_TABLE, null, values);
    }   
	
	/**
	 * Sets is_favorite to fav and stamps favorited with the current time, including when
	 * unfavoriting with 0.
	 */
	public static void updateFavorite(int id, int fav) {
        //update is_favorite and favorited columns
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        ContentValues cv  = new ContentValues();
        cv.put("is_favorite", fav);
        cv.put("favorited"  , System.currentTimeMillis());
        db.update(AppDatabaseHelper.VERSES_TABLE, cv, "id = ?", new String[] { String.valueOf(id) });
    }
    
    public static void delete(int id){
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        db.delete(AppDatabaseHelper.VERSES_TABLE, "id = ?", new String[] { String.valueOf(id) });
    }
    
    public static void deleteAllByBibleLanguageId(int language_id){
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        db.delete(AppDatabaseHelper.VERSES_TABLE, "bible_language_id = ?", new String[] { String.valueOf(language_id) });
    }
    
    /**
     * Deletes only the rows whose flag equals is_favorite. For example, passing 0 clears a
     * language's non-favorite verses and keeps those marked 1.
     */
    public static void deleteAllByBibleLanguageIdAndIsFavorite(int language_id, int is_favorite){
        SQLiteDatabase db = AppDatabaseHelper.getHelper().getWritableDatabase();
        db.delete(AppDatabaseHelper.VERSES_TABLE, "bible_language_id = ? AND is_favorite = ?", new String[] { String.valueOf(language_id), String.valueOf(is_favorite) });
    }
	
}
