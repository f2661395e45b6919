/*
 * Plain stand-in for the Swrve 4.x SDK's in-app message button listener (never called here).
 */
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener {
    void onAction(String customAction);
}
