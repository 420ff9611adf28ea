/*
 * Runs the engine's GL rendering and feeds it input. The view is its own renderer, so surface and
 * frame callbacks already run on the GL thread. Touches and the resume hook arrive on the UI
 * thread and are passed on with queueEvent. The engine is told to rebuild GL state when a second
 * surface is created or when recreateGl was set before resume.
 */
package com.lansaria.ttf2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view that the engine draws into. Every call to the engine runs on the GL thread.
 */
public class GlTTF2View extends GLSurfaceView implements GLSurfaceView.Renderer {

	/**
	 * Set by the activity before onResume when the engine must rebuild its GL resources. onResume
	 * clears it.
	 */
	public static boolean recreateGl = false;

	/**
	 * A surface created after the first one comes with a new GL context, the old one being lost.
	 */
	private boolean surfaceCreated = false;

	public GlTTF2View(Context context) {
		super(context);
		setRenderer(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (recreateGl) {
			recreateGl = false;
			// onResume runs on the UI thread, so the engine call is queued for the GL thread.
			queueEvent(new Runnable() {
				public void run() {
					GameBridge.native_gl_resume();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Values are copied into finals now, because the MotionEvent may be recycled after
		// dispatch and before the GL thread runs the event.
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		queueEvent(new Runnable() {
			public void run() {
				GameBridge.native_on_touch(action, x, y);
			}
		});
		// Returning true consumes every touch, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (surfaceCreated)
			GameBridge.native_gl_resume();
		surfaceCreated = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GameBridge.native_gl_resize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// While enableGLRender is false, frames still arrive but the engine is not asked to draw.
		if (TapTheFrog2Activity.enableGLRender)
			GameBridge.native_gl_render();
	}
}
