// Stand-in for Google Play services, which no registry here serves: not the real library.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A failed connection, with the account picker that resolves it, if any.
 */
public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    private final GoogleApiClient resolution;

    /**
     * @param resolution the client that the account picker signs in, or null when nothing resolves the failure
     */
    public ConnectionResult(final int errorCode, final GoogleApiClient resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Stands for the account picker: signs in and starts an activity for result with the given request code.
     */
    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        resolution.signIn();
        activity.startActivityForResult(new Intent(GoogleApiClient.ACTION_SIGN_IN), requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", hasResolution=" + hasResolution() + "}";
    }
}
