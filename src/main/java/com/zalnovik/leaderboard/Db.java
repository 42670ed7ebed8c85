package com.zalnovik.leaderboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the SQLite file that holds boards, scores and achievements. open() must run before any
 * other method, because every query goes through mDb.
 */
public class Db {
	
    public static final String KEY_BOARDS_NAME = "name";
    /**
     * Row ids are named "_id" so the returned cursors can feed Android cursor adapters, which look
     * for that column.
     */
    public static final String KEY_BOARDS_ROWID = "_id";
    
    public static final String KEY_SCORES_NAME = "name";
    public static final String KEY_SCORES_ROWID = "_id";
    public static final String KEY_SCORES_SCORE = "score";
    public static final String KEY_SCORES_LAST_MODIFIED = "last_modified";
    public static final String KEY_SCORES_BOARD_ID = "b_id";
    public static final String KEY_SCORES_UPLOADED = "uploaded";
    public static final String KEY_SCORES_MORE_INFO = "more_info";
    
    public static final String KEY_ACHIEVEMENTS_NAME = "name";
    public static final String KEY_ACHIEVEMENTS_ROWID = "_id";
    public static final String KEY_ACHIEVEMENTS_DESCRIPTION = "description";
    public static final String KEY_ACHIEVEMENTS_STATUS = "status";
    public static final String KEY_ACHIEVEMENTS_UPLOADED = "uploaded";
    public static final String KEY_ACHIEVEMENTS_CURRENT = "current";
    public static final String KEY_ACHIEVEMENTS_GOAL = "goal";

    private static final String DATABASE_NAME = "leaderboards";
    /**
     * These are the on-disk table names. Changing one, or any CREATE statement, only reaches an
     * existing install after DATABASE_VERSION is raised.
     */
    private static final String TABLE_BOARDS = "tb_records";
    private static final String TABLE_SCORES = "tb_strings";
    private static final String TABLE_ACHIEVEMENTS = "tb_achievements";
    
    /**
     * Raising this runs onUpgrade on existing installs, which discards all stored data.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String CREATE_BOARDS =
        "create table " + 
        TABLE_BOARDS + " ( "+
        KEY_BOARDS_ROWID + " integer primary key autoincrement, " +
        KEY_BOARDS_NAME + " text not null " +
        " );";
    
    private static final String CREATE_SCORES =
        "create table " + 
        TABLE_SCORES + " ( "+
        KEY_SCORES_ROWID + " integer primary key autoincrement, " +
        KEY_SCORES_NAME + " text not null, " +
        KEY_SCORES_SCORE + " integer not null, "+
        KEY_SCORES_LAST_MODIFIED + " integer not null, "+
        KEY_SCORES_BOARD_ID + " integer not null, "+
        KEY_SCORES_UPLOADED + " boolean default false, "+
        KEY_SCORES_MORE_INFO + " text not null " +
        " );";
    
    private static final String CREATE_ACHIEVEMENTS =
        "create table " + 
        TABLE_ACHIEVEMENTS + " ( "+
        KEY_ACHIEVEMENTS_ROWID + " integer primary key autoincrement, " +
        KEY_ACHIEVEMENTS_NAME + " text not null, " +
        KEY_ACHIEVEMENTS_DESCRIPTION + " text not null, " +
        KEY_ACHIEVEMENTS_STATUS + " boolean not null, " +
        KEY_ACHIEVEMENTS_CURRENT + " integer not null, " +
        KEY_ACHIEVEMENTS_UPLOADED + " boolean default false, "+
        KEY_ACHIEVEMENTS_GOAL + " integer not null " +
        " );";

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL( CREATE_BOARDS );
            db.execSQL( CREATE_SCORES );
            db.execSQL( CREATE_ACHIEVEMENTS );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOARDS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCORES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACHIEVEMENTS);
            onCreate(db);
        }
    }    
    
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public Db(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public Db open() throws SQLException {
        // getWritableDatabase creates the file on first use and runs onUpgrade when the stored
        // version is lower.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    
    /**
     * Create a new board using the name provided. If the board is
     * successfully created return the new rowId for that board, otherwise return
     * a -1 to indicate failure.
     * 
     * @param name the name of the board
     * @return rowId or -1 if failed
     */
    public long addBoard(String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BOARDS_NAME, name);

        return mDb.insert(TABLE_BOARDS, null, initialValues);
    }

    /**
     * Marks one score as sent. An id that matches no row updates nothing and reports nothing.
     */
    public void scoreUploaded(long id) {
    	ContentValues args = new ContentValues();
        args.put(KEY_SCORES_UPLOADED, true);

        mDb.update(TABLE_SCORES, args, KEY_SCORES_ROWID + "=" + id, null);
	}
    
    /**
     * Create a new score using the board_id provided. If the score is
     * successfully created return the new rowId for that score, otherwise return
     * a -1 to indicate failure.
     * 
     * @param board_id the id of the board that belongs to the score
     * @return rowId or -1 if failed
     */
	public long addScore(String name,long score, long board_id,String more_info) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SCORES_NAME,name);
        initialValues.put(KEY_SCORES_SCORE,score);
        // Milliseconds since the epoch; fetchScoresToUpload orders by this to return the oldest
        // scores first.
        initialValues.put(KEY_SCORES_LAST_MODIFIED,System.currentTimeMillis());
        initialValues.put(KEY_SCORES_BOARD_ID, board_id);
        initialValues.put(KEY_SCORES_MORE_INFO, more_info);

        return mDb.insert(TABLE_SCORES, null, initialValues);
    }
	
	public long addAchievement(String name,String description, long goal) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ACHIEVEMENTS_NAME,name);
        initialValues.put(KEY_ACHIEVEMENTS_DESCRIPTION,description);
        // A new achievement starts incomplete, with no progress toward goal.
        initialValues.put(KEY_ACHIEVEMENTS_STATUS,false);
        initialValues.put(KEY_ACHIEVEMENTS_CURRENT, 0L);
        initialValues.put(KEY_ACHIEVEMENTS_GOAL, goal);

        return mDb.insert(TABLE_ACHIEVEMENTS, null, initialValues);
    }

	/**
	 * Stores the given progress and status as they are, so a lower current or a false status
	 * overwrites what was there.
	 */
	public void improveAchievement(long id, long current, boolean status) {
		ContentValues args = new ContentValues();
        args.put(KEY_ACHIEVEMENTS_STATUS, status);
        args.put(KEY_ACHIEVEMENTS_CURRENT, current);

        mDb.update(TABLE_ACHIEVEMENTS, args, KEY_ACHIEVEMENTS_ROWID + "=" + id, null);
		
	}
    
    /**
     * Return a Cursor over the list of all boards in the database
     * 
     * @return Cursor over all boards
     */
    public Cursor fetchBoards() {

        return mDb.query(TABLE_BOARDS, new String[] {KEY_BOARDS_ROWID,
                KEY_BOARDS_NAME}, null, null, null, null, null);
    }

    /**
     * Return a Cursor over the list of all scores in the database by board
     * 
     * @return Cursor over all scores
     */
    public Cursor fetchScoresByBoard(long board_id, boolean desc) {
    	
    	// desc true lists the highest scores first.
    	String order = desc ? " DESC " : " ASC ";
        return mDb.query(TABLE_SCORES,new String[] {
        										KEY_SCORES_ROWID,
                                                KEY_SCORES_NAME,
                                                KEY_SCORES_SCORE,
                                                KEY_SCORES_LAST_MODIFIED,
                                                KEY_SCORES_BOARD_ID,
                                                KEY_SCORES_MORE_INFO},
                				KEY_SCORES_BOARD_ID + "=" + board_id, null, null, null, KEY_SCORES_SCORE + order);
        
    }
    
    public Cursor fetchScoresToUpload() {
    	
        return mDb.query(TABLE_SCORES,new String[] {
        										KEY_SCORES_ROWID,
                                                KEY_SCORES_NAME,
                                                KEY_SCORES_SCORE,
                                                KEY_SCORES_LAST_MODIFIED,
                                                KEY_SCORES_BOARD_ID,
                                                KEY_SCORES_MORE_INFO},
                								// The default false is stored as 'false' by older engines and as 0 by newer ones.
                								KEY_SCORES_UPLOADED + " IN (?, ?) ", new String[] { "false", "0" }, null, null, KEY_SCORES_LAST_MODIFIED + " ASC ");
        
    }
    
	public Cursor fetchAchievements() {
    	
        return mDb.query(TABLE_ACHIEVEMENTS,new String[] {
        										KEY_ACHIEVEMENTS_ROWID,
                                                KEY_ACHIEVEMENTS_NAME,
                                                KEY_ACHIEVEMENTS_DESCRIPTION,
                                                KEY_ACHIEVEMENTS_STATUS,
                                                KEY_ACHIEVEMENTS_CURRENT,
                                                KEY_ACHIEVEMENTS_GOAL},
                				null, null, null, null, null);
        
    }

	/**
	 * Keeps only the keep_best highest scores of one board and deletes the rest one row at a time.
	 * With 12 scores and keep_best 10, the cursor stops on position 9 and the loop deletes the
	 * rows at positions 10 and 11. With keep_best 0, every score of the board is deleted. Scores
	 * tied at the cut come back in no fixed order, so which of them survives is not defined.
	 */
	public void keepTop(int keep_best, int board_id) {
		
		Cursor scores_cursor = mDb.query(TABLE_SCORES,
                new String[] {KEY_SCORES_ROWID, KEY_SCORES_SCORE, KEY_SCORES_BOARD_ID},
                KEY_SCORES_BOARD_ID + "='" + board_id + "'",
                null,null,null, KEY_SCORES_SCORE + " DESC");
		
		// A board with keep_best scores or fewer is left untouched.
		if(scores_cursor.getCount() > keep_best) {
			
			int c_id = scores_cursor.getColumnIndexOrThrow(KEY_SCORES_ROWID);
			
			// delete every score ranked after the best keep_best ones
			scores_cursor.moveToPosition(keep_best - 1);
			
    		while (scores_cursor.moveToNext()) {
    			mDb.delete(TABLE_SCORES,KEY_SCORES_ROWID + "=" + scores_cursor.getInt(c_id),null);
    		}
    		
    	}
		scores_cursor.close();
	}
	
	/**
	 * position counts from 0 at the highest score. An empty board, or a position at or past the
	 * score count, leaves the cursor on no row, and the read throws.
	 */
	public long getScore(int board_id, int position) {
		
		Cursor score_cursor = mDb.query(TABLE_SCORES,
                new String[] {KEY_SCORES_ROWID, KEY_SCORES_SCORE, KEY_SCORES_BOARD_ID},
                KEY_SCORES_BOARD_ID + "='" + board_id + "'",
                null,null,null, KEY_SCORES_SCORE + " DESC");
		
		score_cursor.moveToPosition(position);
		
		try {
			return score_cursor.getLong(score_cursor.getColumnIndexOrThrow(KEY_SCORES_SCORE));
		} finally {
			score_cursor.close();
		}
	}
	
	/**
	 * Scores are ordered highest first, so the last row holds the board's lowest score. An empty
	 * board makes the read throw.
	 */
	public long getLastScore(int board_id) {
		
		Cursor score_cursor = mDb.query(TABLE_SCORES,
                new String[] {KEY_SCORES_ROWID, KEY_SCORES_SCORE, KEY_SCORES_BOARD_ID},
                KEY_SCORES_BOARD_ID + "='" + board_id + "'",
                null,null,null, KEY_SCORES_SCORE + " DESC");
		
		score_cursor.moveToLast();
		
		try {
			return score_cursor.getLong(score_cursor.getColumnIndexOrThrow(KEY_SCORES_SCORE));
		} finally {
			score_cursor.close();
		}
	}
	
	public void resetBoard(int board_id) {
		// Removes every score of the board, but the board row itself stays.
		mDb.delete(TABLE_SCORES,KEY_SCORES_BOARD_ID + "=" + board_id,null);
		
	}

}
