/*
 * Plain stand-in for Google+ Plus API: the API/scope markers, the People API and an account API
 * whose clearDefaultAccount only logs (tag "PlayServices").
 */
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api<Void> API = new Api<Void>();
    public static final Scope SCOPE_PLUS_PROFILE = new Scope();
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    public static final class Accounts {
        public void clearDefaultAccount(GoogleApiClient client) {
            check(client);
            // Only logged here; Google+ clears the account chosen for sign-in.
            Log.i("PlayServices", "clearDefaultAccount");
        }
    }

    static void check(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
