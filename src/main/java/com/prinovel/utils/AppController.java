/*
 * Keeps the running Application in a static field when onCreate runs, so getInstance returns null
 * until the framework has created it. It also owns one Volley queue, built on the first
 * addToRequestQueue and reused after that. The queue's HTTP stack passes every outgoing URL
 * through a rewriter before it connects.
 */
package com.prinovel.utils;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: holds the one Volley queue every screen adds its requests to.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * When the system property shop.server is set (e.g. http://127.0.0.1:8089), the scheme and
     * host of every request URL are replaced by it; unset, URLs go out as written.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The property is read for each request, not when the queue is built, so a
                    // test can change it between calls and the next request follows at once.
                    String server = System.getProperty("shop.server");
                    if (TextUtils.isEmpty(server)) {
                        return originalUrl;
                    }
                    int path = originalUrl.indexOf('/', originalUrl.indexOf("://") + 3);
                    return server + (path < 0 ? "" : originalUrl.substring(path));
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
