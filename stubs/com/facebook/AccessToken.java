/*
 * Plain stand-in for the Facebook SDK's access token: the token a login screen returned, held on
 * the device. Changing the current token tells every tracking AccessTokenTracker; a refresh
 * renews a token that has not expired.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static final long LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    final String token;
    final Set<String> permissions;
    final String userId;
    final String name;
    final long expires;

    /** expires: epoch millis, or 0 for 60 days from now. userId and name may be null. */
    public AccessToken(String token, Collection<String> permissions, String userId, String name, long expires) {
        this.token = token;
        this.permissions = new HashSet<String>(permissions);
        this.userId = userId;
        this.name = name;
        this.expires = expires != 0 ? expires : System.currentTimeMillis() + LIFETIME;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes token current (null: logged out) and tells the trackers if it changed. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (old == token) return;
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(AccessTokenTracker.TRACKING)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }

    /** Answers a refresh of the current token. */
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    /**
     * Renews the current token for 60 more days, on the main looper. Fails when there is none
     * or it has expired: an expired token can't be renewed, only a new login gives one.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        // The token is renewed on the device with no network request, unlike the Facebook SDK,
        // which asks the Graph API to extend it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken t = current;
                if (t == null || t.isExpired()) {
                    callback.OnTokenRefreshFailed(new FacebookException(
                            t == null ? "no current access token" : "access token expired"));
                } else {
                    AccessToken renewed = new AccessToken(t.token, t.permissions, t.userId, t.name, 0);
                    setCurrentAccessToken(renewed);
                    callback.OnTokenRefreshed(renewed);
                }
            }
        });
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }
}
