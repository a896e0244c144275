/*
 * Declares the lifecycle, message-dispatch, achievement, leaderboard and activity-result calls a
 * game-services controller must provide, in the same create/start/resume/pause/stop/destroy
 * sequence the other controllers use.
 */
package com.game.scrib;

import android.content.Intent;
import android.os.Message;

public interface IGameCenterController
{	
	void create(GameplayActivity activity, UIController ui);
	void start();
	void resume();
	void pause();
	void stop();
	void destroy();
	
	void handleMessage(String messageID, Message message);
	
	void getAchievementForId(String achieveID);
	
	void reportAchievement(String achieveID, float percentAchieved, int index);
	
	void reportLeaderboard(String boardID, int score);
	void flushLeaderboardScores();
	void resetAllAchievementProgress();
	
	void showLeaderboards();
	void showAchievements();
	
	void authenticateLocalPlayer();
	
	void initGameCenter();
	void loadAchievements();
	
	/**
	 * Receives results forwarded from the hosting activity.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
