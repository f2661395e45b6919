/*
 * Plain stand-in for the Facebook SDK's token tracker: while tracking, it is told of every change
 * of the current AccessToken (login, refresh, logOut).
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    static final List<AccessTokenTracker> TRACKING = new ArrayList<AccessTokenTracker>();

    /**
     * Tracking starts only here, unlike the Facebook SDK, whose tracker starts tracking when it is
     * constructed.
     */
    public void startTracking() {
        if (!TRACKING.contains(this)) TRACKING.add(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
