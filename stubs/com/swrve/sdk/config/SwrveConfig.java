/*
 * Plain stand-in for the Swrve 4.x SDK's settings: the stack, sender and user change nothing
 * here, as there is no Swrve server or push service to use them.
 */
package com.swrve.sdk.config;

public class SwrveConfig {

    /**
     * Ignored here, unlike Swrve, which uses it to pick the data centre.
     */
    public void setSelectedStack(SwrveStack stack) {
    }

    public void setSenderId(String senderId) {
    }

    public void setUserId(String userId) {
    }
}
