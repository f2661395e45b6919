/*
 * Plain stand-in for the OneSignal 2.x push SDK: there is no server and no push token, so the
 * registration id is null; the user id is a random UUID made once per install and kept in the
 * SharedPreferences "OneSignal". Opened notifications come in through handleNotificationOpened.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {
    private static final String TAG = "OneSignal";

    private static Context context;
    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler handler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            OneSignal.context = context;
            openedHandler = handler;
            Log.i(TAG, "init");
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Answers with this install's user id and a null registration id. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        String id = prefs.getString("userId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("userId", id).apply();
        }
        final String userId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The registration id is always null here; OneSignal passes the push token once
                // the device has one.
                handler.idsAvailable(userId, null);
            }
        });
    }

    public static void sendTags(JSONObject tags) {
        // Only logged here; OneSignal sends the tags to its server.
        Log.i(TAG, "sendTags " + tags);
    }

    /** The device's way in: a notification the user opened, handed to the kept handler at once. */
    public static void handleNotificationOpened(String message, JSONObject additionalData, boolean isActive) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(message, additionalData, isActive);
        }
    }
}
