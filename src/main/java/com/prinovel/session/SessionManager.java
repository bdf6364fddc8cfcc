/*
 * Keeps the logged-in user, the chosen delivery address, the last opened main category and a few
 * app flags in one private SharedPreferences file. Each setter opens one editor, puts its values
 * and calls apply, so values given together land together. Readers return fresh HashMaps filled
 * with defaults for any missing key, so callers never get a missing entry. logoutUser wipes the
 * entire file, not just the user.
 */
package com.prinovel.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The login session, the chosen delivery address and a few app flags, kept in SharedPreferences.
 * A guest gets user_id "0" and empty names, so callers can send and concat them.
 */
public class SessionManager {
    /**
     * Name of the single preferences file all keys below live in; every SessionManager instance
     * opens this same file.
     */
    private static final String PREF_NAME = "prinovel_session";

    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_FIRST_TIME_LAUNCH = "first_time_launch";
    private static final String KEY_NOTIFICATION_COUNT = "notification_count";
    private static final String KEY_UPDATE_AVAILABLE = "update_available";
    private static final String KEY_UPDATE_VERSION = "update_version";
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CATEGORY_NAME = "category_name";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_EMAIL = "email";

    private static final String KEY_ADDRESS_ID = "user_address_id";
    /**
     * The address contact name uses its own key, separate from first_name and last_name, so
     * changing one never overwrites the other.
     */
    private static final String KEY_ADDRESS_NAME = "user_name";
    private static final String KEY_ADDRESS_BUILDING = "user_building";
    private static final String KEY_ADDRESS_LOCATION = "user_location";
    private static final String KEY_ADDRESS_LANDMARK = "landmark";
    private static final String KEY_ADDRESS_CITY = "user_city";
    private static final String KEY_ADDRESS_STATE = "user_state";
    private static final String KEY_ADDRESS_PIN_CODE = "user_pin_code";
    private static final String KEY_ADDRESS_MOBILE = "user_mobile";

    /**
     * Set once in the constructor; private mode keeps the file visible only to this app.
     */
    private SharedPreferences pref;

    public SessionManager(Context context) {
        // Opening the same file name again in one process gives the same shared instance, so
        // values set through one SessionManager are read through another.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // apply updates memory at once and writes to disk in the background, so a later read in
        // the same process already sees the new value.
        pref.edit().putBoolean(KEY_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    // Stores the user and marks the session logged in.
    public void setLoginSession(String user_id, String first_name, String last_name, String mobile, String email) {
        // All six values go through one editor and one apply. A null string removes its key, so
        // the next getLoginSession returns the default: a null last name reads back as "".
        pref.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString(KEY_USER_ID, user_id)
                .putString(KEY_FIRST_NAME, first_name)
                .putString(KEY_LAST_NAME, last_name)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_EMAIL, email)
                .apply();
    }

    public HashMap<String, String> getLoginSession() {
        // A new map on every call; changing it does not write anything back to preferences.
        HashMap<String, String> user = new HashMap<>();
        // "0" when no user is stored, so callers can always send an id.
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, "0"));
        user.put(KEY_FIRST_NAME, pref.getString(KEY_FIRST_NAME, ""));
        user.put(KEY_LAST_NAME, pref.getString(KEY_LAST_NAME, ""));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, ""));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, ""));
        return user;
    }

    public boolean isLoggedIn() {
        // false until setLoginSession runs, and again after logoutUser.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    // Clears everything kept here: user, address, counts and flags.
    public void logoutUser() {
        // clear also removes the first-launch flag, notification count, update flag and chosen
        // address, not just the user.
        pref.edit().clear().apply();
    }

    public void setUserAddress(String user_address_id, String user_name, String user_building, String user_location,
                               String landmark, String user_city, String user_state, String user_pin_code, String user_mobile) {
        // All nine address values are written in one apply; a null argument removes that key, and
        // the reader then gives null for it.
        pref.edit()
                .putString(KEY_ADDRESS_ID, user_address_id)
                .putString(KEY_ADDRESS_NAME, user_name)
                .putString(KEY_ADDRESS_BUILDING, user_building)
                .putString(KEY_ADDRESS_LOCATION, user_location)
                .putString(KEY_ADDRESS_LANDMARK, landmark)
                .putString(KEY_ADDRESS_CITY, user_city)
                .putString(KEY_ADDRESS_STATE, user_state)
                .putString(KEY_ADDRESS_PIN_CODE, user_pin_code)
                .putString(KEY_ADDRESS_MOBILE, user_mobile)
                .apply();
    }

    // user_address_id is null until an address has been chosen.
    public HashMap<String, String> getUserAddress() {
        HashMap<String, String> address = new HashMap<>();
        // Unlike the login defaults, every missing address value is null, so callers must check
        // before joining them.
        address.put(KEY_ADDRESS_ID, pref.getString(KEY_ADDRESS_ID, null));
        address.put(KEY_ADDRESS_NAME, pref.getString(KEY_ADDRESS_NAME, null));
        address.put(KEY_ADDRESS_BUILDING, pref.getString(KEY_ADDRESS_BUILDING, null));
        address.put(KEY_ADDRESS_LOCATION, pref.getString(KEY_ADDRESS_LOCATION, null));
        address.put(KEY_ADDRESS_LANDMARK, pref.getString(KEY_ADDRESS_LANDMARK, null));
        address.put(KEY_ADDRESS_CITY, pref.getString(KEY_ADDRESS_CITY, null));
        address.put(KEY_ADDRESS_STATE, pref.getString(KEY_ADDRESS_STATE, null));
        address.put(KEY_ADDRESS_PIN_CODE, pref.getString(KEY_ADDRESS_PIN_CODE, null));
        address.put(KEY_ADDRESS_MOBILE, pref.getString(KEY_ADDRESS_MOBILE, null));
        return address;
    }

    // The main category last opened from the dashboard.
    public void setCategoryId(String id, String name) {
        // Id and name are stored in one apply, so they always describe the same category.
        pref.edit().putString(KEY_CATEGORY_ID, id).putString(KEY_CATEGORY_NAME, name).apply();
    }

    public int getNotificationCount() {
        // 0 when never set or after logoutUser.
        return pref.getInt(KEY_NOTIFICATION_COUNT, 0);
    }

    public void setNotificationCount(int count) {
        pref.edit().putInt(KEY_NOTIFICATION_COUNT, count).apply();
    }

    // An "update" push: the flag and the version it announced.
    public void setUpdateAvailable(boolean available, int version) {
        // Flag and version are written together; the version is an int.
        pref.edit().putBoolean(KEY_UPDATE_AVAILABLE, available).putInt(KEY_UPDATE_VERSION, version).apply();
    }
}
