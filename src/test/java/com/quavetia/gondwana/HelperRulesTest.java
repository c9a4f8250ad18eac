package com.quavetia.gondwana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.utils.DateTimeUtils;
import com.quavetia.gondwana.utils.Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules the account screen's edits and the lists' rows rest on. */
@RunWith(AppTestRunner.class)
public class HelperRulesTest {

    @Test
    public void validatorAcceptsAndRejects() {
        assertTrue(Validator.isValidInput("Nagpur"));
        assertFalse(Validator.isValidInput("   "));
        assertFalse(Validator.isValidInput(null));
        assertTrue(Validator.isValidPhone("9876543210"));
        assertTrue(Validator.isValidPhone("+919876543210"));
        assertFalse(Validator.isValidPhone("98765"));
        assertFalse(Validator.isValidPhone("98765 43210"));
        assertFalse(Validator.isValidPhone("98765abcde"));
    }

    @Test
    public void relativeTimeOfPastDateAndUnparsedText() {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        String threeHoursAgo = new SimpleDateFormat(pattern, Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 3 * 3600_000L - 60_000L));
        assertEquals("3 hours ago", DateTimeUtils.getRelativeTimeSpan(threeHoursAgo, pattern));
        assertEquals("yesterday-ish", DateTimeUtils.getRelativeTimeSpan("yesterday-ish", pattern));
    }

    @Test
    public void preferencesReadTextAsBooleanAndInt() {
        PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setValue("push_state", "true");
        prefs.setValue("push_count", "7");
        prefs.setValue("flag", false);
        assertTrue(prefs.getBooleanValue("push_state", false));
        assertEquals(7, prefs.getIntValue("push_count", 0));
        assertEquals("false", prefs.getStringValue("flag", null));
        assertEquals(3, prefs.getIntValue("request_count", 3));
    }
}
