package com.dralatec.cocos2dx.store;

import android.opengl.GLSurfaceView;

/**
 * The store's link to the game view, handed over by the activity when it creates the view.
 */
public class StoreControllerBridge {

    public static GLSurfaceView glView;

    /**
     * Stays null until the activity hands over its view; each call replaces the one held before.
     */
    public static void setGLView(GLSurfaceView view) {
        glView = view;
    }
}
