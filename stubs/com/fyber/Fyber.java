/*
 * Plain stand-in for the Fyber 8.x ads SDK's start: start() only records the app id and user
 * id, which the requesters put into the ad screens' Intents. Nothing is fetched from a server.
 */
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class Fyber {
    /** The started SDK, or null before start(); read by the requesters. */
    public static Fyber started;

    public final String appId;
    public String userId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /** No server checks the token here. */
    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public void start() {
        started = this;
        Log.i("Fyber", "start " + appId + " " + userId);
    }
}
