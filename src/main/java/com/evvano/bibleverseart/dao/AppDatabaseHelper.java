/*
 * Creates and opens the app's SQLite database, which holds verses, verse-of-the-day rows,
 * categories and background images. The DAO classes in this package reach it through getHelper,
 * which lazily builds one shared helper from the application context. The schema exists only in
 * onCreate, which runs once when the database file is first created. onUpgrade does nothing, so a
 * version bump leaves existing tables as they are.
 */
package com.evvano.bibleverseart.dao;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvano.bibleverseart.MyApplication;

public class AppDatabaseHelper extends SQLiteOpenHelper {
	
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. onUpgrade
     * is empty, so schema changes made in onCreate only reach fresh installs.
     */
    protected static final int DATABASE_VERSION = 3;
    protected static final String DATABASE_NAME = "bva_db";
    
    public static final String VOTD_TABLE = "votd";
    public static final String CATEGORY_TABLE = "category";
    public static final String VERSES_TABLE = "verses";
    public static final String BACKGROUND_TABLE = "background_table";
    public static final String VIRTUAL_BACKGROUND_TABLE = "virtual_background_table";
     
	protected Context context;
	/**
	 * Shared helper handed out by getHelper and assigned there on first use.
	 */
	public static AppDatabaseHelper instance;
    
    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        
    }
 
	/**
	 * Builds the helper on first call from the application context taken from MyApplication, then
	 * returns the same object each time. If construction throws, the exception is dropped and null
	 * is returned, and the next call tries again.
	 */
	public static AppDatabaseHelper getHelper() {
		if (instance == null) {
			try {
				Application app    = MyApplication.getInstance();
				Context context    = app.getApplicationContext();
				instance           = new AppDatabaseHelper(context);
			} catch (Exception e) {}
		}
		return instance;
	}
    
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
        // id is INTEGER PRIMARY KEY, so it aliases the rowid and gets a value when an insert
        // leaves it out. The column order here is the order VerseDAO.mapVerseFromCursor reads by
        // index, 0 to 8.
        String CREATE_VERSES_TABLE = "create table if not exists " + VERSES_TABLE + " ( "
        		+ "id INTEGER PRIMARY KEY, "
        		+ "category_id INTEGER, "
        		+ "bible_language_id INTEGER, "
        		+ "verse TEXT, "
        		+ "bible_version TEXT, "
        		+ "content TEXT, "
        		+ "created INTEGER, "
        		+ "favorited INTEGER, "
        		+ "is_favorite INTEGER)";
        db.execSQL(CREATE_VERSES_TABLE);
        // No IF NOT EXISTS is needed on these indexes, because onCreate only runs against a
        // brand-new database file.
        db.execSQL("CREATE INDEX verses_idx1 ON " + VERSES_TABLE + " (category_id ASC)");
        db.execSQL("CREATE INDEX verses_idx2 ON " + VERSES_TABLE + " (verse ASC)");
        db.execSQL("CREATE INDEX verses_idx3 ON " + VERSES_TABLE + " (content ASC)");
        db.execSQL("CREATE INDEX verses_idx4 ON " + VERSES_TABLE + " (favorited ASC)");
        db.execSQL("CREATE INDEX verses_idx5 ON " + VERSES_TABLE + " (is_favorite ASC)");
        db.execSQL("CREATE INDEX verses_idx6 ON " + VERSES_TABLE + " (bible_language_id ASC)");
        
        // Same layout as the verses table minus category_id. Callers read it by column name and
        // alias rather than by position.
        String CREATE_VOTD_TABLE = "create table if not exists " + VOTD_TABLE + " ( "
        		+ "id INTEGER PRIMARY KEY, "
        		+ "bible_language_id INTEGER, "
        		+ "verse TEXT, "
        		+ "bible_version TEXT, "
        		+ "content TEXT, "
        		+ "created INTEGER, "
        		+ "favorited INTEGER, "
        		+ "is_favorite INTEGER)";
        db.execSQL(CREATE_VOTD_TABLE);
        db.execSQL("CREATE INDEX votd_idx2 ON " + VOTD_TABLE + " (verse ASC)");
        db.execSQL("CREATE INDEX votd_idx3 ON " + VOTD_TABLE + " (content ASC)");
        db.execSQL("CREATE INDEX votd_idx4 ON " + VOTD_TABLE + " (favorited ASC)");
        db.execSQL("CREATE INDEX votd_idx5 ON " + VOTD_TABLE + " (is_favorite ASC)");
        db.execSQL("CREATE INDEX votd_idx6 ON " + VOTD_TABLE + " (bible_language_id ASC)");
        
        String CREATE_CATEGORY_TABLE = "create table if not exists " + CATEGORY_TABLE + " ( "
        		+ "id INTEGER PRIMARY KEY, "
        		+ "bible_language_id INTEGER, "
        		+ "category TEXT)";
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL("CREATE INDEX category_idx1 ON " + CATEGORY_TABLE + " (bible_language_id ASC)");
        
        // Column order is id, thumb_url, image_url, image_description.
        // BackgroundDAO.mapBackgroundFromCursor reads these by position from SELECT * on either
        // background table.
        String CREATE_BACKGROUND_TABLE  = "create table if not exists " + BACKGROUND_TABLE + " ( " 
        		+ "id "                 + "INTEGER PRIMARY KEY, " 
        		+ "thumb_url "          + "TEXT, " 
        		+ "image_url "          + "TEXT, " 
        		+ "image_description "  + "TEXT)";
        
        // FTS3 tables take column names without types and full-text index every column. Here id is
        // an ordinary column, not a rowid alias, so it is only filled when an insert supplies it.
        String CREATE_FTS_BACKGROUND_TABLE = "create virtual table " + VIRTUAL_BACKGROUND_TABLE + " USING FTS3(" 
        		+ "id, " 
        		+ "thumb_url, " 
        		+ "image_url, " 
        		+ "image_description)";
        // Both tables are created so that BackgroundDAO can fall back to the plain table whenever
        // an operation on the full-text table throws.
        db.execSQL(CREATE_BACKGROUND_TABLE);
        db.execSQL(CREATE_FTS_BACKGROUND_TABLE);
    }
 
    /**
     * Empty, so moving from any older version to DATABASE_VERSION changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
     
}
