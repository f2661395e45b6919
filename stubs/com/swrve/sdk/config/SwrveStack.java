/*
 * Plain stand-in for the Swrve 4.x SDK's choice of data centre.
 */
package com.swrve.sdk.config;

public enum SwrveStack {
    US, EU
}
