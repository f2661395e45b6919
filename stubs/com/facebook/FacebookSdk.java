/* Plain stand-in for the Facebook SDK's entry point: it only logs "sdkInitialize" under tag Facebook. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // The Facebook SDK initializes itself here from the app's settings; this stub only logs.
        Log.i("Facebook", "sdkInitialize");
    }
}
