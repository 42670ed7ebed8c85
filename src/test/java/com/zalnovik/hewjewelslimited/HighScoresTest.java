/*
 * Tests HighScores with Robolectric. Scores are added straight to a LeaderBoard, the screen is
 * opened from StartScreen's button, and each tab's list is read back as text through its adapter.
 * A second test presses a row's share button and checks the page its dialog's WebView loads.
 */
package com.zalnovik.hewjewelslimited;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.zalnovik.leaderboard.LeaderBoard;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

	/** Each listed score as "rank name level score", below the header row. */
	private static String[] rows(HighScores h) {
		ListAdapter adapter = h.getListView().getAdapter();
		// Adapter position 0 is the header, so a board with n scores gives n rows and an empty
		// board gives a zero-length array.
		String[] rows = new String[adapter.getCount() - 1];
		for (int i = 1; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, h.getListView());
			rows[i - 1] = "";
			// A space follows every field except the score, and the level column shows the string
			// passed as addScore's last argument.
			for (int id : new int[] { R.id.rank, R.id.name, R.id.level, R.id.score })
				rows[i - 1] += ((TextView) v.findViewById(id)).getText() + (id == R.id.score ? "" : " ");
		}
		return rows;
	}

	@Test
	public void eachTabListsItsBoardAndResetEmptiesOnlyIt() {
		StartScreen s = StartScreenTest.launch();
		LeaderBoard board = new LeaderBoard(s);
		board.addScore("Sue", 300, HighScores.BOARD_SURVIVAL, "2");
		board.addScore("Sam", 900, HighScores.BOARD_SURVIVAL, "1");
		board.addScore("Bo", 500, HighScores.BOARD_BLITZ, "1");
		board.addScore("Tim", 95, HighScores.BOARD_TIME, "3");
		board.addScore("Tom", 75, HighScores.BOARD_TIME, "1");
		s.findViewById(R.id.btn_highscores).performClick();
		// Reusing the intent StartScreen started opens HighScores the same way its button does.
		HighScores h = Robolectric.buildActivity(HighScores.class, shadowOf(s).getNextStartedActivity()).setup().get();
		TabHost tabs = (TabHost) h.findViewById(R.id.tabhost);

		// Survival is the tab shown before any tab is chosen, and it lists the highest score
		// first.
		assertArrayEquals(new String[] { "1 Sam 1 900", "2 Sue 2 300" }, rows(h));
		tabs.setCurrentTabByTag("Blitz");
		assertArrayEquals(new String[] { "1 Bo 1 500" }, rows(h));
		tabs.setCurrentTabByTag("Time");
		// The Time board lists the lowest score first and adds an " s" after each score.
		assertArrayEquals(new String[] { "1 Tom 1 75 s", "2 Tim 3 95 s" }, rows(h));

		// The first menu item resets only the current tab's board: Time empties while Survival
		// keeps both its scores.
		shadowOf(h).clickMenuItem(Menu.FIRST);
		assertEquals(0, rows(h).length);
		tabs.setCurrentTabByTag("Survival");
		assertEquals(2, rows(h).length);
	}

	@Test
	public void shareLoadsTheStatusPage() {
		StartScreen s = StartScreenTest.launch();
		new LeaderBoard(s).addScore("Sam", 900, HighScores.BOARD_SURVIVAL, "4");
		HighScores h = Robolectric.buildActivity(HighScores.class).setup().get();
		// Position 1 is the first score row, and its share button opens a dialog that holds a
		// WebView.
		h.getListView().getAdapter().getView(1, null, h.getListView()).findViewById(R.id.twitter).performClick();
		WebView wv = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		assertEquals("http://twitter.com/home?status=Played Hex Jewels and made 900 at level 4 in Survivalmode!",
				shadowOf(wv).getLastLoadedUrl());
	}
}
