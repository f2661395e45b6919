/*
 * Plain stand-in for the Facebook SDK's login: it opens the login screen ("com.facebook.LOGIN")
 * for result; the screen's answer, through CallbackManager, sets the current token and answers the callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    public static final int REQUEST_CODE = 7001;
    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
            new HashMap<CallbackManager, FacebookCallback<LoginResult>>();
    private ArrayList<String> requested = new ArrayList<String>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = new ArrayList<String>(permissions);
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", requested);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Log.i("Facebook", "logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    /** Called by CallbackManager with the login screen's result; false if no callback is registered. */
    public boolean onActivityResult(CallbackManager callbackManager, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) return false;
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (token == null) {
            callback.onError(new FacebookException("login returned no access token"));
        } else {
            ArrayList<String> granted = data.getStringArrayListExtra("permissions");
            // When the screen returns no "permissions" extra, the permissions last asked for count
            // as granted. The SDK takes the granted set from the login answer. A missing "expires"
            // extra gives 0, which AccessToken turns into 60 days from now.
            AccessToken accessToken = new AccessToken(token, granted != null ? granted : requested,
                    data.getStringExtra("user_id"), data.getStringExtra("name"), data.getLongExtra("expires", 0));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
