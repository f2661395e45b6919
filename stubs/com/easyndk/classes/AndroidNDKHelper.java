/*
 * Small working replacement for the script bridge between the native game and Java. A message is
 * {"calling_method_name": NAME, "calling_method_params": {...}}. The game's side comes in through
 * ReceiveCppMessage, which calls the receiver's public method NAME(JSONObject) on the UI thread;
 * messages for the game's side are written as one log line each under the tag AndroidNDKHelper.
 */
package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";
    private static final String NAME_KEY = "calling_method_name";
    private static final String PARAMS_KEY = "calling_method_params";

    private static Object receiver = null;

    public static void SetNDKReceiver(Object receiver) {
        AndroidNDKHelper.receiver = receiver;
    }

    /** The game's way in: one message JSON. */
    public static void ReceiveCppMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            final String name = message.getString(NAME_KEY);
            final JSONObject params = message.has(PARAMS_KEY) ? message.getJSONObject(PARAMS_KEY) : new JSONObject();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    call(name, params);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "ReceiveCppMessage: not a message: " + json);
        }
    }

    private static void call(String name, JSONObject params) {
        Method method;
        try {
            method = receiver.getClass().getMethod(name, JSONObject.class);
        } catch (Exception e) {
            Log.e(TAG, "no method " + name + "(JSONObject) on " + receiver);
            return;
        }
        try {
            method.invoke(receiver, params);
        } catch (Exception e) {
            Log.e(TAG, name + " failed", e);
        }
    }

    /** Hands a message to the game's side. */
    public static void SendMessageWithParameters(String name, JSONObject params) {
        JSONObject message = new JSONObject();
        try {
            message.put(NAME_KEY, name);
            message.put(PARAMS_KEY, params);
        } catch (JSONException e) {
            Log.e(TAG, "SendMessageWithParameters " + name, e);
        }
        Log.i(TAG, message.toString());
    }
}
