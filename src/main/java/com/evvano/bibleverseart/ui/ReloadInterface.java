/*
 * Declares a single callback, reloadAdapter, with no arguments or result.
 */
package com.evvano.bibleverseart.ui;

public interface ReloadInterface {
    void reloadAdapter();
}
