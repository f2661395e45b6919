/*
 * Plain stand-in for the Helpshift 3.x support SDK: install, device token and user id are only
 * logged; the FAQ and conversation screens are opened with startActivityForResult(REQUEST_CODE).
 */
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class Helpshift {
    public static final int REQUEST_CODE = 7101;
    private static final String TAG = "Helpshift";

    public static void install(Application application, String apiKey, String domain, String appId) {
        // Only logged here; the Helpshift SDK sets itself up with these keys.
        Log.i(TAG, "install " + apiKey + " " + domain + " " + appId);
    }

    public static void showFAQs(Activity activity) {
        activity.startActivityForResult(new Intent("com.helpshift.FAQS"), REQUEST_CODE);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId) {
        Intent intent = new Intent("com.helpshift.FAQ_SECTION").putExtra("sectionPublishId", sectionPublishId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Each config entry goes into the Intent as a String extra. */
    public static void showConversation(Activity activity, Map<String, String> config) {
        Intent intent = new Intent("com.helpshift.CONVERSATION");
        for (Map.Entry<String, String> entry : config.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void registerDeviceToken(Context context, String deviceToken) {
        Log.i(TAG, "registerDeviceToken " + deviceToken);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "setUserIdentifier " + userIdentifier);
    }
}
