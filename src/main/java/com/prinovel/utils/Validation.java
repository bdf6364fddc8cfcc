/*
 * Static checks for form input. Both return false for null, and String.matches must cover the
 * whole string, so spaces or a leading plus make a phone number fail.
 */
package com.prinovel.utils;

public class Validation {

    /**
     * A password needs six characters or more.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }

    /**
     * A phone number is exactly ten digits.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("[0-9]{10}");
    }
}
