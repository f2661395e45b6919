/*
 * Plain stand-in for the Facebook SDK's Graph requests, answered on the main looper from what the
 * device holds: "me" is the token's user; no friends are held, so the friend list is empty.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
        this.token = token;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, null, callback);
    }

    /** Fields and limit change nothing here. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the SDK, which sends any unexpired token to the server, this stub fails a
                // request whose token is not the current one. An expired token is checked first,
                // so it reports "access token expired" even when it is also not current.
                String error = token.isExpired() ? "access token expired"
                        : token != AccessToken.getCurrentAccessToken() ? "access token not current"
                        : meCallback != null && token.userId == null ? "no user id" : null;
                GraphResponse response = new GraphResponse(error == null ? null : new FacebookException(error));
                if (meCallback == null) {
                    friendsCallback.onCompleted(error == null ? new JSONArray() : null, response);
                    return;
                }
                JSONObject me = null;
                if (error == null) {
                    me = new JSONObject();
                    try {
                        me.put("id", token.userId);
                        me.putOpt("name", token.name);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                meCallback.onCompleted(me, response);
            }
        });
    }
}
