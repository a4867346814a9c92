/*
 * Holds one category name with its id and Bible language id.
 */
package com.evvano.bibleverseart.model;

public class CategoryModel {
    public int id;
    public int bible_language_id;
    public String category;
}
