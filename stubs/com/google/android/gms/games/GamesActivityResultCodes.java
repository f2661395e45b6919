/* Plain stand-in for Play Games' GamesActivityResultCodes: result codes of the Games screens. */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
