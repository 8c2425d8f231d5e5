// Stand-in for Google Play services, which no registry here serves: not the real library.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * A client of the game server. The server's state (sign-in, scores, achievements) is kept in a
 * preferences file of its own; callbacks are posted on the main looper.
 */
public class GoogleApiClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.standin.SIGN_IN";

    private static final String SIGNED_IN = "signed_in";

    private final SharedPreferences server;

    private final ConnectionCallbacks connectionCallbacks;

    private final OnConnectionFailedListener connectionFailedListener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean connected;

    private GoogleApiClient(final Builder builder) {
        server = builder.context.getSharedPreferences("play_services_stand_in", Context.MODE_PRIVATE);
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListener = builder.connectionFailedListener;
    }

    public void connect() {
        if (server.getBoolean(SIGNED_IN, false)) {
            connected = true;
            handler.post(() -> connectionCallbacks.onConnected(null));
        } else {
            final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, this);
            handler.post(() -> connectionFailedListener.onConnectionFailed(result));
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * Signs the player in, as the account picker does.
     */
    public void signIn() {
        server.edit().putBoolean(SIGNED_IN, true).apply();
    }

    /**
     * @return the game server's state
     */
    public SharedPreferences getServer() {
        return server;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;

        private ConnectionCallbacks connectionCallbacks;

        private OnConnectionFailedListener connectionFailedListener;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(final ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(final OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        /**
         * The api is ignored in this stub, unlike the real builder, which registers it with the
         * client.
         */
        public Builder addApi(final Api api) {
            return this;
        }

        /**
         * The scope is ignored here, while the real builder adds it to the sign-in request.
         */
        public Builder addScope(final Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
