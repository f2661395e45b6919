/*
 * Plain stand-in for the Fyber 8.x SDK's logging switch: it does nothing.
 */
package com.fyber.utils;

public class FyberLogger {
    public static void enableLogging(boolean enabled) {
    }
}
