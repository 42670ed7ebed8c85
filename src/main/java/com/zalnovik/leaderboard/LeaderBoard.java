/*
 * Exposes boards, scores and achievements by forwarding each call unchanged to a Db that the
 * constructor opens. Returned cursors come straight from Db's queries, and the caller must close
 * them.
 */
package com.zalnovik.leaderboard;

import android.content.Context;
import android.database.Cursor;

public class LeaderBoard {
	
	private Db mDb;

	/**
	 * Opening here means every later call assumes a live writable database.
	 */
	public LeaderBoard(Context context){
    	mDb = new Db(context);
    	mDb.open();
	}
	
	public long addBoard(String name) {
		return mDb.addBoard(name);
	}
	
	public long addScore(String name, long score, long board_id,String more_info) {
		return mDb.addScore(name, score, board_id, more_info);
	}
	
	public long addAchievement(String name,String description, long goal) {
		return mDb.addAchievement(name, description, goal);
	}
	
	public void improveAchievement(long id, long current, boolean status) {
		mDb.improveAchievement(id, current, status);
	}

	
	public void scoreUploaded(long id) {
		mDb.scoreUploaded(id);
		
	}

	public Cursor fetchScoresToUpload() {
		return mDb.fetchScoresToUpload();
	}
	
    public Cursor fetchBoards() {
        return mDb.fetchBoards();
    }
    
    public Cursor fetchScoresByBoard(long b_id, boolean desc) {
        return mDb.fetchScoresByBoard(b_id, desc);
    }

	public Cursor fetchAchievements() {
       return mDb.fetchAchievements();
    }

	/**
	 * Scores are ranked highest first, so only the keep_best_scores largest survive.
	 */
	public void keepTop(int keep_best_scores, int board_id) {
		mDb.keepTop(keep_best_scores, board_id);
		
	}
	
	/**
	 * Position is zero-based in descending score order, so 0 gives the top score.
	 */
	public long getScore(int board_id, int position) {
		return mDb.getScore(board_id, position);
	}
	
	/**
	 * Descending order makes the last row the lowest score.
	 */
	public long getLastScore(int board_id) {
		return mDb.getLastScore(board_id);
	}
	
	public void resetBoard(int board_id) {
		mDb.resetBoard(board_id);
	}

}
