/*
 * Lists stored leaderboard scores for the Blitz, Survival and Time boards under three tabs that
 * share one content view. Changing tab reloads the list through loadScores, which swaps in a new
 * cursor adapter and closes the old cursor. The options menu resets the board of the current tab
 * and reloads it. Binding each score also sets a click listener on a twitter view that opens a
 * Twitter status page in a WebView, worded from that score and level.
 */
package com.zalnovik.hewjewelslimited;

import android.app.Dialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.ViewBinder;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.zalnovik.leaderboard.LeaderBoard;

public class HighScores extends ListActivity {
	/**
	 * Board ids passed to LeaderBoard; Campaign uses them too when posting scores.
	 */
	public static final int BOARD_BLITZ = 0;
	public static final int BOARD_TIME = 1;
	public static final int BOARD_SURVIVAL = 2;

	private LeaderBoard mBoard;
	private Typeface mFace;

	private SimpleCursorAdapter mAdapter;

	private TabHost mHost;
	private static final int RESET_SCORES_ID = Menu.FIRST;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No title / status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.local_scores);

		mBoard = new LeaderBoard(this);
		mFace = Typeface.createFromAsset(getAssets(), "CHEESEBU.TTF");

		// Tabs
		mHost = (TabHost) findViewById(R.id.tabhost);
		// setup must run before addTab on a TabHost that is found by id.
		mHost.setup();
		// All three tabs show the same R.id.content view; only the list adapter changes.
		mHost.addTab(mHost
				.newTabSpec("Blitz")
				.setIndicator("", getResources().getDrawable(R.drawable.blitz))
				.setContent(R.id.content));
		mHost.addTab(mHost
				.newTabSpec("Survival")
				.setIndicator("",
						getResources().getDrawable(R.drawable.campaign_v_6))
				.setContent(R.id.content));
		mHost.addTab(mHost
				.newTabSpec("Time")
				.setIndicator("", getResources().getDrawable(R.drawable.time))
				.setContent(R.id.content));
		// Tab tags map to boards here, in the menu handler and in getBoard, so all three places
		// must use the same tags.
		mHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("Survival")) {
					loadScores(BOARD_SURVIVAL);
				} else if (tabId.equals("Blitz")) {
					loadScores(BOARD_BLITZ);
				} else if (tabId.equals("Time")) {
					loadScores(BOARD_TIME);
				}
			}
		});

		// The header is added before the first adapter is set, which happens in the tab switch
		// that follows.
		getListView().addHeaderView(prepareHeaderView());
		// Blitz is current after the first addTab, so switching to Survival fires the listener
		// above and loads the first list.
		mHost.setCurrentTabByTag("Survival");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, RESET_SCORES_ID, 0, R.string.reset_scores).setIcon(
				android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case RESET_SCORES_ID:
			// Only the current tab's board is cleared, then reloaded so the list shows it empty.
			if (mHost.getCurrentTabTag().equals("Survival")) {
				mBoard.resetBoard(BOARD_SURVIVAL);
				loadScores(BOARD_SURVIVAL);
			}
			else if (mHost.getCurrentTabTag().equals("Blitz")) {
				mBoard.resetBoard(BOARD_BLITZ);
				loadScores(BOARD_BLITZ);
			}
			else if (mHost.getCurrentTabTag().equals("Time")) {
				mBoard.resetBoard(BOARD_TIME);
				loadScores(BOARD_TIME);
			}
			result = true;
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}

		return result;
	}

	/**
	 * Returns -1 if the current tag matches none of the three.
	 */
	private int getBoard() {
		if (mHost.getCurrentTabTag().equals("Survival"))
			return BOARD_SURVIVAL;
		else if (mHost.getCurrentTabTag().equals("Blitz"))
			return BOARD_BLITZ;
		else if (mHost.getCurrentTabTag().equals("Time"))
			return BOARD_TIME;
		return -1;
	}

	private void loadScores(int board) {
		// Time board sorts ascending, the others descending
		Cursor c = mBoard.fetchScoresByBoard(board, board != BOARD_TIME);
		// A null cursor leaves the current list in place.
		if (c != null) {
			// The previous adapter's cursor is closed, as the new one replaces it.
			if (mAdapter != null)
				mAdapter.changeCursor(null);
			// Columns bind in order: _id to rank, name to name, more_info to level and score to
			// score.
			mAdapter = new SimpleCursorAdapter(HighScores.this,
					R.layout.score_row, c, new String[] {
							"_id", "name",
							"more_info", "score" },
					new int[] { R.id.rank, R.id.name, R.id.level, R.id.score });
			mAdapter.setViewBinder(new ViewBinder() {
				@Override
				public boolean setViewValue(View view, Cursor cursor,
						int columnIndex) {
					((TextView) view).setTypeface(mFace);
					// The rank shows the row's one-based cursor position instead of its stored id,
					// e.g. the top row reads 1.
					if (cursor.getColumnIndexOrThrow("_id") == columnIndex) {
						((TextView) view).setText((cursor.getPosition() + 1)
								+ "");
						return true;
					} else if (cursor.getColumnIndexOrThrow("score") == columnIndex) {
						// Besides binding the score, this finds the twitter view from the root of
						// the view hierarchy and gives it a listener that captures this row's
						// score and level.
						final long score = cursor.getLong(columnIndex);
						final String level = cursor.getString(cursor
								.getColumnIndexOrThrow("more_info"));
						view.getRootView().findViewById(R.id.twitter)
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Dialog d = new Dialog(v.getContext());
										d.requestWindowFeature(Window.FEATURE_NO_TITLE);
										d.setContentView(R.layout.wiki);
										WebView wv = (WebView) d
												.findViewById(R.id.webview);
										wv.getSettings().setJavaScriptEnabled(
												true);
										wv.setWebViewClient(new InsideWebViewClient());
										String status = "Played Hex Jewels and made "
												+ score
												+ " at level "
												+ level
												+ " in "
												+ mHost.getCurrentTabTag()
												+ "mode!";
										// Time boards word the status as a finish time, e.g. score
										// 42 reads "in 42 secs".
										if (getBoard() == BOARD_TIME)
											status = "Played Hex Jewels and finished level "
													+ level
													+ " in "
													+ score
													+ " secs in "
													+ mHost.getCurrentTabTag()
													+ "mode!";
										wv.loadUrl("http://twitter.com/home?status="
												+ status);
										d.show();
									}
								});
						// Time scores get a seconds suffix, e.g. 42 shows as "42 s"; returning
						// false lets the adapter set the plain value.
						if (getBoard() == BOARD_TIME) {
							((TextView) view).setText(cursor
									.getLong(columnIndex) + " s");
							return true;
						}
						return false;
					}
					// Other columns fall back to the adapter's default text binding.
					return false;
				}
			});
			setListAdapter(mAdapter);
		}
	}

	/**
	 * Builds a header row from the score row layout, with column labels and the twitter view made
	 * invisible, which keeps its space so the labels line up with the data rows.
	 */
	private View prepareHeaderView() {
		View v = getLayoutInflater().inflate(R.layout.score_row, null);
		TextView r = ((TextView) v.findViewById(R.id.rank));
		r.setTypeface(mFace);
		r.setText("r");
		TextView name = ((TextView) v.findViewById(R.id.name));
		name.setTypeface(mFace);
		name.setText("Name");
		TextView lvl = ((TextView) v.findViewById(R.id.level));
		lvl.setTypeface(mFace);
		lvl.setText("L");
		TextView score =((TextView) v.findViewById(R.id.score));
		score.setTypeface(mFace);
		score.setText("Score");
		v.findViewById(R.id.twitter).setVisibility(View.INVISIBLE);
		return v;
	}

	private class InsideWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Force links and redirects to open in the WebView instead of in a
			// browser
			view.loadUrl(url);
			// Returning true marks the URL as handled by the loadUrl above.
			return true;
		}
	}
}
