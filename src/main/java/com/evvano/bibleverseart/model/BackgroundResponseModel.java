/*
 * Pairs a count value with a list of background entries.
 */
package com.evvano.bibleverseart.model;

import java.util.List;

public class BackgroundResponseModel {
    public int count;
    public List<BackgroundModel> data;
}
