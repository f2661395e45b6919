/* Plain stand-in for the Facebook SDK's app events: each call is only logged under tag Facebook. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "Facebook";

    /**
     * The context is ignored. The SDK's logger keeps it to send events, while this one only writes
     * log lines.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp");
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
