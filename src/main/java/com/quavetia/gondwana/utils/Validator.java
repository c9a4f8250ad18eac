/*
 * Static, stateless checks that return false on null instead of throwing.
 */
package com.quavetia.gondwana.utils;

/**
 * Input checks for forms and dialogs.
 */
public class Validator {

    /**
     * True for text that is not null and not only blanks.
     */
    public static boolean isValidInput(String input) {
        return input != null && !input.trim().isEmpty();
    }

    /**
     * True for 10 to 13 digits, optionally preceded by "+".
     */
    public static boolean isValidPhone(String phone) {
        // matches must cover the whole string: "+1234567890" passes, while "12345 67890" fails on
        // the space.
        return phone != null && phone.matches("\\+?\\d{10,13}");
    }
}
