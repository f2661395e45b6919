package com.dralatec.store;

import android.content.Context;

/**
 * Holds the application context that the store works with, handed over by the game's activity.
 */
public class DralatecApp {

    public static Context externalContext;

    /**
     * Stays null until the activity calls this; each call replaces the context held before.
     */
    public static void setExternalContext(Context context) {
        externalContext = context;
    }
}
