/*
 * Checks the game screen against the recorded engine calls: renderer init and frames, touches and
 * keys queued to the GL thread, focus changes, the soft keyboard field and the dialog queue.
 * Dialogs from promptUser or UIController wait their turn and show one at a time, and rendering is
 * paused while one is up. Tests that cross to the GL thread wait for a known engine call with
 * awaitCall, because idling the main looper does not run that thread.
 */
package com.game.scrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.game.host.Engine;
import com.wb.goog.scribblenauts3.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameScreenTest extends GameTest {

	/**
	 * The surface view is the first child of the game layout.
	 */
	private ScribGLSurfaceView glView() {
		return (ScribGLSurfaceView) ((ViewGroup) activity.findViewById(R.id.gameLayout)).getChildAt(0);
	}

	/**
	 * The record is cleared first so that this frame's calls can be compared on their own.
	 */
	private void drawFrame() {
		Engine.clear();
		glView().mRenderer.onDrawFrame(null);
	}

	@Test
	public void surfaceChangeResizesThenInitsAndEachFrameRendersWithThePausedFlag() {
		Engine.clear();
		// The resize is recorded before init, and only the start of the init call is checked.
		glView().mRenderer.onSurfaceChanged(null, 800, 480);
		List<String> calls = Engine.calls();
		assertEquals("nativeResize(800, 480)", calls.get(0));
		assertTrue(calls.get(1).startsWith("nativeInit(" + activity.getMainPath() + ", " + activity.getPatchPath() + ", assets, 0)"));

		drawFrame();
		assertEquals(Arrays.asList("nativeRender(false)"), Engine.calls());
		// The pause flag set on the activity reaches the next render call as its argument.
		activity.pauseRendering(true);
		drawFrame();
		assertEquals(Arrays.asList("nativeRender(true)"), Engine.calls());
		activity.pauseRendering(false);
		drawFrame();
		assertEquals(Arrays.asList("nativeRender(false)"), Engine.calls());
	}

	/**
	 * Builds a MotionEvent with one pointer per point, each pointer's id equal to its index; the
	 * action may carry a pointer index in its upper bits.
	 */
	private static MotionEvent touch(int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void everyPointersDownMoveAndUpReachTheEngineOnTheGlThread() throws Exception {
		float[] a = { 10, 20 };
		float[] b = { 30, 40 };
		// Shifting 1 into the pointer-index bits marks pointer 1 as the one a POINTER_DOWN or
		// POINTER_UP concerns.
		int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		Engine.clear();
		// The sequence is a down, b down, a move of both, b up, then a up: the move yields one
		// call per pointer, and each down or up yields one call.
		glView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, a));
		glView().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, a, b));
		glView().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, a, b));
		glView().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | secondPointer, a, b));
		glView().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, a));

		// The last up is awaited because the calls are queued to the GL thread; once it is
		// recorded, the earlier ones are too, since queued events run in order.
		awaitCall("nativeTouchUp(0, 10.0, 20.0)");
		assertEquals(Arrays.asList("nativeTouchDown(0, 10.0, 20.0)", "nativeTouchDown(1, 30.0, 40.0)",
				"nativeTouchMove(0, 10.0, 20.0)", "nativeTouchMove(1, 30.0, 40.0)",
				"nativeTouchUp(1, 30.0, 40.0)", "nativeTouchUp(0, 10.0, 20.0)"), Engine.calls());
		// The thread name shows the touch ran through queueEvent rather than on the main thread.
		assertTrue(Engine.threadOf("nativeTouchDown(1, 30.0, 40.0)").startsWith("GLThread"));
	}

	@Test
	public void backReachesTheEngineOnTheGlThreadVolumeStaysWithTheSystemOtherKeysAreConsumed() throws Exception {
		// The back key is handled on its up event, which returns true, and its engine call then
		// arrives on the GL thread.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		awaitCall("nativeOnBackPressed()");
		assertTrue(Engine.threadOf("nativeOnBackPressed()").startsWith("GLThread"));

		// Volume keys return false so the system still changes the volume, while any other key,
		// here A, is consumed on both down and up.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void losingFocusMutesAndSavesRegainingItRestoresSound() {
		Engine.clear();
		// Losing focus mutes and then saves, in that order, while regaining it only restores
		// sound.
		controller.windowFocusChanged(false);
		assertEquals(Arrays.asList("nativeMuteSound()", "nativeSaveSandbox()"), Engine.calls());
		Engine.clear();
		controller.windowFocusChanged(true);
		assertEquals(Arrays.asList("nativeRestoreSound()"), Engine.calls());
	}

	@Test
	public void keyboardShowsSetsHidesAndRestoresItsText() {
		// The input controller is a static field of the activity, so it is read by reflection.
		InputController input = ReflectionHelpers.getStaticField(GameplayActivity.class, "input");
		EditText field = (EditText) activity.findViewById(R.id.ShowKeyboardEditText);
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field stays gone until the keyboard is shown.
		assertEquals(View.GONE, field.getVisibility());

		input.showKeyboard(false);
		idle();
		assertEquals(View.VISIBLE, field.getVisibility());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		// The field keeps the newline and puts the cursor at its end, 9 characters in, while
		// reading the text back drops newlines, giving twolines.
		input.setKeyboardText("two\nlines");
		idle();
		assertEquals("two\nlines", field.getText().toString());
		assertEquals(9, field.getSelectionStart());
		assertEquals("twolines", input.getKeyboardText());

		input.hideKeyboard();
		idle();
		assertEquals(View.GONE, field.getVisibility());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		// Showing with true keeps the last text, but hiding and then showing with false clears it.
		input.showKeyboard(true);
		idle();
		assertEquals("twolines", field.getText().toString());
		input.hideKeyboard();
		input.showKeyboard(false);
		idle();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void dialogsShowOneAtATimeEachWithItsOwnListenersAndPauseRenderingWhileUp() {
		final List<String> heard = new ArrayList<String>();
		// Three prompts are queued at once: the second built from numeric ids, with its title
		// rendered as text 29220/8, and the third with an empty no text and no negative listener.
		activity.promptUser("", "First", "one", "Yes", "No", listener(heard, "yes 1"), listener(heard, "no 1"));
		activity.promptUser("", 29220, (short) 8, (short) 9, (short) 11, (short) 10, listener(heard, "yes 2"), listener(heard, "no 2"));
		activity.promptUser("", "Note", "three", "OK", "", listener(heard, "yes 3"), null);
		AlertDialog first = alert();
		assertEquals("First", titleOf(first));
		// While the first dialog is up, the frame renders with the paused flag set.
		drawFrame();
		assertEquals(Arrays.asList("nativeRender(true)"), Engine.calls());

		// A press runs only that dialog's listener and brings up the next, so exactly one is
		// showing at a time.
		press(first, DialogInterface.BUTTON_POSITIVE);
		AlertDialog second = alert();
		assertEquals("text 29220/8", titleOf(second));
		assertEquals(1, showing());
		drawFrame();
		assertEquals(Arrays.asList("nativeRender(true)"), Engine.calls());
		press(second, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Note", titleOf(alert()));
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("yes 1", "no 2", "yes 3"), heard);
		assertEquals(0, showing());
		// With the queue empty, the frame renders unpaused again.
		drawFrame();
		assertEquals(Arrays.asList("nativeRender(false)"), Engine.calls());
	}

	@Test
	public void aDialogUpAtAPauseIsDismissedAndShowsOnceAgainAfterEachResume() {
		controller.pause().resume();
		final List<String> heard = new ArrayList<String>();
		activity.promptUser("", "Save?", "one", "Yes", "No", listener(heard, "yes"), null);
		// This runs twice: stopping dismisses the dialog, and resuming shows it again as the only
		// one up, with the same title.
		for (int pauses = 0; pauses < 2; pauses++) {
			AlertDialog shown = alert();
			controller.pause().stop();
			idle();
			assertFalse(shown.isShowing());
			controller.start().resume();
			assertEquals(1, showing());
			assertEquals("Save?", titleOf(alert()));
		}
		// One press answers it once, however often it was reshown.
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("yes"), heard);
		assertEquals(0, showing());
	}

	@Test
	public void anEmptyNoGivesOneButtonAndANegativeNoIdGivesNoNegativeText() {
		// An empty no text leaves the negative button hidden, even with null listeners.
		activity.promptUser("", "Title", "Body", "OK", "", null, null);
		assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		press(alert(), DialogInterface.BUTTON_POSITIVE);

		// With the id form, -1 as the no id hides the negative button, and yes id 11 labels the
		// positive one.
		activity.promptUser("", 29220, (short) 8, (short) 9, (short) 11, (short) -1, null, null);
		assertEquals("text 29220/8", titleOf(alert()));
		assertEquals("text 29220/11", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void cancellingADialogRunsItsCancelListenerAndShowsTheNext() {
		final List<String> heard = new ArrayList<String>();
		UIController ui = ReflectionHelpers.getStaticField(GameplayActivity.class, "ui");
		// The cancel listener is the last argument of this showDialog overload.
		ui.showDialog("", "First", "one", "Yes", "No", null, null, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) { heard.add("cancel"); }
		});
		ui.showDialog("", "Second", "two", "Yes", "No", null, null);
		// Cancelling instead of pressing still runs the listener and moves the queue on to the
		// second dialog.
		alert().cancel();
		idle();
		assertEquals(Arrays.asList("cancel"), heard);
		assertEquals("Second", titleOf(alert()));
	}

	/**
	 * Counts only the dialogs still showing, because dismissed ones stay in the shadow's list of
	 * shown dialogs.
	 */
	private static long showing() {
		return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
	}

	/**
	 * Adds the given name when clicked, so the test can check which listeners ran and in what
	 * order.
	 */
	private static DialogInterface.OnClickListener listener(final List<String> heard, final String name) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { heard.add(name); }
		};
	}
}
