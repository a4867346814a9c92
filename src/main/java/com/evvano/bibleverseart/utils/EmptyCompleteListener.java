/*
 * Task completion callback with an empty body, for places that must register a listener but ignore
 * the outcome.
 */
package com.evvano.bibleverseart.utils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final public class EmptyCompleteListener implements OnCompleteListener {
    @Override
    public final void onComplete(@NonNull Task task) {
    }
}
