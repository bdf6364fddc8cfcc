/*
 * Declares fixed values as public static constants; in the code here only SHARED_PREF is read,
 * naming the private preferences file where the messaging service stores its registration token.
 */
package com.prinovel.fcm;

public class Config {
    public static final String SHARED_PREF = "ah_firebase";
    public static final String TOPIC_GLOBAL = "global";
    public static final String TOPIC_UPDATE = "update";
    public static final String TOPIC_FREE = "free_user";
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String YOUTUBE_API_KEY = "";

}
