/*
 * Process-wide Application that installs MultiDex, starts OneSignal push handling and Adjust
 * attribution, and exposes itself through a static accessor. The constructor publishes the
 * instance, and the two public fields hold push state that the notification handler writes for app
 * code to read after start.
 */
package com.zenvivia.goalone.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.onesignal.OneSignal;

public class Application extends MultiDexApplication {
    private static final String TAG = "ManagerGameJavaApplication";

    private static Application _instance = null;
    public static Application sharedInstance() { return _instance; }

    public Application() {
        Log.v(TAG, "Application " + this.hashCode());
        _instance = this;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate " + this.hashCode());
        super.onCreate();

        // for push-notifications
        OneSignal.startInit(this).setNotificationOpenedHandler(new GoalOneNotificationOpenedHandler()).init();

        // Any exception during Adjust setup is printed and swallowed, so startup continues and the
        // lifecycle callbacks below are still registered.
        try {
            // Returns null when the key or the whole meta-data bundle is missing, and that null
            // goes straight into AdjustConfig.
            final String appToken = getManifestInfoData("adjust_apptoken");
            Log.v(TAG, "Application onCreate adjust appToken=" + appToken);

            final String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(this, appToken, environment);
            Adjust.onCreate(config);
        } catch(Exception e) {
            e.printStackTrace();
        }

        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }


    private String getManifestInfoData(final String key) {
        String value = null;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // metaData is null when the manifest declares no meta-data, so getString throws
            // NullPointerException; that case and a missing package both return null.
            value = bundle.getString(key);
            Log.v(TAG,"getManifestInfoData "+key+" = "+value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return value;
    }


    public boolean willOpenViaPush = false;
    /**
     * Written by GoalOneNotificationOpenedHandler from a notification's deeplink entry; null means
     * no deeplink is pending.
     */
    public String executeDeeplinkAfterStart = null;



    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install runs before super.attachBaseContext so classes in secondary dex files
        // can load before the rest of the app starts.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
