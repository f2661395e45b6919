/*
 * Plain stand-in for the Fyber 8.x SDK's request logic, shared by both requesters. The answer is
 * posted to the main looper: an error before Fyber was started, else the ad screen's Intent
 * (the requester's action, its parameters, "appId" and "userId").
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;

class Requester {
    final Intent intent;
    private final RequestCallback callback;

    Requester(RequestCallback callback, String action) {
        this.callback = callback;
        intent = new Intent(action);
    }

    public void request(Context context) {
        final Fyber fyber = Fyber.started;
        final Intent answer = new Intent(intent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fyber == null) {
                    callback.onRequestError(new RequestError("The Fyber SDK was not started"));
                } else {
                    callback.onAdAvailable(answer.putExtra("appId", fyber.appId).putExtra("userId", fyber.userId));
                }
            }
        });
    }
}
