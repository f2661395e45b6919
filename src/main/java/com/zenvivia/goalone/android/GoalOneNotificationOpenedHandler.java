package com.zenvivia.goalone.android;

import android.util.Log;

import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Stores a deeplink from an opened push in the Application, so that it can run once the game has
 * started.
 */
class GoalOneNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler  {
    /**
     * Callback to implement in your app to handle when a notification is opened from the Android status bar or
     * a new one comes in while the app is running.
     *
     * @param message        The message string the user seen/should see in the Android status bar.
     * @param additionalData The additionalData key value pair section you entered in on onesignal.com.
     * @param isActive       Was the app in the foreground when the notification was received.
     */
    @Override
    public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        if (additionalData != null) {
            try {
                if (additionalData.has("deeplink")) {
                    // sharedInstance() is set in the Application constructor, so it is non-null
                    // whenever this handler runs inside the app process.
                    Application.sharedInstance().executeDeeplinkAfterStart = additionalData.getString("deeplink");
                    // getString throws when "actionSelected" is missing. The deeplink is already
                    // stored by then, but the full-data log below is skipped.
                    Log.v("GoalOneNotificationOpenedHandler", "OneSignal notification button with id " + additionalData.getString("actionSelected") + " pressed");
                }
                Log.v("GoalOneNotificationOpenedHandler", "Full additionalData:\n" + additionalData.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
