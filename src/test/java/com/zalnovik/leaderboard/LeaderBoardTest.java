/*
 * Tests LeaderBoard's store directly with Robolectric: boards, scores by board in either order,
 * the upload queue, achievements, trimming to the best scores, lookup by position, and reset.
 * Tests fill it through the scores helper and read results back as space-joined column values.
 */
package com.zalnovik.leaderboard;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {

	private final LeaderBoard mBoard = new LeaderBoard(RuntimeEnvironment.getApplication());

	/** One column of every row, joined by spaces. */
	private static String column(Cursor c, String name) {
		String s = "";
		// Starting before the first row, moveToNext visits each row once, and the cursor is closed
		// afterwards.
		while (c.moveToNext())
			s += (s.isEmpty() ? "" : " ") + c.getString(c.getColumnIndexOrThrow(name));
		c.close();
		return s;
	}

	private void scores(int board, long... scores) {
		// Each player is named after their score and given level "1".
		for (long s : scores)
			mBoard.addScore("p" + s, s, board, "1");
	}

	@Test
	public void boardsAreAddedAndListed() {
		mBoard.addBoard("Blitz");
		mBoard.addBoard("Time");
		assertEquals("Blitz Time", column(mBoard.fetchBoards(), "name"));
	}

	@Test
	public void scoresByBoardInBothOrders() {
		scores(1, 20, 50, 10);
		scores(2, 99);
		// true lists the highest score first and false the lowest first; board 2's score never
		// shows up in board 1's list.
		assertEquals("50 20 10", column(mBoard.fetchScoresByBoard(1, true), "score"));
		assertEquals("10 20 50", column(mBoard.fetchScoresByBoard(1, false), "score"));
	}

	@Test
	public void newScoresWaitForUploadOldestFirst() {
		long first = mBoard.addScore("Ann", 5, 1, "1");
		// The second score is added a second later, so oldest-first order can be checked.
		SystemClock.sleep(1000);
		mBoard.addScore("Bob", 9, 2, "1");
		assertEquals("Ann Bob", column(mBoard.fetchScoresToUpload(), "name"));
		// addScore returns the row id, and scoreUploaded takes that id to drop the score from the
		// upload list.
		mBoard.scoreUploaded(first);
		assertEquals("Bob", column(mBoard.fetchScoresToUpload(), "name"));
	}

	@Test
	public void achievementsAreAddedImprovedAndListed() {
		long id = mBoard.addAchievement("Jeweller", "Clear 100 jewels", 100);
		mBoard.addAchievement("Blitzer", "Play blitz", 1);
		mBoard.improveAchievement(id, 100, true);
		Cursor c = mBoard.fetchAchievements();
		c.moveToFirst();
		assertEquals("Jeweller Clear 100 jewels 1 100 100", c.getString(1) + " " + c.getString(2) + " "
				+ c.getInt(3) + " " + c.getLong(4) + " " + c.getLong(5));
		assertEquals(2, c.getCount());
	}

	@Test
	public void keepTopKeepsTheBest() {
		scores(1, 30, 10, 40, 20);
		scores(2, 5, 6);
		scores(3, 7);
		// keepTop(n, board) keeps the n highest scores of that board only, and n = 0 empties it.
		mBoard.keepTop(2, 1);
		assertEquals("40 30", column(mBoard.fetchScoresByBoard(1, true), "score"));
		mBoard.keepTop(2, 2);
		assertEquals("6 5", column(mBoard.fetchScoresByBoard(2, true), "score"));
		mBoard.keepTop(0, 3);
		assertEquals("", column(mBoard.fetchScoresByBoard(3, true), "score"));
	}

	@Test
	public void scoreByPositionAndLast() {
		scores(1, 30, 10, 40);
		// getScore counts positions from the highest score, giving 40 and then 30, while
		// getLastScore gives the lowest, 10.
		assertEquals(40, mBoard.getScore(1, 0));
		assertEquals(30, mBoard.getScore(1, 1));
		assertEquals(10, mBoard.getLastScore(1));
	}

	@Test
	public void resetClearsOneBoard() {
		scores(1, 30);
		scores(2, 40);
		mBoard.resetBoard(1);
		assertEquals("", column(mBoard.fetchScoresByBoard(1, true), "score"));
		assertEquals("40", column(mBoard.fetchScoresByBoard(2, true), "score"));
	}
}
