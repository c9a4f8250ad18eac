/*
 * A single static helper that turns a formatted date string into Android's relative-time text.
 */
package com.quavetia.gondwana.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers.
 */
public class DateTimeUtils {

    /**
     * Parses date with pattern and returns how long ago it was, e.g. "5 minutes ago". Text that
     * does not parse is returned unchanged, so this never throws.
     */
    public static String getRelativeTimeSpan(String date, String pattern) {
        try {
            // Parsing uses the device locale, so any month or day names in the text must be in
            // that language.
            Date parsed = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            // MINUTE_IN_MILLIS is the minimum resolution, so differences are never reported in
            // seconds; future dates read as "in ..." rather than "... ago".
            return DateUtils.getRelativeTimeSpanString(parsed.getTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception e) {
            return date;
        }
    }
}
