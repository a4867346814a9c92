/*
 * Has two independent recursive walks over a view tree: one drops backgrounds and image drawables
 * everywhere, and the other detaches background callbacks and removes children.
 */
package com.evvano.bibleverseart.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases the drawables of a view tree when its screen goes away.
 */
public class ImageUtils {
    /**
     * Children are cleared before the view itself, and AdapterView children are included here,
     * unlike in unbindDrawables.
     */
    public static void nullViewDrawablesRecursive(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                nullViewDrawablesRecursive(group.getChildAt(i));
            }
        }
        view.setBackground(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /**
     * Detaches the background callbacks and empties every group but adapter views, whose children
     * belong to their adapter.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // Children are removed only after the loop, since removing them inside it would shift
            // the indices being walked.
            group.removeAllViews();
        }
    }
}
