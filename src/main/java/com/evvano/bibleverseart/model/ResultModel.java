/*
 * Groups a category array and a verse array in one object.
 */
package com.evvano.bibleverseart.model;

public class ResultModel {
    public CategoryModel[] categories;
    public VerseModel[] verses;
}
