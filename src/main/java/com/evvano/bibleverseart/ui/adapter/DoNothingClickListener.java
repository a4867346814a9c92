/*
 * Dialog button handler with an empty body, used where a choice must change nothing.
 */
package com.evvano.bibleverseart.ui.adapter;

import android.content.DialogInterface;

public final class DoNothingClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
