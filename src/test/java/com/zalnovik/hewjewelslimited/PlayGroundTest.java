/*
 * Plays PlayGround levels through Campaign with Robolectric. A level opens from a click on its
 * Campaign row, the dealt board is overwritten with a known pattern, and moves are made by taps.
 * The result intent is then handed back to Campaign so its dialog can be checked. Timed games move
 * the main looper's clock forward rather than waiting, and gravity, runs and falling are checked
 * directly on mBoard using the static neighbour and opposite helpers.
 */
package com.zalnovik.hewjewelslimited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Random;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import com.zalnovik.leaderboard.LeaderBoard;

@RunWith(RobolectricTestRunner.class)
public class PlayGroundTest {

	private Campaign mCampaign;
	private Intent mStarted;

	/** Opens a level from Campaign's list, as a tap on its row does. */
	private PlayGround open(int mode, int row) {
		// The Campaign and the intent it started are kept, because result needs both to hand the
		// outcome back. setup takes PlayGround through onCreate, so deal has run before a test
		// lays its own board.
		mCampaign = StartScreenTest.campaign(mode);
		mCampaign.getListView().performItemClick(null, row, row);
		mStarted = shadowOf(mCampaign).getNextStartedActivity();
		return Robolectric.buildActivity(PlayGround.class, mStarted).setup().get();
	}

	/** Hands PlayGround's result back to Campaign and returns its result dialog. */
	private Dialog result(PlayGround pg, int reason) {
		// end calls finish, so a game that has ended shows up here as isFinishing.
		assertTrue(pg.isFinishing());
		Intent data = shadowOf(pg).getResultIntent();
		assertEquals(reason, data.getIntExtra("out_reason", 0));
		// Campaign gets the result as if its started activity had returned, and the dialog it
		// opens is the latest one.
		shadowOf(mCampaign).receiveResult(mStarted, shadowOf(pg).getResultCode(), data);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * A board with no move: along every line, jewels of a kind stand three cells apart or more.
	 */
	static int pattern(int i) {
		// Shifting row up by half the column, rounded down, turns each hex axis into a straight
		// line. The kind then steps by 3 down a column, by 1 toward 4 o'clock and by 5 toward 2
		// o'clock, so two cells within two steps of each other on a line never match. Adding 21
		// keeps the sum positive, since row never falls below -3.
		int column = i / 7, row = i % 7 - (column - column % 2) / 2;
		return (column + 3 * row + 21) % 7;
	}

	private static void lay(PlayGround pg) {
		for (int i = 0; i < 49; i++)
			pg.mBoard[i] = pg.mLocked[i] ? PlayGround.EMPTY : pattern(i);
	}

	/** The pattern with one move: swapping the third and fourth cells of the first column lines up three 5s at its top. */
	private static void layMove(PlayGround pg) {
		lay(pg);
		// Column 0 starts 0, 3, 6, 2 in the pattern. Setting cells 0, 1 and 3 to 5 and cell 2 to 2
		// means swapping cells 2 and 3 leaves 5, 5, 5 in cells 0 to 2.
		pg.mBoard[0] = pg.mBoard[1] = pg.mBoard[3] = 5;
		pg.mBoard[2] = pattern(3);
	}

	private static void tap(PlayGround pg, int cell) {
		// Clicking the cell's frame sends the tap through the listener set in onCreate, whereas
		// other tests call pg.tap directly.
		pg.findViewById(pg.getResources().getIdentifier("cell_" + (cell + 1), "id", pg.getPackageName())).performClick();
	}

	@Test
	public void aSwapWithARunScoresAndRefillsOneWithoutIsUndone() {
		PlayGround pg = open(Campaign.MODE_SURVIVAL, 0);
		lay(pg);
		// Cells 10 and 11 are one step apart down column 1, and swapping them in the pattern makes
		// no run, so move must swap them back.
		tap(pg, 10);
		tap(pg, 11);
		for (int i = 0; i < 49; i++)
			assertEquals(pattern(i), pg.mBoard[i]);
		assertEquals(0, pg.mScore);

		layMove(pg);
		tap(pg, 2);
		tap(pg, 3);
		// Each 5 is worth 60 points, 180 for the run. The refills can cascade into more runs, so
		// only a lower bound is checked.
		assertTrue(pg.mScore >= 180);
		assertNull(pg.findRuns());
		// Row 0 locks no cell, so every cell must be refilled with a kind from 0 to 6.
		for (int i = 0; i < 49; i++)
			assertTrue(pg.mBoard[i] >= 0 && pg.mBoard[i] < 7);
	}

	@Test
	public void aLevelPlayedToItsPointsUnlocksTheNextAndItsArticle() {
		PlayGround pg = open(Campaign.MODE_CAMPAIGN, 0);
		layMove(pg);
		// The test expects 590 plus the run's 180 to reach para_max, so the game ends with reason
		// 2.
		pg.mScore = 590;
		pg.tap(2);
		pg.tap(3);
		Dialog d = result(pg, 2);
		// A single child means row 1 is now drawn without its lock.
		assertEquals(1, ((ViewGroup) mCampaign.getListView().getAdapter().getView(1, null, mCampaign.getListView())).getChildCount());
		d.findViewById(R.id.wiki).performClick();
		WebView wv = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertEquals("http://en.wikipedia.org/wiki/Great_Pyramid_of_Giza", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void blitzEndsAfterAMinuteAndTheNameLandsOnItsBoard() {
		PlayGround pg = open(Campaign.MODE_BLITZ, 0);
		// Blitz ends on the sixtieth tick, so 59 seconds leave it running and one more second ends
		// it with reason 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(!pg.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog d = result(pg, 3);
		((EditText) d.findViewById(R.id.name)).setText("Ann");
		d.findViewById(R.id.close).performClick();
		Cursor c = new LeaderBoard(mCampaign).fetchScoresByBoard(HighScores.BOARD_BLITZ, true);
		assertTrue(c.moveToFirst());
		assertEquals("Ann", c.getString(c.getColumnIndexOrThrow("name")));
		assertEquals("1", c.getString(c.getColumnIndexOrThrow("more_info")));
	}

	@Test
	public void aTimeGameWithNoMoveRunsEmpty() {
		PlayGround pg = open(Campaign.MODE_TIME, 0);
		// With no taps, only the ticks lower the time bar. out_score is the number of seconds
		// played, so 30 means the bar ran out on the thirtieth tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		result(pg, 4);
		assertEquals(30, shadowOf(pg).getResultIntent().getIntExtra("out_score", 0));
	}

	@Test
	public void aBoardWithNoMoveLeftEndsTheGame() {
		PlayGround pg = open(Campaign.MODE_SURVIVAL, 0);
		layMove(pg);
		// The new jewels restore the pattern.
		pg.mRandom = new Random() {
			// Only column 0 has empty cells after the run. fall fills them from the far end up,
			// cell 2, then 1, then 0, so exactly these three calls come in.
			private int[] next = { pattern(2), pattern(1), pattern(0) };
			private int k;

			@Override
			public int nextInt(int bound) {
				return next[k++];
			}
		};
		pg.tap(2);
		pg.tap(3);
		// 180 is the single run of 5s, and with the pattern restored no move is left, so end
		// reports reason 1.
		assertEquals(180, shadowOf(pg).getResultIntent().getIntExtra("out_score", 0));
		result(pg, 1);
	}

	@Test
	public void aTiltMovesGravity() {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the level opens, so onResume finds it when registering
		// PlayGround.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		PlayGround pg = open(Campaign.MODE_SURVIVAL, 0);
		assertEquals(4, pg.mGravity);
		// Upside down: the pull is toward 12 o'clock.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, -9.8f, 0 }).build());
		// Values 0 and -9.8 give atan2 an angle of 0 degrees, and round(360 / 60) % 6 + 1 is 1.
		assertEquals(1, pg.mGravity);
		lay(pg);
		pg.mBoard[0] = PlayGround.EMPTY;
		// With gravity at 12 o'clock, column 0's jewels each move up one cell, so cell 1's kind
		// fills cell 0 and cell 6's lands in cell 5.
		pg.fall();
		assertEquals(pattern(1), pg.mBoard[0]);
		assertEquals(pattern(6), pg.mBoard[5]);
	}

	/** Level 3 has its middle cell, 25, locked. */
	private PlayGround openLevel3() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("unlocked_level_2", true).commit();
		PlayGround pg = open(Campaign.MODE_SURVIVAL, 2);
		assertTrue(pg.mLocked[24]);
		return pg;
	}

	@Test
	public void runsAlongEachAxisAndALockedCellBreaksOne() {
		PlayGround pg = openLevel3();
		// Cell 9 is column 1, row 2, so it has a neighbour on all six sides.
		int middle = 9;
		for (int d = 2; d <= 4; d++) {
			lay(pg);
			pg.mBoard[PlayGround.neighbour(middle, d)] = pattern(middle);
			pg.mBoard[PlayGround.neighbour(middle, PlayGround.opposite(d))] = pattern(middle);
			boolean[] runs = pg.findRuns();
			int marked = 0;
			for (boolean r : runs)
				marked += r ? 1 : 0;
			// Exactly three marks show that the pattern has no run of its own and the two changed
			// cells make no other run.
			assertEquals(3, marked);
			assertTrue(runs[middle]);

			// Two alike, the locked cell, then one more alike: no run.
			lay(pg);
			int next = PlayGround.neighbour(24, d), beyond = PlayGround.neighbour(next, d);
			// The locked cell 24 has the same kind on both sides of it. If 24 held that kind too,
			// the four cells would form a run.
			pg.mBoard[beyond] = pg.mBoard[PlayGround.neighbour(24, PlayGround.opposite(d))] = pattern(next);
			assertNull(pg.findRuns());
		}
	}

	@Test
	public void jewelsFallAlongEachDirectionPastLockedCells() {
		PlayGround pg = openLevel3();
		for (int d = 1; d <= 6; d++) {
			lay(pg);
			pg.mGravity = d;
			// fall's line skips locked cells, so in every direction the jewel above cell 24 drops
			// past it into the emptied cell below.
			int below = PlayGround.neighbour(24, d), above = PlayGround.neighbour(24, PlayGround.opposite(d));
			pg.mBoard[below] = PlayGround.EMPTY;
			pg.fall();
			assertEquals(pattern(above), pg.mBoard[below]);
			assertEquals(PlayGround.EMPTY, pg.mBoard[24]);
			for (int i = 0; i < 49; i++)
				assertTrue(i == 24 || pg.mBoard[i] >= 0);
		}
	}
}
