/*
 * Bridges Facebook login, friends lookup, link sharing, profile fetch and app-event logging to the
 * Cocos2d-x C++ side. Each API method gets a JSON request from C++, reads its "callback" entry as
 * the name of the C++ function to answer, and replies through callCocosMethod, which merges the
 * request's keys into the reply and posts it on the GL thread. Login flows register a
 * FacebookCallback with the shared callbackManager and then start a login; friends and publish
 * call themselves again after a successful login so their token path answers. The lifecycle
 * methods mirror the activity's: onCreate initializes the SDK, onResume and onPause toggle
 * app-event logging, and onDestroy stops any pending token tracker.
 */
package com.zenvivia.goalone.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBWrapperAndroid {
    boolean didLoadInviteableFriends=false;
    boolean didLoadFriends=false;
    boolean didLoadWithError=false;

    private static final String TAG = "ManagerGameJava FBWrapperAndroid";

    private AccessTokenTracker accessTokenTracker;
    private Cocos2dxActivity activity;

    /**
     * Shared by every login flow; the registered FacebookCallbacks only fire once onActivityResult
     * forwards the login activity's result here.
     */
    private CallbackManager callbackManager;

    /**
     * Static, so one logger is shared by all wrapper instances; getFBAppEventsLogger creates it
     * lazily with whichever activity asks first and reuses it afterwards.
     */
    private static AppEventsLogger _fbAppEventsLogger;
    private AppEventsLogger getFBAppEventsLogger() {
        if(_fbAppEventsLogger == null) {
            _fbAppEventsLogger = AppEventsLogger.newLogger(activity);
        }
        return _fbAppEventsLogger;
    }

    public FBWrapperAndroid(Cocos2dxActivity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies every key of the C++ request into the reply, overwriting reply keys of the same name;
     * for example request {"callback":"onFriends","tab":2} and reply {"list":[]} become
     * {"list":[],"callback":"onFriends","tab":2}. A key whose copy throws JSONException is logged
     * and left out.
     */
    private void callCocosMethod(final String callback, final JSONObject prms2Send, JSONObject originalPrmsFromCpp) {
        Log.v(TAG, "callCocosMethod callback " + callback);
        Iterator<String> keys = originalPrmsFromCpp.keys();

        while( keys.hasNext() ) {
            String key = keys.next();
            try {
                prms2Send.put(key, originalPrmsFromCpp.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v(TAG, "callCocosMethod " + e);
            }
        }

        // AndroidNDKHelper calls into the Cocos2d-x C++ code, so the call is posted to the
        // engine's GL thread rather than made on the SDK callback's thread.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "SendMessageWithParameters thread "+callback);
                AndroidNDKHelper.SendMessageWithParameters(callback, prms2Send);
            }
        });
    }

    /**
     * Returns null when the request has no string "callback" entry; the stack trace is printed and
     * each caller still passes that null to callCocosMethod.
     */
    private String callbackByPars(JSONObject prms) {
        String CPPFunctionToBeCalled = null;
        try {
            CPPFunctionToBeCalled = prms.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return CPPFunctionToBeCalled;
    }

    /// LifeCycle Methods

    public void onDestroy() {
        // Only openActiveSessionWithReadPermissions sets the tracker, and its success path clears
        // the field after replying, hence the null check.
        if(accessTokenTracker != null)
            accessTokenTracker.stopTracking();
    }

    public void onPause() {
        // Called only so the shared logger exists; the deactivation itself is a static call taking
        // the activity.
        getFBAppEventsLogger();
        AppEventsLogger.deactivateApp(activity);
    }

    /**
     * Initializes the SDK with the application context; the token, login and graph calls in this
     * class rely on it having run.
     */
    public void onCreate() {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    public void onResume() {
        getFBAppEventsLogger();
        AppEventsLogger.activateApp(activity);
    }

    /// API Methods


    public void logEvent(String event)  {
        getFBAppEventsLogger().logEvent(event);
    }

    public void logPurchase(BigDecimal bd, String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // currency and NullPointerException for null; neither is caught here, so it reaches the
        // caller.
        getFBAppEventsLogger().logPurchase(bd, Currency.getInstance(currencyCode));
    }





    /**
     * Replies {"list":[...]} with up to 20 friends, or {"error":...} when the graph request fails.
     * Without a usable token it first logs in asking for user_friends and, on success, calls
     * itself again with the same request.
     */
    public void friends(final JSONObject prms) {
        Log.v(TAG, "friends " + prms);
        final String callbackCocos = callbackByPars(prms);
        AccessToken accessToken =  AccessToken.getCurrentAccessToken();

        if(accessToken == null || accessToken.isExpired()) {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // The login just made the new token current, so this re-entry takes
                            // the token branch; if the user declined user_friends it ends in the
                            // empty-list reply.
                            Log.v(TAG, "friends onSuccess");
                            // again. sure?
                            FBWrapperAndroid.this.friends(prms);
                        }

                        @Override
                        public void onCancel() {
                            Log.v(TAG, "friends onCancel");
                            // Cancel and error both answer with an empty list and no error key,
                            // the same shape C++ gets when there are no friends to show.
                            JSONObject dict = new JSONObject();
                            try {
                                dict.put("list", new JSONArray());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.v(TAG, "friends onError");
                            JSONObject dict = new JSONObject();
                            try {
                                dict.put("list", new JSONArray());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        }
                    });
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("user_friends"));
        } else {
            // A valid token without user_friends gets the empty-list reply without any network
            // call.
            boolean isPermission = accessToken.getPermissions().contains("user_friends");
            if(!isPermission) {
                Log.v(TAG, "friend permission not granted");
                JSONObject dict = new JSONObject();
                try {
                    dict.put("list", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callCocosMethod(callbackCocos, dict, prms);
            } else {
                GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response /* raw response */) {
                        Log.v(TAG, "friends onCompleted " + jsonArray + ", response " + response);
                        // A graph error replies with only an error string, so this reply carries
                        // no list key.
                        if(response.getError() != null) {
                            JSONObject resultDict = new JSONObject();
                            try {
                                resultDict.put("error", response.getError().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.v(TAG, "friends onCompleted " + e);
                            }
                            callCocosMethod(callbackCocos, resultDict, prms);
                        } else {
                            JSONArray completeFriendList = new JSONArray();
                            // Caps the result at 20 even if the response holds more; with 35
                            // entries only indices 0 to 19 are read. The limit parameter set below
                            // asks the server for the same 20.
                            for(int i=0;i < jsonArray.length() && i < 20;i++) {
                                try {
                                    JSONObject friendJson = jsonArray.getJSONObject(i);
                                    JSONObject friendResultDict = new JSONObject();
                                    // The picture URL is optional: imageurl is set only when
                                    // picture, picture.data and picture.data.url all exist.
                                    if(friendJson.has("picture")) {
                                        JSONObject picture = friendJson.getJSONObject("picture");
                                        if (picture.has("data")) {
                                            JSONObject pictureData = picture.getJSONObject("data");
                                            if (pictureData.has("url"))
                                                friendResultDict.put("imageurl",pictureData.getString("url"));
                                        }
                                    }
                                    // getString throws if id or name is missing; the catch below
                                    // skips only that friend, so 20 entries with one nameless
                                    // friend yield 19 results.
                                    friendResultDict.put("id", friendJson.getString("id"));
                                    friendResultDict.put("name", friendJson.getString("name"));
                                    // Every entry gets the fixed values g1user "1" and service
                                    // FACEBOOK.
                                    friendResultDict.put("g1user", "1");
                                    friendResultDict.put("service", "FACEBOOK");
                                    completeFriendList.put(friendResultDict);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.v(TAG, "friends onCompleted " + e);
                                }
                            }
                            JSONObject resultDict = new JSONObject();
                            try {
                                resultDict.put("list", completeFriendList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.v(TAG, "friends onCompleted " + e);
                            }
                            callCocosMethod(callbackCocos, resultDict, prms);
                        }
                    }
                });

                // Asks only for the id, name and picture fields the loop reads; executeAsync runs
                // the request asynchronously and calls onCompleted when it finishes.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture");
                parameters.putInt("limit", 20);
                request.setParameters(parameters);
                request.executeAsync();
            }
        }
    }

    public void invite(JSONObject prms) {

    }

    /**
     * Requires a valid token that holds the "email" permission before it shows the share dialog.
     * Otherwise it logs in asking for email and calls itself again once email is granted.
     */
    public void publish(final JSONObject prms) {
        Log.v(TAG, "publish " + prms);
        final String callbackCocos = callbackByPars(prms);
        AccessToken accessToken =  AccessToken.getCurrentAccessToken();
        if(accessToken == null || accessToken.isExpired() ||
                (accessToken.getPermissions().contains("email") == false)) {

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.v(TAG, "publish onSuccess");
                            // Shares only if the login granted email; a declined email ends here.
                            if (loginResult.getAccessToken().getPermissions().contains("email")) {
                                FBWrapperAndroid.this.publish(prms);
                            } else {
                                // Reuses onError so a declined email answers C++ with the same
                                // {"error":...} shape as a failed login.
                                onError(new FacebookException("email permission declined"));
                            }

                        }

                        @Override
                        public void onCancel() {
                            Log.v(TAG, "publish onCancel ");
                            JSONObject dict = new JSONObject();
                            try {
                                dict.put("error", "publich cancelled");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.v(TAG, "publish onError " + exception);
                            JSONObject dict = new JSONObject();
                            try {
                                dict.put("error", exception.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        }
                    });
            // Asks only for email; the success handler re-enters publish, which then reaches the
            // share branch below.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
        } else {
            try {
                // Builds the share from the request's link, description, name and picture strings;
                // if any is missing, getString throws and the catch below logs it without replying
                // to C++.
                ShareDialog shareDialog = new ShareDialog(activity);
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(prms.getString("link")))
                        .setContentDescription(prms.getString("description"))
                        .setContentTitle(prms.getString("name"))
                        .setImageUrl(Uri.parse(prms.getString("picture")))
                        .build();
                shareDialog.show(content);

                // The reply goes out right after the dialog is shown, carrying only the request's
                // own keys; the dialog's outcome is not reported.
                JSONObject resultDict = new JSONObject();
                callCocosMethod(callbackCocos, resultDict, prms);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, "publish Exception " + e);
            }

        }
    }

    /**
     * With an existing token, refreshes it and replies with the new token when the tracker sees
     * the change, or with the error if the refresh fails. Without one, it logs in with
     * public_profile and user_friends.
     */
    public void openActiveSessionWithReadPermissions(final JSONObject prms) {
        final String callbackCocos = callbackByPars(prms);

        AccessToken accessToken =  AccessToken.getCurrentAccessToken();
        // Only null is tested here, so an expired token also takes this refresh branch instead of
        // a fresh login.
        if(accessToken != null) {
            Log.v(TAG, "openActiveSessionWithReadPermissions has token");

            // Kept in the field so onDestroy can stop it.
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {
                    // A null new token re-enters this method, which, with no current token, takes
                    // the login branch below; that login's callback then sends the reply.
                    if(currentAccessToken == null) {
                        //access token is null -> in real logout
                        FBWrapperAndroid.this.openActiveSessionWithReadPermissions(prms);
                    } else {
                        Log.v(TAG, "openActiveSessionWithReadPermissions accessTokenTracker onCurrentAccessTokenChanged");
                        JSONObject dict = new JSONObject();
                        try {
                            dict.put("accesstoken", currentAccessToken.getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stopping before replying keeps a later token change from sending a
                        // second reply; clearing the field afterwards tells onDestroy there is
                        // nothing left to stop.
                        stopTracking();
                        callCocosMethod(callbackCocos, dict, prms);
                        FBWrapperAndroid.this.accessTokenTracker = null;
                    }
                }
            };
            // Tracking starts before the refresh is requested so the token change the refresh
            // causes is not missed.
            accessTokenTracker.startTracking();


            // The reply is sent when this refresh changes the current token, which fires the
            // tracker, or with the error when the refresh fails.
            final AccessTokenTracker tracker = accessTokenTracker;
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                // Left empty because a refresh that changes the token reaches the tracker, which
                // sends the reply.
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    // Stops the tracker first so it cannot reply as well; the field keeps the
                    // stopped tracker until onDestroy or the next call replaces it.
                    tracker.stopTracking();
                    JSONObject dict = new JSONObject();
                    try {
                        dict.put("error", exception.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callCocosMethod(callbackCocos, dict, prms);
                }
            });
        } else {
            Log.v(TAG, "openActiveSessionWithReadPermissions no token");
            // No current token: log in with public_profile and user_friends and answer from the
            // login result directly, without a tracker.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.v(TAG, "openActiveSessionWithReadPermissions onSuccess");
                            JSONObject dict = new JSONObject();
                            try {
                                // Success replies with the new token string under accesstoken, the
                                // same key the tracker path uses.
                                dict.put("accesstoken", loginResult.getAccessToken().getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.v(TAG, "openActiveSessionWithReadPermissions onSuccess " + e);
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        }

                        @Override
                        public void onCancel() {
                            Log.v(TAG, "openActiveSessionWithReadPermissions onCancel");
                            // Cancel and error reply under the error key, cancel with the fixed
                            // text "cancelled" and error with the exception's text.
                            JSONObject dict = new JSONObject();
                            try {
                                dict.put("error", "cancelled");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.v(TAG, "openActiveSessionWithReadPermissions onError");
                            JSONObject dict = new JSONObject();
                            try {
                                dict.put("error", exception.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        }
                    }
            );
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
        }
    }
    /**
     * Logs out and replies at once with an empty result plus the request's keys; nothing here
     * waits for or checks the logout.
     */
    public void closeAndClearTokenInformation(JSONObject prms) {
        String callbackCocos = callbackByPars(prms);
        Log.v(TAG, "closeAndClearTokenInformation callback " + callbackCocos);
        LoginManager.getInstance().logOut();
        callCocosMethod(callbackCocos, new JSONObject(), prms);
    }

    /**
     * Fetches the user's id and name with the current token and replies with id, name and
     * accesstoken; it never starts a login, so without a valid token or public_profile it replies
     * with an error string.
     */
    public void startForMe(final JSONObject prms) {

        final String callbackCocos = callbackByPars(prms);

        final AccessToken token =  AccessToken.getCurrentAccessToken();
        if(token == null || token.isExpired()) {
            Log.v(TAG, "startForMe no valid token");
            JSONObject dict = new JSONObject();
            try {
                dict.put("error", "no valid token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callCocosMethod(callbackCocos, dict, prms);
        } else {
            boolean isPermission = token.getPermissions().contains("public_profile");

            if(!isPermission) {
                Log.v(TAG, "public profile not granted");
                JSONObject dict = new JSONObject();
                try {
                    dict.put("error", "public_profile not granted");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callCocosMethod(callbackCocos, dict, prms);
            } else {
                Log.v(TAG, "public profile was granted");

                Bundle parameters = new Bundle();
                // Requests only the two fields read in onCompleted; the parameters are attached to
                // the request just before executeAsync.
                parameters.putString("fields", "id,name");

                GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if(response.getError() != null) {
                            JSONObject dict = new JSONObject();
                            try {
                                dict.put("error", response.getError().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        } else {

                            JSONObject dict = new JSONObject();
                            // If a getString throws, the keys put so far stay and the reply is
                            // still sent; a response missing id sends none of id, name or
                            // accesstoken.
                            try {
                                dict.put("id", jsonObject.getString("id"));
                                dict.put("name", jsonObject.getString("name"));
                                // Uses the token read when startForMe was called, captured by this
                                // callback, not one read after the request completes.
                                dict.put("accesstoken", token.getToken());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callCocosMethod(callbackCocos, dict, prms);
                        }
                    }
                });

                request.setParameters(parameters);
                request.executeAsync();
            }
        }
    }

}
