/*
 * Bridges an Android GLSurfaceView to native rendering code: onSurfaceChanged passes the new size
 * and the stored load paths, asset manager and fastLoad flag to native code, and onDrawFrame asks
 * native code to draw each frame. pause, resume and toggleUI only flip fields, and pause/resume
 * reach native code as the flag passed to nativeRender. Two static flags outlive the activity
 * object. When a surface is created a second time in the same process, the renderer does not try
 * to rebuild native state. Instead it schedules a relaunch of the activity and ends the process.
 */
package com.game.scrib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ScribRenderer implements GLSurfaceView.Renderer {
	
	private static boolean m_contextHadAlreadyBeenCreated = false; // static as it needs to persist across destruction/recreation of activities
	/**
	 * Set only when a second surface creation is seen; from then on onDrawFrame skips native
	 * rendering until the process exits.
	 */
	private static boolean m_wasContextRecreated = false;

	// constructor params
	private static AssetManager m_assetMgr;
	private String 				m_mainPath = "";
	private String 				m_patchPath = "";
	private int					m_fastLoad = 0;
	private GameplayActivity    m_gameplayActivity;
	
	private int					m_width = 0;
	private int					m_height = 0;
	/**
	 * True after the first onSurfaceCreated, which is before nativeInit has run, since that call
	 * happens in onSurfaceChanged.
	 */
	private boolean				m_initialized = false;
	private boolean 			m_paused = false;
	private boolean				m_toggleUI = false;
	
	
	static long frameStart = System.currentTimeMillis();
	static long frameEnd = 0;
	
	public ScribRenderer(String mainPath, String patchPath, AssetManager assetMgr, int fastLoad, GameplayActivity activity) {
		m_mainPath = mainPath;
		m_patchPath = patchPath;
		m_assetMgr = assetMgr;
		m_fastLoad = fastLoad;
        m_gameplayActivity = activity;
	}
	
	public void pause() {
		m_paused = true;
	}
	
	public void resume() {
		m_paused = false;
	}
	
	public void toggleUI() {
		m_toggleUI = !m_toggleUI;
	}
		
	public boolean isInitialized() {
		return m_initialized;
	}

	/**
	 * The first call records that a GL context now exists. Any later call in the same process
	 * takes the restart path and never reaches the assignments below.
	 */
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        if (m_contextHadAlreadyBeenCreated) {
            m_wasContextRecreated = true;

            // force restart game here
            Intent restartIntent = new Intent(m_gameplayActivity.getApplicationContext(), m_gameplayActivity.getClass());
            restartIntent.putExtra("fastLoad", 1);
            // FLAG_CANCEL_CURRENT with the fixed request code replaces any earlier pending
            // relaunch, so repeated restarts do not stack.
            PendingIntent pendingIntent = PendingIntent.getActivity(m_gameplayActivity.getApplicationContext(), 123456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) m_gameplayActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Relaunches the activity's own class about 100 ms after this process exits, with fastLoad set
            // to 1. It must be scheduled before System.exit below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            System.exit(0);
        }
		m_contextHadAlreadyBeenCreated = true;
		m_initialized = true;
	}

	public void onSurfaceChanged(GL10 unused, int w, int h) {
		m_width = w;
		m_height = h;

		nativeResize(w, h);
		// Runs on every size change, not only the first, and always after nativeResize has
		// received the new width and height.
		nativeInit(m_mainPath, m_patchPath, m_assetMgr, m_fastLoad);
	}

	public void onDrawFrame(GL10 unused) {

        if (m_wasContextRecreated) {
			return;
		}
			
		// Native rendering is called every frame either way; while paused it receives true instead
		// of false.
		if (!m_paused) {
			nativeRender(false);
		} else {
			nativeRender(true);
		}
	}
	
    static void log(String s)
    {
        Log.v("ScribDisplay", s);
    }
	
	/* native functions */
    private static native void nativeInit(String mainPath, String patchPath, AssetManager assetMgr, int fastLoad);
    private static native void nativeRender(boolean paused);
    private static native void nativeResize(int w, int h);
  
}
