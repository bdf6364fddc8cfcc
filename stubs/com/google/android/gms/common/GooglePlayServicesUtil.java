// Stand-in for Google Play services' GooglePlayServicesUtil, which cannot be had here. The stand-in
// ProviderInstaller never fails, so no error reaches these calls in practice.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * No error can be fixed by the user here: there is no Play services app to install or update.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        // Returns false for every code, unlike Play services, which counts codes such as
        // SERVICE_MISSING as recoverable.
        return false;
    }

    /**
     * Shows no dialog and returns false, as there is nothing the user could be sent to.
     */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
                                                  DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
