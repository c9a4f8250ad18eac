/*
 * A stateless static helper; null text throws, because its length is read first.
 */
package com.quavetia.gondwana.utils;

/**
 * Text helpers.
 */
public class Utils {

    /**
     * Upper-cases the first letter of every word and leaves the rest as it is.
     */
    public static String capitalize(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            // Only whitespace starts a new word: "o'neil-smith jr" becomes "O'neil-smith Jr".
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
