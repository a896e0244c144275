/*
 * Drives the game-services bridge through the activity's jni entry points and messageUI messages,
 * then checks what reaches the recorded Games calls. Signing in goes through a prompt whose
 * positive button accepts, and the same entry point offers sign-out once signed in. Achievements
 * and scores are sent only while signed in, and scores wait in slots until an eleventh report or a
 * flush.
 */
package com.game.scrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameCenterTest extends GameTest {

	private static final String SIGN_IN = "Sign Into Google Game Services";

	/**
	 * Each test starts signed out, so authenticating shows the sign-in prompt.
	 */
	private void signIn() {
		GameplayActivity.jni_authenticateLocalPlayer();
		idle();
		assertEquals(SIGN_IN, titleOf(alert()));
		press(alert(), DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * The string id goes in obj and any arguments go in the data bundle; idle then runs whatever
	 * the message posted.
	 */
	private void message(String id, Bundle data) {
		Message m = new Message();
		m.obj = id;
		m.setData(data);
		activity.messageUI(m);
		idle();
	}

	/** The achievements screen's request, or null when the sign-in prompt came instead. */
	private ShadowActivity.IntentForResult showAchievements() {
		GameplayActivity.jni_showAchievements();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// When no request was started, the sign-in prompt came up instead, and it is declined so
		// the test goes on signed out.
		if (started == null) {
			assertEquals(SIGN_IN, titleOf(alert()));
			press(alert(), DialogInterface.BUTTON_NEGATIVE);
		}
		return started;
	}

	@Test
	public void authenticateSignsInThroughTheFallbackAndSignsOutWhenSignedIn() {
		signIn();
		ShadowActivity.IntentForResult screen = showAchievements();
		// Request code 0 belongs to the achievements screen, while the leaderboards test expects
		// 1.
		assertEquals(0, screen.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());

		// Authenticating again while signed in offers sign-out, and accepting it makes the next
		// achievements call prompt again.
		GameplayActivity.jni_authenticateLocalPlayer();
		idle();
		assertEquals("Sign Out Of Google Game Services", titleOf(alert()));
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertNull(showAchievements());
	}

	@Test
	public void aSignInIsRememberedAtTheNextStartUntilReconnectIsRequiredAndTheUserCancels() throws Exception {
		signIn();
		// After the relaunch, the achievements screen opens with no prompt.
		relaunch();
		assertEquals(0, showAchievements().requestCode);
		// A result of 10001 for request 0 drops the session: authenticate prompts again, and
		// declining there leaves the next start signed out.
		activity.onActivityResult(0, 10001, null);
		GameplayActivity.jni_authenticateLocalPlayer();
		idle();
		assertEquals(SIGN_IN, titleOf(alert()));
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		relaunch();
		assertNull(showAchievements());
	}

	@Test
	public void theSignInScreensAnswerReachesTheHelper() {
		// A successful result for request 9001 signs the helper in by itself, with no prompt
		// pressed.
		activity.onActivityResult(9001, Activity.RESULT_OK, null);
		assertEquals(0, showAchievements().requestCode);
	}

	@Test
	public void showLeaderboardsOpensTheOllarsBoardWhenSignedIn() {
		// While signed out, the leaderboards message only prompts, and declining it starts
		// nothing.
		message("showLeaderboards", null);
		assertEquals(SIGN_IN, titleOf(alert()));
		press(alert(), DialogInterface.BUTTON_NEGATIVE);

		signIn();
		message("showLeaderboards", null);
		ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
		// Once signed in, it opens request 1 for the one board id the game passes.
		assertEquals(1, board.requestCode);
		assertEquals("CgkI3vbetdYCEAIQAQ", board.intent.getStringExtra("leaderboardId"));
	}

	@Test
	public void achievementsUnlockOrIncrementOnlyWhenSignedIn() {
		// A report made while signed out is dropped, not queued, so it is still absent after the
		// later sign-in.
		GameplayActivity.jni_reportAchievementProgress("Scribblenauts3_Avatar", 100, -1);
		idle();
		assertEquals(Arrays.asList(), Games.sent);

		signIn();
		// Here the 100-percent report with -1 is sent as an unlock, the 50-percent report with 3
		// as an increment of 3, and the third report sends nothing.
		GameplayActivity.jni_reportAchievementProgress("Scribblenauts3_Avatar", 100, -1);
		GameplayActivity.jni_reportAchievementProgress("Scribblenauts3_Starites", 50, 3);
		GameplayActivity.jni_reportAchievementProgress("ScribbleRemix_Money_Vault", 50, 2);
		idle();
		assertEquals(Arrays.asList("unlock CgkIrLOj3rUGEAIQFQ", "increment CgkIrLOj3rUGEAIQAg 3"), Games.sent);
	}

	/**
	 * Packs a board id and a score under the bundle keys that the reportLeaderboardScore message
	 * carries.
	 */
	private void reportScore(String board, int score) {
		Bundle data = new Bundle();
		data.putString("leaderboardID", board);
		data.putInt("score", score);
		message("reportLeaderboardScore", data);
	}

	@Test
	public void scoresWaitInTenSlotsAndTheEleventhFlushesThem() {
		signIn();
		List<String> expected = new ArrayList<String>();
		// Ten reports fill the slots, and none of them is sent yet.
		for (int score = 1; score <= 10; score++) {
			reportScore("board", score);
			expected.add("submitScore board " + score);
		}
		assertEquals(Arrays.asList(), Games.sent);
		// The eleventh report sends the ten queued scores in order and takes a slot itself; the
		// flush then sends it.
		reportScore("board", 11);
		assertEquals(expected, Games.sent);
		message("flushLeaderboardScores", null);
		expected.add("submitScore board 11");
		assertEquals(expected, Games.sent);
	}

	@Test
	public void aFlushWhileSignedOutEmptiesTheSlots() {
		// A flush while signed out empties the slots, so a flush after signing in has nothing to
		// send.
		reportScore("board", 5);
		message("flushLeaderboardScores", null);
		signIn();
		message("flushLeaderboardScores", null);
		assertEquals(Arrays.asList(), Games.sent);
	}
}
