/*
 * Declares two callbacks, reloadData and changeTheme, for an implementer to handle.
 */
package com.evvano.bibleverseart.ui;

public interface HomeInterface {
    void reloadData();
    void changeTheme();
}
