// Stand-in for Firebase's RemoteMessage, which cannot be had here. The message's data payload is
// given as a Bundle of strings.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null)
                data.put(key, value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
