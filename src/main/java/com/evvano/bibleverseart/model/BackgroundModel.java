/*
 * Holds one background image entry: id, title, image URL and thumbnail.
 */
package com.evvano.bibleverseart.model;

public class BackgroundModel {
    public int id;
    public String image_url;
    public String title;
    public String thumb;
}
