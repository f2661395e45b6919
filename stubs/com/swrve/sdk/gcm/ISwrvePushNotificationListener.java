/*
 * Plain stand-in for the Swrve 4.x SDK's push listener: gets the payload of an opened push.
 */
package com.swrve.sdk.gcm;

import android.os.Bundle;

public interface ISwrvePushNotificationListener {
    void onPushNotification(Bundle payload);
}
