// Stand-in for Google Play services' ProviderInstaller, which cannot be had here. The platform's
// own security provider is used as it is, so the install always succeeds.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    /**
     * Reports success to the listener later, on the main thread, as the real call does.
     */
    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        // Never calls onProviderInstallFailed, unlike Play services, which reports failures there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProviderInstalled();
            }
        });
    }

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }
}
