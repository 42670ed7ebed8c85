/*
 * Reads the level definitions kept as JSON raw resources into Level objects, and marks level 0 as
 * unlocked in the default shared preferences. The constructor writes that flag and then parses
 * every resource up front through getLevel. getLevel reads the raw text with readFile, parses it,
 * and converts its fields with txt2bck, txt2game, txt2hex and json2int. getPreLoadedLevel then
 * serves the cached objects, while getLevel parses a fresh copy on each call. A resource that
 * fails to parse shows a toast and leaves null in its slot.
 */
package com.zalnovik.hewjewelslimited;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelManager
{	
	/**
	 * Index i of this array is the level number used everywhere else, so level_1 is number 0,
	 * getLevelNumber returns 16, and valid numbers are 0 to 15.
	 */
	private int[] mLevelsId = { R.raw.level_1, R.raw.level_2, R.raw.level_3, R.raw.level_4, 
								R.raw.level_5, R.raw.level_6, R.raw.level_7, R.raw.level_8, 
								R.raw.level_9, R.raw.level_10, R.raw.level_11, R.raw.level_12,
								R.raw.level_13, R.raw.level_14, R.raw.level_15, R.raw.level_16
							};	
	/**
	 * Cache filled by loadAllLevels in the same order as mLevelsId; an entry is null when its file
	 * failed to parse.
	 */
	private Level mLevels[] = new Level[mLevelsId.length];
	private Resources mR;
	private Context mCtx;
	
	public LevelManager(Context ctx)
	{
		mR = ctx.getResources();
		mCtx = ctx;
		// by default the first level is always unlocked
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		// This overwrites any stored value for the key on every construction, and commit writes it
		// synchronously before any level is parsed.
		editor.putBoolean("unlocked_level_"+0, true);
		editor.commit();
		
		// Every level file is read here, so a corrupted file shows its toast while the manager is
		// still being created.
		loadAllLevels();
	}
	
	private void loadAllLevels()
	{
		int N = mLevelsId.length;
		for (int i = 0; i < N; i ++)
			mLevels[i] = getLevel(i);
	}
	
	/**
	 * Returns the cached object with no range check, so lvl_nb must be 0 to getLevelNumber()-1;
	 * any other value throws ArrayIndexOutOfBoundsException instead of returning null the way
	 * getLevel does.
	 */
	public Level getPreLoadedLevel(int lvl_nb)
	{
		return mLevels[lvl_nb];
	}
	
	public int getLevelNumber()
	{
		return mLevelsId.length;
	}
	
	/**
	 * Returns null when the number is out of range, or when any required key is missing or has the
	 * wrong type.
	 */
	public Level getLevel(int lvl_nb)
	{
		if (lvl_nb < 0)
			return null;
		if (lvl_nb>= mLevelsId.length)
			return null;
		
		Level l=null;
		try{
			
			JSONObject jo = new JSONObject(readFile(mLevelsId[lvl_nb]));
			
			// The background name is used twice: as the theme string, and through txt2bck as a
			// drawable id. The points value becomes the max score and bar the initial bar value.
			l = new Level(
					jo.getString("title"),
					jo.getString("background"),
					lvl_nb,
					txt2bck(jo.getString("background")),
					txt2hex(jo.getString("hex")),
					txt2game(jo.getString("game")),
					jo.getInt("points"), 
					jo.getInt("bar"), 
					json2int(jo.getJSONArray("locked")),
					json2int(jo.getJSONArray("d_2")),
					json2int(jo.getJSONArray("d_4")),
					json2int(jo.getJSONArray("d_6")),
					json2int(jo.getJSONArray("d_8")),
					json2int(jo.getJSONArray("d_10")),
					json2int(jo.getJSONArray("d_12")),
					jo.getString("wiki")
					);
			
		}catch(JSONException e){
			
			// After the toast, l stays null, so callers of getLevel must handle a null level.
			Toast.makeText(mCtx, "Level file corrupted!", Toast.LENGTH_SHORT).show();
			
		}
		return l;
	}
	
	/**
	 * Copies a JSON number array into an int array of the same length. An empty array gives an
	 * empty result, and an element that can't be read as an int throws JSONException, which
	 * getLevel catches.
	 */
	private int[] json2int(JSONArray mas) throws JSONException{
		int[] a;
		int N = mas.length();
		a = new int[N];
		for (int i = 0; i < N; i ++)
			a[i] = mas.getInt(i);
		return a;
	}
	
	// every level uses the same hex type
	private int txt2hex(String txt){
		return 2;
	}
	
	// game types: 1 = max, 2 = blitz, 3 = time, 4 = moves (default)
	private int txt2game(String txt){
		if (txt.equals("max"))
			return 1;
		if (txt.equals("moves"))
			return 4;
		if (txt.equals("blitz"))
			return 2;
		if (txt.equals("time"))
			return 3;
		return 4;
	}
	
	/**
	 * Names are matched case-sensitively, and any other name yields 0 instead of a drawable id.
	 */
	private int txt2bck(String txt){
		if (txt.equals("Aztec"))
			return R.drawable.background_aztec;
		if (txt.equals("Babylon"))
			return R.drawable.background_babylon;
		if (txt.equals("Egypt"))
			return R.drawable.background_egypt;
		if (txt.equals("Asia"))
			return R.drawable.background_asia;
		return 0;
	}
	
	public String readFile(int r)
	{
		// No charset is given, so the platform default is used. The text is built one char at a
		// time while the reader reports ready.
		InputStreamReader isr = new InputStreamReader(mR.openRawResource(r));	
		int i;
		StringBuilder sb = new StringBuilder();
		try {
			while (isr.ready()){
				i = isr.read();
				sb.append((char) i);
			}
			isr.close();
		} catch (IOException e) {
			Toast.makeText(mCtx, "Problem loading the level!", Toast.LENGTH_SHORT).show();
			// An empty string makes the JSONObject constructor in getLevel throw, so a read
			// failure also ends in the corruption toast and a null level.
			return "";
		}
		return sb.toString();
	}
	
	/**
	 * Immutable holder for one parsed level. Because it is a non-static inner class, each instance
	 * is tied to a LevelManager. Its arrays are stored by reference, and the getters return those
	 * same arrays.
	 */
	public class Level{
		
		private final int _number;
		private final int _bck;
		private final int _game_tp;
		private final int _hex_tp;
		private final int[] _lk;
		private final int[] _d_2;
		private final int[] _d_4;
		private final int[] _d_6;
		private final int[] _d_8;
		private final int[] _d_10;
		private final int[] _d_12;
		private final int _bar;
		private final int _max;
		private final String _title;
		private final String _theme;
		private final String _wiki;
		
		public Level(String title, String theme, int number, int bck, int hex_tp, int game_tp, int max, int bar,
				int[] lk, int[] d_2, int[] d_4, int[] d_6, int[] d_8, int[] d_10, int[] d_12, String wiki)
		{			
			_number = number;
			_bck = bck;
			_game_tp = game_tp;
			_hex_tp = hex_tp;
			_lk = lk;
			_d_2 = d_2;
			_d_4 = d_4;
			_d_6 = d_6;
			_d_8 = d_8;
			_d_10 = d_10;
			_d_12 = d_12;
			
			_bar = bar;
			_max = max;
			
			_title = title;
			_theme = theme;
			_wiki = wiki;
		}
		
		public String getWiki(){
			return _wiki;
		}
		
		public String getTitle(){
			return _title;
		}
		
		public int getNumber(){
			return _number;
		}
		
		public String getTheme(){
			return _theme;
		}
		
		public int getBackground(){
			return _bck;
		}
		
		// directions 1..6 map clockwise to the 12, 2, 4, 6, 8 and 10 o'clock rows
		public int[] getLastRow(int direction)
		{
			// A direction outside 1 to 6 matches no case and returns null.
			int[] row=null;
			switch (direction){
			case 1:
				row = _d_12;break;
			case 2:
				row = _d_2;break;
			case 3:
				row = _d_4;break;
			case 4:
				row = _d_6;break;
			case 5:
				row = _d_8;break;
			case 6:
				row = _d_10;break;
			}
			return row;
		}
		
		public int getMaxScore(){
			return _max;
		}
		
		public int getIniBar()
		{
			return _bar;
		}
		
		public int[] getLocked()
		{
			return _lk;
		}
		
		public int getHexType(){
			return _hex_tp;
		}
		
		public int getGameType(){
			return _game_tp;
		}
	}
}
