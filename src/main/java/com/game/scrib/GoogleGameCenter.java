/*
 * Connects the game's named messages to Play Games services sign-in, achievements and leaderboards
 * through a GameHelper. handleMessage routes each message ID to a method. Achievement reports go
 * straight to the API. Leaderboard scores are first held in a ten-slot buffer and sent when
 * flushed or when the buffer fills. Sign-in is driven by the user: opening achievements or
 * leaderboards while signed out shows a dialog, and accepting it lets one failed automatic attempt
 * retry as a user-initiated sign-in.
 */
package com.game.scrib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

//
// ****************************************************************************
// * GoogleGameCenter
// ****************************************************************************
public class GoogleGameCenter implements IGameCenterController {

	private GameplayActivity mActivity = null;
	private UIController mUI = null;
	/**
	 * Built in create, and built again lazily by authenticateLocalPlayer and the dialog handlers
	 * if it is null; destroy does not clear it.
	 */
	private GameHelper mHelper = null;
	
	final static String ARCADE_LEADERBOARD_ID = "CgkI3vbetdYCEAIQAg";
	final static String OLLARS_LEADERBOARD_ID = "CgkI3vbetdYCEAIQAQ";
	
	/**
	 * Maps the game's achievement keys to service achievement IDs; a key with no entry passes null
	 * to the calls in reportAchievement.
	 */
	Map<String, String> mAchievements = new HashMap<String, String>();
	
	/**
	 * Passed to startActivityForResult so that onActivityResult can pick out these results and
	 * forward them to the helper.
	 */
	final static int REQUEST_ACHIEVEMENTS = 0;
	final static int REQUEST_LEADERBOARD = 1;
	
	private static final int MAX_BUFFERED_LEADERBOARD_DATA = 10;
	
	public class LeaderboardData
	{
		public String id = "";
		public int score = 0;
	}
	/**
	 * Slots before mCurrentBufferIndex hold pending scores; the remaining slots have an empty id.
	 */
	private LeaderboardData[] mLeaderboardBuffer = null;
	/**
	 * Index of the next free slot, from 0 up to MAX_BUFFERED_LEADERBOARD_DATA; reaching the
	 * maximum makes the next buffered score trigger a flush.
	 */
	private int mCurrentBufferIndex = 0;
	
	/**
	 * Set only when the user accepts the sign-in dialog, and cleared by the first failure after
	 * that, so the fallback retry happens at most once per acceptance.
	 */
	private boolean mShouldFallbackSignIn = false;
	
	
	public void GoogleGameCenter()
	{
		
	}
	
	@Override
	public void create(GameplayActivity activity, UIController ui)
	{
		mActivity = activity;
		mUI = ui;
		
		createHelper();
		
		// set up buffer leaderboard data
		if(mLeaderboardBuffer == null)
		{
			mLeaderboardBuffer = new LeaderboardData[MAX_BUFFERED_LEADERBOARD_DATA];
			for(int i=0; i < MAX_BUFFERED_LEADERBOARD_DATA; i++)
			{
				mLeaderboardBuffer[i] = new LeaderboardData();
			}
		}
		
		// Running create again overwrites these same keys with the same values, so the map stays
		// at these twenty-three entries.
		mAchievements.put("Scribblenauts3_Starites", "CgkIrLOj3rUGEAIQAg");
		mAchievements.put("Scribblenauts3_World_Map", "CgkIrLOj3rUGEAIQAQ");
		mAchievements.put("Scribblenauts3_8Starites", "CgkIrLOj3rUGEAIQAw");
		mAchievements.put("Scribblenauts3_12Starites", "CgkIrLOj3rUGEAIQBA");
		mAchievements.put("Scribblenauts3_16Starites", "CgkIrLOj3rUGEAIQBQ");
		mAchievements.put("Scribblenauts3_24Starites", "CgkIrLOj3rUGEAIQBg");
		mAchievements.put("Scribblenauts3_30Starites", "CgkIrLOj3rUGEAIQBw");
		mAchievements.put("Scribblenauts3_40Starites", "CgkIrLOj3rUGEAIQCA");
		mAchievements.put("Scribblenauts3_50Starites", "CgkIrLOj3rUGEAIQCQ");
		mAchievements.put("Scribblenauts3_60Starites", "CgkIrLOj3rUGEAIQCg");
		mAchievements.put("Scribblenauts3_106Starites", "CgkIrLOj3rUGEAIQCw");
		mAchievements.put("Scribblenauts3_Brothers", "CgkIrLOj3rUGEAIQFg");
		
		mAchievements.put("Scribblenauts3_ShardsLiving", "CgkIrLOj3rUGEAIQDA");
		mAchievements.put("Scribblenauts3_ShardsFood", "CgkIrLOj3rUGEAIQDQ");
		mAchievements.put("Scribblenauts3_ShardsVehicle", "CgkIrLOj3rUGEAIQDg");
		mAchievements.put("Scribblenauts3_ShardsWeapon", "CgkIrLOj3rUGEAIQDw");
		mAchievements.put("Scribblenauts3_ShardsMusic", "CgkIrLOj3rUGEAIQEA");
		mAchievements.put("Scribblenauts3_ShardsTech", "CgkIrLOj3rUGEAIQEg");
		mAchievements.put("Scribblenauts3_ShardsClothes", "CgkIrLOj3rUGEAIQEQ");
		mAchievements.put("Scribblenauts3_ShardsMisc", "CgkIrLOj3rUGEAIQEw");
		mAchievements.put("Scribblenauts3_ShardsAll", "CgkIrLOj3rUGEAIQFA");
		
		mAchievements.put("Scribblenauts3_Avatar", "CgkIrLOj3rUGEAIQFQ");
		mAchievements.put("Scribblenauts3_Suggestor", "CgkIrLOj3rUGEAIQFw");
	}
	
	private void createHelper()
	{
		// 1 = games client
		mHelper = new GameHelper(mActivity, 1);
        GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener()
        {
            @Override
            public void onSignInFailed()
            {
            	// The flag is cleared before retrying, so if the user-initiated attempt also fails
            	// it arrives here with the flag false and does not retry again.
            	if(mShouldFallbackSignIn)
            	{
            		mShouldFallbackSignIn = false;
            		mHelper.beginUserInitiatedSignIn();
            	}
            }
            
            @Override
            public void onSignInSucceeded()
            {
            }
        };

        mHelper.setup(listener);
	}
	
	@Override
	public void start()
	{
		ScribUtil.logw("ScribGameCenter", "onStart");
		mHelper.onStart(mActivity);
	}
	
	@Override
	public void resume()
	{
		ScribUtil.logw("ScribGameCenter", "onResume");
	}

	@Override
	public void pause()
	{
		ScribUtil.logw("ScribGameCenter", "onPause");
	}
	
	@Override
	public void stop()
	{
		ScribUtil.logw("ScribGameCenter", "onStop");
		mHelper.onStop();
	}
	
	@Override
	public void destroy()
	{
		// Only the activity and UI references are dropped; the helper and buffer stay, so a later
		// create on this instance reuses the buffer.
		mUI = null;
		mActivity = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 9001 and 9002 are the helper's sign-in and unused request codes
		if(requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARD || requestCode == 9001 || requestCode == 9002)
		{
			ScribUtil.logw("ScribGameCenter", "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
			mHelper.onActivityResult(requestCode, resultCode, data);
		}
		
		// 10001: reconnect required
		if(resultCode == 10001)
		{
			if(requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARD)
			{
				// Gives the helper the same onStop call it gets when the activity stops.
				stop();
			}
		}
	}
	
	@Override
	public void handleMessage(String messageID, Message msg)
	{
		ScribUtil.logw("ScribGameCenter", "handleMessage");
		
		if("initGameCenter" == messageID)
		{
			initGameCenter();
		}
		else if("authenticateLocalPlayer" == messageID)
		{
			authenticateLocalPlayer();
		}
		else if("showAchievements" == messageID)
		{
			showAchievements();
		}
		else if("showLeaderboards" == messageID)
		{
			showLeaderboards();
		}
		else if("reportAchievementProgress" == messageID)
		{
			// Arguments arrive in the message Bundle under these keys; a missing key gives null
			// for the string and 0 for the numbers.
			Bundle data = msg.getData();
			String id = data.getString("achievementID");
			float progress = data.getFloat("progress");
			int difference = data.getInt("difference");
			
			reportAchievement(id, progress, difference);
		}
		else if("reportLeaderboardScore" == messageID)
		{
			Bundle data = msg.getData();
			String id = data.getString("leaderboardID");
			int score = data.getInt("score");
			
			// Scores are only stored here; nothing is sent until a flushLeaderboardScores message
			// arrives or the buffer fills.
			bufferLeaderboardScore(id, score);
		}
		else if("resetAchievementProgress" == messageID)
		{
			resetAllAchievementProgress();
		}
		else if("flushLeaderboardScores" == messageID)
		{
			flushLeaderboardScores();
		}
	}
	
	@Override
	public void initGameCenter()
	{
	}
	
	@Override
	public void authenticateLocalPlayer()
	{
		if(mHelper == null)
		{
			createHelper();
		}
			
		// Works as a toggle: a signed-out player gets the sign-in dialog, and a signed-in player
		// gets the sign-out dialog.
		if(!mHelper.isSignedIn())
		{
			promptUserToSignIn();
		}
		else
		{
			promptUserToSignOut();
		}
	}
	
	private void onAuthenticationStatusChanged()
	{
	}

	@Override
	public void loadAchievements()
	{
	}
	
	@Override
	public void getAchievementForId(String id)
	{
	}
	
	@Override
	public void showAchievements()
	{
		if(mHelper != null && mHelper.isSignedIn())
		{
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
		}
		else
		{
			// While signed out the screen is not opened; the player only sees the sign-in dialog
			// and must ask for the screen again after signing in.
			authenticateLocalPlayer();
		}
	}
	
	@Override
	public void showLeaderboards()
	{
		if(mHelper != null && mHelper.isSignedIn())
		{
			// Opens the board for OLLARS_LEADERBOARD_ID directly rather than a list of all boards.
			mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), OLLARS_LEADERBOARD_ID), REQUEST_LEADERBOARD);
		}
		else
		{
			authenticateLocalPlayer();
		}
	}
	
	@Override
	public void reportAchievement(String id, float progress, int difference)
	{
		ScribUtil.logw("ScribGameCenter", "reporting achievement: " + id + " str: " + mAchievements.get(id) + " difference: " + difference);
		
		// Reports made while signed out are dropped, not queued.
		if (mHelper.isSignedIn())
		{
			// a negative difference unlocks the achievement outright
			if(difference < 0)
			{
				try{
					Games.Achievements.unlock(mHelper.getApiClient(), mAchievements.get(id));
				}
				catch(Exception e)
				{
					ScribUtil.loge("ScribGameCenter", "ERROR reporting achievement: " + id + " str: " + mAchievements.get(id) + " FAILED");
				}
			}
			else
			{
				try{
					// For this key no increment is sent at all, though a negative difference still
					// unlocks it in the branch above.
					if(!id.equals("ScribbleRemix_Money_Vault"))
					{
						// Sends difference as a step increase rather than an absolute value; for
						// example, a difference of 4 adds four steps to whatever count the service
						// already holds.
						Games.Achievements.increment(mHelper.getApiClient(), mAchievements.get(id), difference);
					}
				}
				catch(Exception e)
				{
					ScribUtil.loge("ScribGameCenter", "ERROR reporting achievement: " + id + " str: " + mAchievements.get(id) + " difference: " + difference + " FAILED");
				}
			}
		}
	}
	
	@Override
	public void reportLeaderboard(String id, int score)
	{
		// Scores are silently discarded when signed out or before a helper exists.
		if(mHelper != null && mHelper.isSignedIn())
		{
			try{
			Games.Leaderboards.submitScore(mHelper.getApiClient(), id, score);
			}
			catch(Exception e)
			{
				ScribUtil.loge("ScribGameCenter", "ERROR reportLeaderboard: " + id + " score: " + score + " FAILED");
			}
		}
	}
	
	@Override
	public void resetAllAchievementProgress()
	{
	}
	
	private void bufferLeaderboardScore(String id, int score)
	{
		ScribUtil.logw("ScribGameCenter", "Buffering leaderboard score number: " + mCurrentBufferIndex);
		if(mCurrentBufferIndex < MAX_BUFFERED_LEADERBOARD_DATA)
		{
			mLeaderboardBuffer[mCurrentBufferIndex].id = id;
			mLeaderboardBuffer[mCurrentBufferIndex].score = score;
			mCurrentBufferIndex++;
		}
		else
		{
			// For example, with ten scores pending, the eleventh call flushes slots 0 to 9 and
			// resets the index to 0; the recursive call then stores the new score in slot 0. The
			// recursion goes only one level deep because the flush always empties the buffer.
			flushLeaderboardScores();
			bufferLeaderboardScore(id, score);
		}
	}
	
	@Override
	public void flushLeaderboardScores()
	{
		ScribUtil.logw("ScribGameCenter", "Flushing leaderboard scores");
		for(int i=0; i < MAX_BUFFERED_LEADERBOARD_DATA; i++)
		{
			// Empty ids mark unused slots, so only filled slots are reported. Each slot is cleared
			// whether or not it was sent, so scores flushed while signed out are lost.
			if(mLeaderboardBuffer[i].id != null && mLeaderboardBuffer[i].id.length() > 0)
				reportLeaderboard(mLeaderboardBuffer[i].id, mLeaderboardBuffer[i].score);
			mLeaderboardBuffer[i].id = "";
			mLeaderboardBuffer[i].score = 0;
		}
		
		mCurrentBufferIndex = 0;
	}
	
	private void promptUserToSignIn()
	{
		String title = "Sign Into Google Game Services";
		String message = "Would you like to sign into Google Game services?";
		String yes = "OK";
		String no = "Cancel";
		
		mActivity.promptUser("", title, message, yes, no,
				// setting click listener for positive button
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(mHelper == null)
							createHelper();
						
						// Arms the fallback so that if the connection started by onStart fails,
						// the listener retries once as a user-initiated sign-in.
						mShouldFallbackSignIn = true;
						// Undoes any cancel recorded by the negative button before the helper is
						// restarted.
						mHelper.clearSignInDidCancel();
						mHelper.onStart(mActivity);

					}
				},
				//setting click listener for negative button
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Records the refusal and signs out; the player can reach this dialog
						// again through authenticateLocalPlayer.
						mHelper.setSignInDidCancel();
						mHelper.signOut();
					}
				}
				);
	}
	
	private void promptUserToSignOut()
	{
		String title = "Sign Out Of Google Game Services";
		String message = "Would you like to sign out of Google Game services?";
		String yes = "OK";
		String no = "Cancel";
		
		mActivity.promptUser("", title, message, yes, no,
				// setting click listener for positive button
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(mHelper == null)
							createHelper();
							
						mHelper.signOut();
					}
				},
				//setting click listener for negative button
				new DialogInterface.OnClickListener() {
					// Cancel leaves the signed-in state unchanged.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}
				);
	}
}
