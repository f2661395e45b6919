/*
 * Cocos2d-x GL surface that forwards back and menu key presses to ManagerGame's onBackPressed and
 * swallows secondary-pointer down events. Everything else goes to the engine's surface view.
 */
package com.zenvivia.goalone.android;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class MGGLSurfaceView extends Cocos2dxGLSurfaceView
{


	// ===========================================================
	// Fields
	// ===========================================================

	private ManagerGame mg;

	// ===========================================================
	// Constructors
	// ===========================================================
	
	public MGGLSurfaceView(final Context context, final ManagerGame mg) {
		super(context);
		this.mg = mg;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.v("MGGLSurfaceView", "MGGLSurfaceView onKeyDown:" + keyCode);

		// Both keys go to the same handler, and the event still reaches the superclass afterwards,
		// so the engine's own key handling also runs.
		if ( keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU
				)
		{
			mg.onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		// Masking drops the pointer index, and ACTION_POINTER_1_DOWN has the same value as
		// ACTION_POINTER_DOWN. So any extra finger going down matches, and returning true keeps
		// the engine from seeing it.
		switch (pMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_1_DOWN:
			// secondary pointers going down are swallowed
			return true;
	
		default:
			return super.onTouchEvent(pMotionEvent);
		}

		
	}
}
