/*
 * Handler bound to a given looper; CustomImageView passes the main looper.
 */
package com.evvano.bibleverseart.ui.component;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler {
    public MainHandler(Looper mainLooper) {
        super(mainLooper);
    }
}
