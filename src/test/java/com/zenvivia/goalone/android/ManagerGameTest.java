/*
 * Drives ManagerGame through script calls and Android events, and checks what it sends back to the
 * game or asks Android to do. Each test starts from the activity that GameTest launched. It sends
 * calls such as loadSettings, alertCannotGoBack or requestKeychainData through call(), and reads
 * the replies from the AndroidNDKHelper log with sent() or reply(). Lifecycle, keys, touches,
 * configuration and network state are driven through the Robolectric controller and shadows.
 * Dialogs and started activities are read back from their shadows.
 */
package com.zenvivia.goalone.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatec.cocos2dx.store.StoreControllerBridge;
import com.dralatec.store.DralatecApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerGameTest extends GameTest {

    @Test
    public void appStartsWithItsServicesAndForwardsTheLifecycle() {
        // At startup the store code gets the application as its context, and StoreControllerBridge
        // gets the game's view, which is the first child of the content frame.
        assertSame(RuntimeEnvironment.getApplication(), Application.sharedInstance());
        MGGLSurfaceView view = (MGGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(view, StoreControllerBridge.glView);
        assertSame(RuntimeEnvironment.getApplication(), DralatecApp.externalContext);
        // At startup OneSignal logs only "init". Helpshift's first line is its install call with
        // key, domain and app id.
        assertEquals(Arrays.asList("init"), logs("OneSignal"));
        assertEquals("install placeholder-helpshift-api-key example.helpshift.com "
                + "example_platform_20261212000000000-0000000000000000", logs("Helpshift").get(0));
        // Clearing the captured Adjust calls drops those made at startup, so positions 0 and 1 are
        // exactly this pause and resume. The Facebook log keeps its three startup entries,
        // followed by deactivateApp and activateApp from these two steps.
        adjust.clear();
        controller.pause();
        controller.resume();
        assertEquals("onPause", adjust.get(0)[0]);
        assertEquals("onResume", adjust.get(1)[0]);
        assertEquals(Arrays.asList("logOut", "sdkInitialize", "activateApp", "deactivateApp", "activateApp"), logs("Facebook"));
    }

    @Test
    public void loadSettingsRepliesTheDeviceAndApp() throws Exception {
        // Every settings field comes back as a string, including the os level and the playservice
        // flag. With the network left as the test starts, connection reads "3G".
        call("loadSettings", "{}");
        JSONObject settings = reply("receiveSettings");
        assertEquals("robolectric", settings.getString("device"));
        assertEquals("35", settings.getString("os"));
        assertEquals("en_US", settings.getString("lang"));
        assertEquals("com.zenvivia.goalone.france", settings.getString("bundleID"));
        assertEquals("1.0", settings.getString("version"));
        assertEquals("3G", settings.getString("connection"));
        assertEquals("1", settings.getString("playservice"));
    }

    @Test
    public void connectionIsWifiWithoutMobileDataAndNoneWithoutEither() throws Exception {
        // With mobile disconnected and wifi connected, connection is "wifi". After the wifi info
        // is removed, neither network is up and it becomes "none". The sent list keeps the order
        // of the two calls.
        ConnectivityManager manager = game.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        call("loadSettings", "{}");
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        call("loadSettings", "{}");
        assertEquals("wifi", sent("receiveSettings").get(0).getString("connection"));
        assertEquals("none", sent("receiveSettings").get(1).getString("connection"));
    }

    @Test
    public void backAndMenuOnTheGameViewGoBackOncePerHalfSecond() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the host's clock starts near 0
        MGGLSurfaceView view = (MGGLSurfaceView) StoreControllerBridge.glView;
        // Back and menu share one timer. Back at 1000 ms is sent. Menu at 1500 ms, exactly 500 ms
        // later, is dropped. Menu at 1501 ms is sent, which makes two goBackAndroid messages.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(1, sent("goBackAndroid").size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(2, sent("goBackAndroid").size());
        // The view consumes a secondary-pointer down event and returns false for a plain
        // first-finger down.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_1_DOWN, 1, 1, 0)));
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void orientationChangeSendsTheNewSize() throws Exception {
        // Landscape qualifiers plus a configuration change produce a single
        // orientationChangedAndroid. Its width and height are strings equal to the display metrics
        // after the change.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(game.getResources().getConfiguration()));
        idle();
        JSONObject size = reply("orientationChangedAndroid");
        assertEquals("" + game.getResources().getDisplayMetrics().widthPixels, size.getString("width"));
        assertEquals("" + game.getResources().getDisplayMetrics().heightPixels, size.getString("height"));
    }

    @Test
    public void alertCannotGoBackShowsItsTextsAndEmptyOnesWhenMissing() {
        // Each key missing from the call becomes an empty string. The second call has only a
        // title, so the message and the positive button read "".
        call("alertCannotGoBack", "{\"title\":\"Leave?\",\"msg\":\"Really?\",\"yes\":\"Yes\",\"no\":\"No\"}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Leave?", shadowOf(dialog).getTitle());
        assertEquals("Really?", shadowOf(dialog).getMessage());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        call("alertCannotGoBack", "{\"title\":\"Leave?\"}");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("", shadowOf(dialog).getMessage());
        assertEquals("", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void onExitAppFinishes() {
        call("onExitApp", "{}");
        assertTrue(game.isFinishing());
    }

    @Test
    public void keychainRepliesWhatWasLastSaved() throws Exception {
        // The keychain lives in kcdata.ser in the app's files directory. Before any save, the
        // reply is {}. Each save replaces the whole record, so a second save with only a user
        // drops the earlier pass. Once the file holds unreadable bytes, the reply falls back to
        // {}.
        call("requestKeychainData", "{}");
        call("saveDataInKeychain", "{\"user\":\"ana\",\"pass\":\"x1\"}");
        call("requestKeychainData", "{}");
        call("saveDataInKeychain", "{\"user\":\"ben\"}");
        call("requestKeychainData", "{}");
        new FileOutputStream(new File(game.getFilesDir(), "kcdata.ser")).write("broken".getBytes());
        call("requestKeychainData", "{}");
        assertEquals("{}", sent("receiveKeychainData").get(0).toString());
        assertEquals("ana", sent("receiveKeychainData").get(1).getString("user"));
        assertEquals("x1", sent("receiveKeychainData").get(1).getString("pass"));
        assertEquals("{\"user\":\"ben\"}", sent("receiveKeychainData").get(2).toString());
        assertEquals("{}", sent("receiveKeychainData").get(3).toString());
    }

    @Test
    public void openUrlViewsTheUrl() {
        call("openUrl", "{\"url\":\"https://example.com/news\"}");
        // openUrl starts an ACTION_VIEW activity whose data is the given URL.
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void errorDictByExceptionAddsCodeAndMessage() throws Exception {
        // For a null exception the method returns false and leaves the dictionary empty. For a
        // real exception it adds code 123456 and the message as "description", then returns true.
        JSONObject dict = new JSONObject();
        assertFalse(game.errorDictByException(null, dict));
        assertEquals(0, dict.length());
        assertTrue(game.errorDictByException(new Exception("lost"), dict));
        assertEquals(123456, dict.getInt("code"));
        assertEquals("lost", dict.getString("description"));
    }
}
