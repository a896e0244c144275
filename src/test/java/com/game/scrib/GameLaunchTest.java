/*
 * Checks what creating the activity leaves behind: the GL surface and a hidden keyboard field in
 * the layout, the static activity and controller references, and the storage path handed to the
 * engine first. Also checks that waiting for external storage ends once it is mounted read-only.
 */
package com.game.scrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.ViewGroup;

import com.game.host.Engine;
import com.wb.goog.scribblenauts3.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class GameLaunchTest extends GameTest {

	@Test
	public void createSetsUpTheScreenTheControllersAndTheStoragePath() {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.gameLayout);
		assertTrue(layout.getChildAt(0) instanceof ScribGLSurfaceView);
		assertTrue(layout.getChildAt(0).isShown());
		assertNotNull(activity.findViewById(R.id.ShowKeyboardEditText));

		assertSame(activity, GameplayActivity.app);
		assertNotNull(GameplayActivity.mHandler);
		assertSame(activity, StoreController.s_this.m_activity);
		assertNotNull(WBIDController.sInstance);

		// The storage path is the very first engine call, under the app's files directory.
		assertEquals("setFileStoragePath(" + activity.getFilesDir() + "/Android/obb)", Engine.calls().get(0));
	}

	@Test
	public void storageMountedReadOnlyEndsTheWaitForIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		// The wait runs on a daemon thread so that one which never ends cannot hold up the run;
		// the join allows five seconds.
		Thread wait = new Thread(activity::waitForExternalStorageMounted);
		wait.setDaemon(true);
		wait.start();
		wait.join(5000);
		assertFalse(wait.isAlive());
	}
}
