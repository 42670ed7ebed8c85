/*
 * Checks StartScreen and the screens it leads to: the splash and menu buttons, the back key
 * between menus, each mode's level list in Campaign and the extras it sends to PlayGround, the
 * help dialog, the sound setting and quitting. launch and campaign build activities through setup,
 * and the other test classes use them to open screens the same way.
 */
package com.zalnovik.hewjewelslimited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	static StartScreen launch() {
		Context context = RuntimeEnvironment.getApplication();
		// StartScreen is given the package's launch intent, the one a launcher sends.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(StartScreen.class, launcher).setup().get();
	}

	static Campaign campaign(int mode) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Campaign.class).putExtra(Campaign.PARA_MODE, mode);
		return Robolectric.buildActivity(Campaign.class, i).setup().get();
	}

	@Test
	public void startsWithFiveButtonsAndHidesTheSplash() {
		StartScreen s = launch();
		for (int id : new int[] { R.id.btn_start, R.id.btn_highscores, R.id.btn_settings, R.id.btn_help, R.id.btn_quit })
			assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
		View splash = s.findViewById(R.id.splash_screen);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// The splash is still shown right after setup and is hidden once five seconds of
		// main-looper time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, splash.getVisibility());
	}

	@Test
	public void startShowsTheModesAndBackReturns() {
		StartScreen s = launch();
		ViewSwitcher switcher = (ViewSwitcher) s.findViewById(R.id.switcher);
		s.findViewById(R.id.btn_start).performClick();
		assertEquals(R.id.game_menu, switcher.getCurrentView().getId());
		// The back key is consumed on the game menu: it switches back to the main menu and the
		// activity keeps running.
		assertTrue(s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(R.id.main_menu, switcher.getCurrentView().getId());
		assertFalse(s.isFinishing());
	}

	@Test
	public void eachModeOpensItsLevelList() {
		int[] buttons = { R.id.label_campaign, R.id.label_blitz, R.id.label_time, R.id.label_survival };
		int[] titles = { R.string.campaign, R.string.blitz, R.string.time, R.string.survival };
		// The mode buttons map, in order, to para_game values 1 to 4.
		int[] games = { 1, 2, 3, 4 };
		StartScreen s = launch();
		for (int m = 0; m < 4; m++) {
			s.findViewById(buttons[m]).performClick();
			Intent i = shadowOf(s).getNextStartedActivity();
			Campaign c = Robolectric.buildActivity(Campaign.class, i).setup().get();
			assertEquals(s.getString(titles[m]), ((TextView) c.findViewById(R.id.title)).getText().toString());
			ListAdapter rows = c.getListView().getAdapter();
			assertEquals(16, rows.getCount());
			for (int r = 0; r < 16; r++) {
				// Each of the 16 rows reads as its number, a region and a level name.
				assertTrue(rows.getItem(r).toString().matches((r + 1) + "\\)(Egypt|Babylon|Aztec|Asia): .+"));
				// Row 1 is open; the others carry their lock over the text.
				assertEquals(r == 0 ? 1 : 2, ((ViewGroup) rows.getView(r, null, c.getListView())).getChildCount());
			}

			// Clicking a locked row shows a toast and starts no activity.
			c.getListView().performItemClick(null, 1, 1);
			assertEquals("Play Campaign mode to unclock more levels!", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(c).getNextStartedActivity());

			c.getListView().performItemClick(null, 0, 0);
			Intent play = shadowOf(c).getNextStartedActivity();
			assertEquals(PlayGround.class.getName(), play.getComponent().getClassName());
			assertEquals("Great Pyramid of Giza", play.getStringExtra("para_title"));
			assertEquals(games[m], play.getIntExtra("para_game", 0));
			assertEquals(R.drawable.background_egypt, play.getIntExtra("para_background", 0));
			// para_lr_6 holds one edge cell for each of the seven columns, and the first level
			// locks no cell.
			assertEquals(7, play.getIntArrayExtra("para_lr_6").length);
			assertEquals(0, play.getIntArrayExtra("para_locked").length);
		}
	}

	@Test
	public void helpShowsItsTextAndCloses() {
		StartScreen s = launch();
		s.findViewById(R.id.btn_help).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(R.id.message)).getText().toString().startsWith("Exchange any two jewels"));
		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void settingsTurnTheSoundOff() {
		StartScreen s = launch();
		s.findViewById(R.id.btn_settings).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, i).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("sound_effects");
		assertTrue(sound.isChecked());

		// This Sound exists before the box is unchecked yet plays nothing afterwards, so the
		// setting takes effect on a Sound that is already built.
		Sound effects = new Sound(s);
		// mPool is private, so it is read by reflection to see which sounds the SoundPool played.
		SoundPool pool = ReflectionHelpers.getField(effects, "mPool");
		effects.playClick();
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
		// Clearing the played list means the checks below see only sounds from after the box is
		// unchecked.
		shadowOf(pool).clearPlayed();
		sound.setChecked(false);
		effects.playClick();
		effects.playHit();
		effects.playDisappear();
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.hit));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.disappear));
	}

	@Test
	public void quitFinishes() {
		StartScreen s = launch();
		s.findViewById(R.id.btn_quit).performClick();
		assertTrue(s.isFinishing());
	}
}
