/*
 * Plain stand-in for the Facebook SDK's callback manager: it hands the login screen's result
 * (request code LoginManager.REQUEST_CODE) to the callback LoginManager registered for it.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    /** Returns false for results it does not handle. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only login results are handled here, unlike the Facebook SDK's callback
                    // manager, which routes results by request code to every registered callback.
                    return requestCode == LoginManager.REQUEST_CODE
                            && LoginManager.getInstance().onActivityResult(this, resultCode, data);
                }
            };
        }
    }
}
