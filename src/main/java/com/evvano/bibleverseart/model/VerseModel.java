/*
 * Holds one verse record: content, category and language ids, version, timestamps and favorite
 * flag.
 */
package com.evvano.bibleverseart.model;

public class VerseModel {
    public int id;
    public String content;
    public String verse;
    public int category_id;
    public int bible_language_id;
    public String bible_version;
    public long created;
    public long favorited;
    public int is_favorite;
}
