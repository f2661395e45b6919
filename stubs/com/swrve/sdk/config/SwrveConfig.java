/*
 * Plain stand-in for the Swrve 4.x SDK's settings: it only holds the values set on it.
 */
package com.swrve.sdk.config;

public class SwrveConfig {
    private SwrveStack stack;
    private String senderId;
    private String userId;

    public void setSelectedStack(SwrveStack stack) {
        this.stack = stack;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
