// Stand-in for the chat SDK (org.chat21.android): text checks.
package org.chat21.android.utils;

import java.util.regex.Pattern;

/**
 * Text checks used by forms.
 */
public class StringUtils {
    public static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** True for a non-null text that is not blank. */
    public static boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** True for an address of the form local@domain.tld. */
    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
