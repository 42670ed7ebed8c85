/*
 * Shows the level list for one of four play modes, starts PlayGround for the chosen level and
 * reports the outcome in a result dialog that is reused. The mode comes from the launching intent
 * and decides which game type, target score and bar value go into the PlayGround extras. The list
 * position is sent as the request code, so onActivityResult can find the level again. It stores
 * game, position and score in fields that the dialog's close button later reads to post a
 * leaderboard entry. Level unlocking is kept in default SharedPreferences under unlocked_level_N
 * keys, which CoolAdapter also reads.
 */
package com.zalnovik.hewjewelslimited;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovik.hewjewelslimited.LevelManager.Level;
import com.zalnovik.leaderboard.LeaderBoard;

public class Campaign extends ListActivity {

	/**
	 * Intent extra key holding one of the MODE_ values; any other value leaves the title unset,
	 * adds no game extras in onListItemClick and shows no result dialog.
	 */
	public static final String PARA_MODE = "para_mode";
	public static final int MODE_CAMPAIGN = 1;
	public static final int MODE_BLITZ = 2;
	public static final int MODE_TIME = 3;
	public static final int MODE_SURVIVAL = 4;
	private int mMode = MODE_CAMPAIGN;

	private LevelManager mLM;

	private CoolAdapter<String> mAdapter;

	private Sound mSound;

	private Dialog mResultDialog;

	private LeaderBoard mBoard;

	/**
	 * Game type, list position and score of the last finished game, kept until the result dialog's
	 * close button posts them to the leaderboard.
	 */
	private int mStoreGame;

	private int mStorePos;

	private int mStoreScore;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No title / status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.level_list);
		mSound = new Sound(this);

		getListView().setDivider(null);
		getListView().setSelector(R.drawable.transparent);

		TextView title = (TextView) findViewById(R.id.title);
		// A missing extra falls back to MODE_CAMPAIGN.
		mMode = getIntent().getIntExtra(PARA_MODE, MODE_CAMPAIGN);
		switch (mMode) {
		case MODE_CAMPAIGN:
			title.setText(R.string.campaign);
			break;
		case MODE_BLITZ:
			title.setText(R.string.blitz);
			break;
		case MODE_TIME:
			title.setText(R.string.time);
			break;
		case MODE_SURVIVAL:
			title.setText(R.string.survival);
			break;
		}
		title.setTypeface(Typeface.createFromAsset(getAssets(), "CHEESEBU.TTF"));

		// loadLevels builds mAdapter, so it must run before setListAdapter or the list would get a
		// null adapter.
		mLM = new LevelManager(this);
		loadLevels();

		setListAdapter(mAdapter);

		// Dialog Result
		Typeface face = Typeface.createFromAsset(getAssets(), "CHEESEBU.TTF");
		// Built once here and refilled for every result; the close button only hides it so it can
		// be shown again, and onDestroy dismisses it.
		mResultDialog = new Dialog(this);
		mResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mResultDialog.setContentView(R.layout.game_result);
		mResultDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);

		((TextView) mResultDialog.findViewById(R.id.message)).setTypeface(face);
		((TextView) mResultDialog.findViewById(R.id.txt_score))
				.setTypeface(face);
		((TextView) mResultDialog.findViewById(R.id.score)).setTypeface(face);
		((Button) mResultDialog.findViewById(R.id.wiki)).setTypeface(face);
		((EditText) mResultDialog.findViewById(R.id.name)).setTypeface(face);
		((Button) mResultDialog.findViewById(R.id.close)).setTypeface(face);

		((Button) mResultDialog.findViewById(R.id.close))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The name field is visible only when a result method called
						// prepareNameField, so Campaign results are never posted to the
						// leaderboard.
						if (mResultDialog.findViewById(R.id.name).getVisibility() == View.VISIBLE) {
							String name = ((EditText) mResultDialog
									.findViewById(R.id.name)).getText()
									.toString();

							// Store name in preferences for later use
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(mResultDialog.getContext());
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("player", name);
							editor.commit();

							// Map the played game type to its leaderboard
							int board = HighScores.BOARD_SURVIVAL;
							// Game 2 maps to Blitz, 3 to Time, and 4 or any other value to
							// Survival.
							switch (mStoreGame) {
							case 2:
								board = HighScores.BOARD_BLITZ;
								break;
							case 3:
								board = HighScores.BOARD_TIME;
								break;
							case 4:
								board = HighScores.BOARD_SURVIVAL;
								break;
							}
							// The level is posted as its one-based number, e.g. list position 0 is
							// stored as "1".
							mBoard.addScore(name, mStoreScore, board,
									(mStorePos + 1) + "");
						}
						mResultDialog.hide();
					}
				});

		// Prepare LeaderBoard
		mBoard = new LeaderBoard(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSound.allStop();
		mResultDialog.dismiss();
	}

	private void loadLevels() {
		// One row per preloaded level, labelled like "3)Theme: Title" for index 2.
		int N = mLM.getLevelNumber();
		mAdapter = new CoolAdapter<String>(Campaign.this,
				android.R.layout.simple_list_item_1);

		for (int i = 0; i < N; i++) {
			LevelManager.Level l = mLM.getPreLoadedLevel(i);
			mAdapter.add((i + 1) + ")" + l.getTheme() + ": " + l.getTitle());
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The key uses the zero-based list position, the same index resultCampaign sets one past
		// the level just won.
		if (prefs.getBoolean("unlocked_level_" + (position), false) == false) {
			Toast.makeText(Campaign.this,
					"Play Campaign mode to unclock more levels!",
					Toast.LENGTH_SHORT).show();
		} else {
			mSound.playClick();

			LevelManager.Level level = mLM.getPreLoadedLevel(position);
			Intent i = new Intent(Campaign.this, PlayGround.class);
			i.putExtra("para_title", level.getTitle());
			// Campaign takes game type, max score and starting bar from the level; the other modes
			// fix them, e.g. Time sends game 3, max 1500 and bar 30.
			switch (mMode) {
			case MODE_CAMPAIGN:
				i.putExtra("para_game", level.getGameType());
				i.putExtra("para_max", level.getMaxScore());
				i.putExtra("para_bar", level.getIniBar());
				break;
			case MODE_BLITZ:
				i.putExtra("para_game", 2);
				i.putExtra("para_max", 10000);
				i.putExtra("para_bar", 100);
				break;
			case MODE_TIME:
				i.putExtra("para_game", 3);
				i.putExtra("para_max", 1500);
				i.putExtra("para_bar", 30);
				break;
			case MODE_SURVIVAL:
				i.putExtra("para_game", 4);
				i.putExtra("para_max", 10000);
				i.putExtra("para_bar", 0);
				break;
			}

			i.putExtra("para_background", level.getBackground());
			// Each para_lr_ extra is filled from the getLastRow index written here, so para_lr_2
			// takes index 2 while para_lr_12 takes index 1.
			i.putExtra("para_lr_2", level.getLastRow(2));
			i.putExtra("para_lr_4", level.getLastRow(3));
			i.putExtra("para_lr_6", level.getLastRow(4));
			i.putExtra("para_lr_8", level.getLastRow(5));
			i.putExtra("para_lr_10", level.getLastRow(6));
			i.putExtra("para_lr_12", level.getLastRow(1));
			i.putExtra("para_locked", level.getLocked());

			i.putExtra("para_hex_type", level.getHexType());
			// The position doubles as request code, which onActivityResult turns back into the
			// level.
			startActivityForResult(i, position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes, such as a cancelled game, leave the dialog untouched.
		if (resultCode == RESULT_OK) {
			// Missing extras default to game 4, reason 1 and score 0, which reads as a Survival
			// game ended by no more moves.
			int game = data.getIntExtra("out_game", 4);
			int reason = data.getIntExtra("out_reason", 1);
			int score = data.getIntExtra("out_score", 0);
			int position = requestCode;

			LevelManager.Level level = mLM.getPreLoadedLevel(position);

			mStoreGame = game;
			mStorePos = position;
			mStoreScore = score;

			// Reset before filling, because the wiki button, its listener and the name field keep
			// their state from the previous result.
			clearDialog();
			switch (mMode) {
			case MODE_CAMPAIGN:
				resultCampaign(game, reason, score, position, level);
				break;
			case MODE_BLITZ:
				resultBlitz(game, reason, score, position, level);
				break;
			case MODE_TIME:
				resultTime(game, reason, score, position, level);
				break;
			case MODE_SURVIVAL:
				resultSurvival(game, reason, score, position, level);
				break;
			}
		}
	}

	private void resultSurvival(int game, int reason, int score, int position,
			Level level) {
		((TextView) mResultDialog.findViewById(R.id.score)).setText(score + "");
		// No more movements
		if (reason == 1)
			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("No more moves.\nGreat game! Let's have a look at your score:");

		// Any reason other than 1 leaves the message blank from clearDialog, but the name field is
		// always offered.
		prepareNameField();
		mResultDialog.show();
	}

	/** Score is a time in seconds; only a completed game asks for a name */
	private void resultTime(int game, int reason, int score, int position,
			Level level) {
		((TextView) mResultDialog.findViewById(R.id.score)).setText(" "
				+ (score / 60) + ":" + (score % 60) + " sec");
		// The score above is split into minutes and seconds without padding, e.g. 125 shows as "
		// 2:5 sec"; only reason 2 offers the name field, so failed runs are not posted.
		if (reason == 2) {
			// Level completed
			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("Great, you were so fast!");
			prepareNameField();
		} else if (reason == 1) {
			// No more movements
			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("No more possible moves, try again!");
		} else if (reason == 4) {
			// Score to zero
			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("Time is up! You have lost all points, try again.");
		}
		mResultDialog.show();
	}

	private void resultBlitz(int game, int reason, int score, int position,
			Level level) {
		((TextView) mResultDialog.findViewById(R.id.score)).setText(score + "");
		// 1: no more movements, 3: time is up
		if (reason == 1)
			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("No more possible moves. Let's see your score:");
		else if (reason == 3)
			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("Time is up! Let's see your score:");

		// Every Blitz result offers the name field, whatever the reason.
		prepareNameField();

		mResultDialog.show();
	}

	/**
	 * Shows the outcome of a Campaign game; only reason 2 unlocks the next level and reveals the
	 * wiki button.
	 */
	private void resultCampaign(int game, int reason, int score, int position,
			final Level level) {
		// Time games show the score as a time
		if (game != 3)
			((TextView) mResultDialog.findViewById(R.id.score)).setText(score
					+ "");
		else
			((TextView) mResultDialog.findViewById(R.id.score)).setText(" "
					+ (score / 60) + ":" + (score % 60) + " sec");

		if (reason == 2) {
			// User complete the level
			// Show wikipedia link
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			// Unlocks the next list position, e.g. winning position 0 sets unlocked_level_1, which
			// onListItemClick and CoolAdapter read.
			editor.putBoolean("unlocked_level_" + (position + 1), true);
			editor.commit();
			// Redraws the rows so CoolAdapter reads the unlock flags again.
			mAdapter.notifyDataSetChanged();

			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("Great, you passed the level and you unlocked the next one!");
			mResultDialog.findViewById(R.id.wiki).setVisibility(View.VISIBLE);

			((Button) mResultDialog.findViewById(R.id.wiki)).setText("Read more about the \n" + level.getTitle());
			// The listener captures this level; clearDialog removes it before the next result.
			mResultDialog.findViewById(R.id.wiki).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new dialog on each click loads the level's wiki page with
							// InsideWebViewClient, so followed links stay in the WebView.
							Dialog d = new Dialog(v.getContext());
							d.requestWindowFeature(Window.FEATURE_NO_TITLE);
							d.setContentView(R.layout.wiki);
							WebView wv = (WebView) d
									.findViewById(R.id.webview);
							wv.getSettings().setJavaScriptEnabled(true);
							wv.setWebViewClient(new InsideWebViewClient());
							wv.loadUrl("http://en.wikipedia.org/wiki/"
									+ level.getWiki());
							d.show();
						}
					});

		} else if (reason == 1) {
			// No more movements
			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("No more possible moves, try again! Play again to unlock the next level.");
		} else if (reason == 4) {
			// Score to zero
			((TextView) mResultDialog.findViewById(R.id.message))
					.setText("You run out of points! Play again to unlock the next level.");
		}

		mResultDialog.show();
	}

	/**
	 * Blanks every field, hides the wiki button and makes the name field invisible, so each result
	 * starts from the same state.
	 */
	private void clearDialog() {
		((TextView) mResultDialog.findViewById(R.id.score)).setText("");
		((TextView) mResultDialog.findViewById(R.id.message)).setText("");
		((Button) mResultDialog.findViewById(R.id.wiki)).setText("");
		mResultDialog.findViewById(R.id.wiki).setVisibility(View.GONE);
		mResultDialog.findViewById(R.id.wiki).setOnClickListener(null);
		((EditText) mResultDialog.findViewById(R.id.name)).setText("");
		mResultDialog.findViewById(R.id.name).setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the name field prefilled with the last name saved under "player", or "Player" if none
	 * was saved.
	 */
	private void prepareNameField() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		mResultDialog.findViewById(R.id.name).setVisibility(View.VISIBLE);
		((EditText) mResultDialog.findViewById(R.id.name)).setText(prefs
				.getString("player", "Player"));
	}

	private class InsideWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Force links and redirects to open in the WebView instead of in a
			// browser
			view.loadUrl(url);
			// Returning true tells the WebView the URL was handled by the loadUrl above.
			return true;
		}
	}
}
