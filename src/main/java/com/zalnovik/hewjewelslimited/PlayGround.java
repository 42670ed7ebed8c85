package com.zalnovik.hewjewelslimited;

import java.util.Arrays;
import java.util.Random;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The game screen. The board has 49 cells in seven columns of seven, numbered down each column,
 * with odd columns half a cell lower. Directions are numbered 1..6 clockwise from 12 o'clock, as
 * in LevelManager.Level.getLastRow. The game settings come from Campaign's extras, and the result
 * goes back to it as out_game, out_reason and out_score.
 */
public class PlayGround extends Activity implements SensorEventListener {

	/** Jewel kind k is drawn with JEWELS[k] and is worth (k + 1) * 10 points. */
	private static final int[] JEWELS = { R.drawable.red_plastic,
			R.drawable.orange_plastic, R.drawable.yellow_plastic,
			R.drawable.green_plastic, R.drawable.light_blue_plastic,
			R.drawable.blue_plastic, R.drawable.purple_plastic };
	/** Shown with a clearing of 4, 5, 6, and 7 or more jewels. */
	private static final int[] PRAISE = { R.string.not_bad, R.string.good,
			R.string.great, R.string.excellent };
	/** A locked cell, or a cell emptied by a run. */
	static final int EMPTY = -1;
	private static final int[] STEP_COLUMN = { 0, 1, 1, 0, -1, -1 };
	private static final int[] STEP_ROW_EVEN = { -1, -1, 0, 1, 0, -1 };
	private static final int[] STEP_ROW_ODD = { -1, 0, 1, 1, 1, 0 };
	private static final String[] LAST_ROWS = { "para_lr_12", "para_lr_2",
			"para_lr_4", "para_lr_6", "para_lr_8", "para_lr_10" };

	/** Jewel kinds by zero-based cell. */
	int[] mBoard = new int[49];
	boolean[] mLocked = new boolean[49];
	/** Gravity's direction: 6 o'clock until the accelerometer tells otherwise. */
	int mGravity = 4;
	private int mSelected = -1;
	int mScore;
	Random mRandom = new Random();

	private int mGame;
	private int mMax;
	private int mBar;
	private int mSeconds;
	private long mStart;
	/** Edge cells (one-based) facing each direction, indexed by direction - 1. */
	private int[][] mLastRows = new int[6][];
	private ImageView[] mImages = new ImageView[49];
	private ProgressBar mScoreBar;
	private TextView mBlitz;
	private TextView mGhost;
	private Sound mSound;
	private SensorManager mSensors;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** Runs once a second in blitz and time games. */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSeconds++;
			if (mGame == 2) {
				// The countdown runs from para_bar to 0 in one minute.
				mBlitz.setText(mBar * (60 - mSeconds) / 60 + "");
				if (mSeconds >= 60) {
					end(3);
					return;
				}
			} else {
				mBar--;
				mScoreBar.setProgress(mBar);
				if (mBar <= 0) {
					end(4);
					return;
				}
			}
			// Timed from the start, so that late ticks do not add up.
			mHandler.postAtTime(this, mStart + (mSeconds + 1) * 1000L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No title / status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.level);
		mSound = new Sound(this);
		mSensors = (SensorManager) getSystemService(SENSOR_SERVICE);

		Intent in = getIntent();
		mGame = in.getIntExtra("para_game", 4);
		mMax = in.getIntExtra("para_max", 0);
		mBar = in.getIntExtra("para_bar", 0);
		int background = in.getIntExtra("para_background", 0);
		findViewById(R.id.root).setBackgroundResource(
				background != 0 ? background : R.drawable.background);
		TextView title = (TextView) findViewById(R.id.level_title);
		title.setText(in.getStringExtra("para_title"));
		title.setTypeface(Typeface.createFromAsset(getAssets(), "CHEESEBU.TTF"));
		for (int d = 0; d < 6; d++)
			mLastRows[d] = in.getIntArrayExtra(LAST_ROWS[d]);
		for (int cell : in.getIntArrayExtra("para_locked"))
			mLocked[cell - 1] = true;

		for (int i = 0; i < 49; i++) {
			final int cell = i;
			View frame = findViewById(getResources().getIdentifier(
					"cell_" + (i + 1), "id", getPackageName()));
			mImages[i] = (ImageView) frame.findViewById(getResources()
					.getIdentifier("cell_img_" + (i + 1), "id", getPackageName()));
			// Locked cells are not part of the board, but keep their place in it.
			if (mLocked[i])
				frame.setVisibility(View.INVISIBLE);
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tap(cell);
				}
			});
		}

		mGhost = (TextView) findViewById(R.id.ghost_text);
		mScoreBar = (ProgressBar) findViewById(R.id.score_bar);
		mScoreBar.setMax(mMax);
		mScoreBar.setProgress(mGame == 3 ? mBar : 0);
		mBlitz = (TextView) findViewById(R.id.blitz);
		if (mGame == 2) {
			mBlitz.setVisibility(View.VISIBLE);
			mBlitz.setText(mBar + "");
		}
		mStart = SystemClock.uptimeMillis();
		if (mGame == 2 || mGame == 3)
			mHandler.postAtTime(mTick, mStart + 1000);

		deal();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensors.registerListener(this,
				mSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensors.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mTick);
		mSound.allStop();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The pull on the screen, as a clock angle in degrees: 0 at 12 o'clock, 90 at 3 o'clock.
		// The accelerometer reads the opposite of gravity.
		double angle = Math.toDegrees(Math.atan2(-event.values[0], -event.values[1]));
		mGravity = (int) Math.round((angle + 360) / 60) % 6 + 1;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Fills the board anew with no run of three and at least one move. */
	private void deal() {
		do {
			Arrays.fill(mBoard, EMPTY);
			for (int i = 0; i < 49; i++) {
				if (!mLocked[i])
					do
						mBoard[i] = mRandom.nextInt(JEWELS.length);
					while (findRuns() != null);
			}
		} while (!hasMove());
		for (int i = 0; i < 49; i++)
			show(i);
	}

	private void show(int i) {
		if (mBoard[i] != EMPTY)
			mImages[i].setImageResource(JEWELS[mBoard[i]]);
	}

	private void animate(int i, int anim) {
		mImages[i].startAnimation(AnimationUtils.loadAnimation(this, anim));
	}

	/** The zero-based cell next to cell i in direction d, or -1 off the board. */
	static int neighbour(int i, int d) {
		int column = i / 7 + STEP_COLUMN[d - 1];
		int row = i % 7 + (i / 7 % 2 == 1 ? STEP_ROW_ODD : STEP_ROW_EVEN)[d - 1];
		if (column < 0 || column > 6 || row < 0 || row > 6)
			return -1;
		return column * 7 + row;
	}

	static int opposite(int d) {
		return (d + 2) % 6 + 1;
	}

	/**
	 * Marks every jewel in a run of three or more alike along one of the three axes; null when
	 * there is none. Locked and empty cells break a run.
	 */
	boolean[] findRuns() {
		boolean[] runs = null;
		for (int i = 0; i < 49; i++) {
			if (mBoard[i] == EMPTY)
				continue;
			// 2, 4 and 6 o'clock: each axis once, from the first cell of each run
			for (int d = 2; d <= 4; d++) {
				int before = neighbour(i, opposite(d));
				if (before != -1 && mBoard[before] == mBoard[i])
					continue;
				int length = 1;
				for (int j = neighbour(i, d); j != -1 && mBoard[j] == mBoard[i]; j = neighbour(j, d))
					length++;
				if (length >= 3) {
					if (runs == null)
						runs = new boolean[49];
					for (int j = i; length-- > 0; j = neighbour(j, d))
						runs[j] = true;
				}
			}
		}
		return runs;
	}

	private void swap(int a, int b) {
		int jewel = mBoard[a];
		mBoard[a] = mBoard[b];
		mBoard[b] = jewel;
	}

	/** True when some swap of two neighbours makes a run. */
	boolean hasMove() {
		for (int i = 0; i < 49; i++)
			for (int d = 2; d <= 4; d++) {
				int j = neighbour(i, d);
				if (j == -1 || mBoard[i] == EMPTY || mBoard[j] == EMPTY)
					continue;
				swap(i, j);
				boolean run = findRuns() != null;
				swap(i, j);
				if (run)
					return true;
			}
		return false;
	}

	/**
	 * Moves the jewels of every line along gravity toward its edge cell, past locked cells, and
	 * fills the far end with new jewels.
	 */
	void fall() {
		for (int edge : mLastRows[mGravity - 1]) {
			int[] line = new int[7];
			int n = 0;
			for (int i = edge - 1; i != -1; i = neighbour(i, opposite(mGravity)))
				if (!mLocked[i])
					line[n++] = i;
			int settled = 0;
			for (int j = 0; j < n; j++)
				if (mBoard[line[j]] != EMPTY) {
					int jewel = mBoard[line[j]];
					mBoard[line[j]] = EMPTY;
					mBoard[line[settled++]] = jewel;
				}
			for (; settled < n; settled++) {
				mBoard[line[settled]] = mRandom.nextInt(JEWELS.length);
				animate(line[settled], R.anim.appear);
			}
		}
		for (int i = 0; i < 49; i++)
			show(i);
	}

	/** A tap on a neighbour of the selected jewel swaps the two; any other tap selects. */
	void tap(int cell) {
		if (isFinishing())
			return;
		int selected = mSelected;
		if (selected != -1)
			mImages[selected].clearAnimation();
		mSelected = -1;
		for (int d = 1; selected != -1 && d <= 6; d++)
			if (neighbour(selected, d) == cell) {
				move(selected, cell);
				return;
			}
		mSelected = cell;
		mSound.playClick();
		animate(cell, R.anim.pulse);
	}

	private void move(int a, int b) {
		swap(a, b);
		boolean[] runs = findRuns();
		if (runs == null) {
			swap(a, b);
			mSound.playHit();
			animate(a, R.anim.rotate360);
			animate(b, R.anim.rotate360);
			return;
		}
		mSound.playDisappear();
		int points = 0;
		int cleared = 0;
		for (; runs != null; runs = findRuns()) {
			for (int i = 0; i < 49; i++)
				if (runs[i]) {
					points += (mBoard[i] + 1) * 10;
					cleared++;
					mBoard[i] = EMPTY;
					animate(i, R.anim.disappear);
				}
			fall();
		}

		String text = "+" + points;
		if (cleared >= 4)
			text = getString(PRAISE[Math.min(cleared, 7) - 4]) + " " + text;
		mGhost.setText(text);
		mGhost.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ghost));

		mScore += points;
		if (mGame == 3)
			mBar += points;
		// The bar shows the time game's bar and the other games' score.
		int progress = mGame == 3 ? mBar : mScore;
		mScoreBar.setProgress(progress);
		if (progress >= mMax)
			end(2);
		else if (!hasMove())
			end(1);
	}

	/** Hands the result to Campaign: a time game scores its whole seconds. */
	private void end(int reason) {
		mHandler.removeCallbacks(mTick);
		Intent data = new Intent();
		data.putExtra("out_game", mGame);
		data.putExtra("out_reason", reason);
		data.putExtra("out_score", mGame == 3 ? mSeconds : mScore);
		setResult(RESULT_OK, data);
		finish();
	}
}
