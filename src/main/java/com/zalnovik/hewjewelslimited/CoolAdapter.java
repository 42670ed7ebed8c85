/*
 * List adapter that draws each item as a row in a custom font and lays a lock image over rows that
 * are locked, reading the unlock flags from default SharedPreferences.
 */
package com.zalnovik.hewjewelslimited;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class CoolAdapter<T> extends ArrayAdapter<T> {

	private Context mCtx;
	private Typeface mFace;
	private LayoutInflater mInflater;
	private SharedPreferences mPrefs;
	
	public CoolAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mCtx = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFace = Typeface.createFromAsset(context.getAssets(), "CHEESEBU.TTF");
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new FrameLayout is built on every call, ignoring convertView, so the lock image can be
		// stacked over the text.
		FrameLayout fl = new FrameLayout(mCtx);
		fl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		TextView tv = (TextView) mInflater.inflate(R.layout.row, fl, false);
		tv.setTypeface(mFace);
		// Row text is the item's toString, e.g. the labels built in Campaign.loadLevels.
		tv.setText(getItem(position).toString());
		fl.addView(tv);
	
		// Locked levels, and all levels past the fourth in this edition, get a lock overlay
		if (mPrefs.getBoolean("unlocked_level_" + (position), false) == false || position > 3) {
			tv.setBackgroundResource(R.drawable.btn_pressed);
			ImageView lock = new ImageView(mCtx);
			lock.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// Positions past 3 always show lock_fullversion; lower positions show lock only when
			// their unlocked_level_ flag is false or missing.
			if (position > 3)
				lock.setImageResource(R.drawable.lock_fullversion);
			else
				lock.setImageResource(R.drawable.lock);
			fl.addView(lock);
		}
		
		return fl;
	}
}
