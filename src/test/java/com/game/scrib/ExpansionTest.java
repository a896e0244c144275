/*
 * Checks the expansion files in two ways: the renderer hands the main and patch file paths under
 * the shared obb directory to the engine's init, and the alarm receiver starts a service only
 * while the main file is absent.
 */
package com.game.scrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.game.host.Engine;
import com.wb.goog.scribblenauts3.R;

import org.junit.Test;

import java.io.File;

public class ExpansionTest extends GameTest {

	/**
	 * The expected paths are built from this directory: external storage, then Android/obb, then
	 * the package name.
	 */
	private File obbDir() {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
	}

	@Test
	public void theEngineGetsTheMainAndPatchExpansionPaths() {
		String pkg = activity.getPackageName();
		ScribGLSurfaceView view = (ScribGLSurfaceView) ((ViewGroup) activity.findViewById(R.id.gameLayout)).getChildAt(0);
		Engine.clear();
		// A surface change triggers init, and its call is the second one recorded, after the
		// resize.
		view.mRenderer.onSurfaceChanged(null, 640, 360);
		assertEquals("nativeInit(" + obbDir() + "/main.38." + pkg + ".obb, " + obbDir() + "/patch.38." + pkg + ".obb, assets, 0)",
				Engine.calls().get(1));
	}

	@Test
	public void theAlarmStartsTheDownloadServiceOnlyWhileTheMainFileIsMissing() throws Exception {
		// The started-services list is cleared first, so the check below sees only what this
		// receive starts.
		shadowOf(activity.getApplication()).clearStartedServices();
		new GPlayAlarmReceiver().onReceive(activity, new Intent());
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(GPlayAlarmReceiver.class.getName(), started.getComponent().getClassName());

		// Once a main file exists under the same name the init was given, the next receive starts
		// nothing.
		obbDir().mkdirs();
		assertTrue(new File(obbDir(), "main.38." + activity.getPackageName() + ".obb").createNewFile());
		new GPlayAlarmReceiver().onReceive(activity, new Intent());
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}
}
