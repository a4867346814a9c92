/*
 * Holds two literal text helpers; neither treats its arguments as a regular expression.
 */
package com.evvano.bibleverseart.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Literal (not regex) text helpers.
 */
public class StringUtils {
    /**
     * Splits on every occurrence of the separator; empty pieces, leading and trailing ones
     * included, are kept: "a||b|" gives "a", "", "b", "".
     */
    public static String[] split(String text, String separator) {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        int index;
        // Needs a non-empty separator, since `start` only advances by its length.
        while ((index = text.indexOf(separator, start)) >= 0) {
            pieces.add(text.substring(start, index));
            start = index + separator.length();
        }
        // The remainder is always added, so text without the separator, or empty text, gives one
        // piece.
        pieces.add(text.substring(start));
        return pieces.toArray(new String[pieces.size()]);
    }

    public static String replaceAll(String text, String target, String replacement) {
        // String.replace is literal and replaces every occurrence.
        return text.replace(target, replacement);
    }
}
