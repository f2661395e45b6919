/*
 * Plain stand-in for Google Play services' GoogleApiClient: the player is the device's first
 * Google account; connect() answers on the main looper with onConnected, or with
 * onConnectionFailed(SIGN_IN_REQUIRED, resolution = add-account screen) when there is none.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        /**
         * Unlike the real builder, which records each API and scope for the connection to request,
         * this and the next two methods ignore their arguments.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    /** Stand-in state: name of the connected Google account, null when not connected. */
    public String account;

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners =
            new ArrayList<OnConnectionFailedListener>();
    private boolean connecting;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /**
     * Unlike the real client, which does nothing when it is already connected or connecting, each
     * call here posts another account check and calls the callbacks or listeners again.
     */
    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    account = accounts[0].name;
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                } else {
                    account = null;
                    Intent add = new Intent(Settings.ACTION_ADD_ACCOUNT)
                            .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
                    ConnectionResult result =
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, add);
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        Log.i("PlayServices", "disconnect");
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
