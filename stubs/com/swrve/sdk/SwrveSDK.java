/*
 * Plain stand-in for the Swrve 4.x SDK: users, events, purchases and lifecycle are only logged;
 * there are no in-app messages. A push payload (Bundle extra "notification") in an Intent given
 * to onNewIntent goes straight to the push listener.
 */
package com.swrve.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.gcm.ISwrvePushNotificationListener;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;

public class SwrveSDK {
    private static final String TAG = "Swrve";

    private static ISwrvePushNotificationListener pushListener;

    public static void createInstance(Context context, int appId, String apiKey, SwrveConfig config) {
        if (appId <= 0 || apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("Swrve needs a positive app id and an api key");
        }
        Log.i(TAG, "createInstance " + appId);
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onLowMemory() {
        Log.i(TAG, "onLowMemory");
    }

    public static void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Bundle payload = extras == null ? null : extras.getBundle("notification");
        if (payload != null && pushListener != null) {
            pushListener.onPushNotification(payload);
        }
    }

    /** In-app messages come from Swrve's server, so the listener is never called here. */
    public static void setCustomButtonListener(ISwrveCustomButtonListener listener) {
    }

    public static void setPushNotificationListener(ISwrvePushNotificationListener listener) {
        pushListener = listener;
    }

    public static void userUpdate(Map<String, String> attributes) {
        Log.i(TAG, "userUpdate " + attributes);
    }

    public static void iapPlay(String product, double price, String currency, String purchaseData, String dataSignature) {
        // Only logged; Swrve sends the purchase with its data and signature to its server.
        Log.i(TAG, "iapPlay " + product + " " + price + " " + currency);
    }

    public static void event(String name) {
        // Events are only logged here, and none reach Swrve.
        Log.i(TAG, "event " + name);
    }

    public static void event(String name, Map<String, String> payload) {
        Log.i(TAG, "event " + name + " " + payload);
    }
}
