/*
 * Runs the main menu: it sets up a full-screen layout and fonts, fades in a staggered splash, and
 * routes button presses to other screens. A ViewSwitcher holds two menus; start moves forward to
 * game_menu, and Back returns from it. The four mode handlers all open Campaign and differ only in
 * the PARA_MODE extra. One Sound, created in onCreate and released in onDestroy, plays the click
 * for every handler.
 */
package com.zalnovik.hewjewelslimited;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class StartScreen extends Activity {

	private Sound mSound;
	private ViewSwitcher mSwitcher;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
     		                 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        setContentView(R.layout.main);
        mSound = new Sound(this);
        mSwitcher = (ViewSwitcher)findViewById(R.id.switcher);
        // The same typeface is applied to the five menu buttons and four mode labels below.
        Typeface fnt = Typeface.createFromAsset(getAssets(),"CHEESEBU.TTF");
        
        // Setting fonts
        Button btn;
        btn = (Button)findViewById(R.id.btn_start);
        btn.setTypeface(fnt);
        btn = (Button)findViewById(R.id.btn_highscores);
        btn.setTypeface(fnt);
        btn = (Button)findViewById(R.id.btn_help);
        btn.setTypeface(fnt);
        btn = (Button)findViewById(R.id.btn_settings);
        btn.setTypeface(fnt);
        btn = (Button)findViewById(R.id.btn_quit);
        btn.setTypeface(fnt);
        
        TextView txt;
        txt = (TextView)findViewById(R.id.label_campaign);
        txt.setTypeface(fnt);
        txt = (TextView)findViewById(R.id.label_blitz);
        txt.setTypeface(fnt);
        txt = (TextView)findViewById(R.id.label_survival);
        txt.setTypeface(fnt);
        txt = (TextView)findViewById(R.id.label_time);
        txt.setTypeface(fnt);
        
        showSplashScreen();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back steps back only while game_menu is showing. Otherwise the default handling
			// runs, which finishes the activity.
			if (mSwitcher.getCurrentView().getId() == R.id.game_menu){
				mSwitcher.showPrevious();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
    }
    
    public void start(View v){
    	mSound.playClick();
    	// Advances the switcher to its next view; onKeyDown reverses this when that view is
    	// game_menu.
    	mSwitcher.showNext();
    }
    
    public void highscores(View v){
    	mSound.playClick();
    	Intent i = new Intent(this, HighScores.class);
		startActivity(i);
    }
    
    public void campaign(View v){
    	mSound.playClick();
    	Intent i = new Intent(this, Campaign.class);
		i.putExtra(Campaign.PARA_MODE, Campaign.MODE_CAMPAIGN);
		startActivity(i);
    }
    
    public void survival(View v){
    	mSound.playClick();
    	Intent i = new Intent(this, Campaign.class);
		i.putExtra(Campaign.PARA_MODE, Campaign.MODE_SURVIVAL);
		startActivity(i);
    }
    
    public void blitz(View v){
    	mSound.playClick();
    	Intent i = new Intent(this, Campaign.class);
		i.putExtra(Campaign.PARA_MODE, Campaign.MODE_BLITZ);
		startActivity(i);
    }
    
    public void time(View v){
    	mSound.playClick();
    	Intent i = new Intent(this, Campaign.class);
		i.putExtra(Campaign.PARA_MODE, Campaign.MODE_TIME);
		startActivity(i);
    }
    
    public void help(View v){
    	mSound.playClick();
    	Help.showHelpPlay(this, null);
    }
    
    public void settings(View v){
    	mSound.playClick();
    	Intent i = new Intent(this, SettingsScreen.class);
		startActivity(i);
    }
    
    public void quit(View v){
    	mSound.playClick();
    	// Closes only this activity; onDestroy then releases the Sound.
    	finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the SoundPool loaded in onCreate; mSound must not be used after this.
		mSound.allStop();
	}
	
	private void showSplashScreen()
	{
		Typeface fnt = Typeface.createFromAsset(getAssets(),"Boingo.ttf");
		// Declared final so the click listener and the timer callback below can refer to it.
		final LinearLayout splash_screen = (LinearLayout) findViewById(R.id.splash_screen);
		splash_screen.setVisibility(View.VISIBLE);
        splash_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				splash_screen.setVisibility(View.GONE);	
			}
		});
        
        // Each child is cast to TextView, so the splash layout must hold only TextViews.
        int nb = splash_screen.getChildCount();
        long time=0;
        for (int i = 0; i < nb; i ++)
        {
        	final TextView tv = (TextView) splash_screen.getChildAt(i);
        	tv.setTypeface(fnt);
        	
        	// fade each line in, staggered by half a second
        	AlphaAnimation a = new AlphaAnimation(0,1);
        	// Child i starts at i*500 ms and fades for 1000 ms. With four children, the fades
        	// start at 0, 500, 1000 and 1500 ms, the last ends at 2500 ms, and time ends the loop
        	// at 2000.
        	a.setStartOffset(time);
        	a.setDuration(1000);
        	time += 500;
        	a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Makes each line visible once its fade ends, so it stays shown after the
					// animation.
					tv.setVisibility(View.VISIBLE);
				}
			});
        	tv.startAnimation(a);
        }
        // The timer runs time+1000 ms, which is 500 ms after the last fade ends (3000 ms for four
        // lines). The one-second ticks do nothing; only onFinish matters.
        CountDownTimer cdt = new CountDownTimer(time+1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				// This has no further effect if a tap already set the splash to GONE.
				splash_screen.setVisibility(View.GONE);
			}
		};
        cdt.start();
	}
}
