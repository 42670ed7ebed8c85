/*
 * Plays three short effects from a SoundPool, each only when the sound_effects preference is true
 * or absent. The constructor loads the clips, the play methods can then be called repeatedly, and
 * allStop releases the pool last.
 */
package com.zalnovik.hewjewelslimited;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

public class Sound
{
   private SoundPool mPool;
   private SharedPreferences prefs;
   
   
   private final int MAX_STREAMS = 10;
   private int mSoundIdHit;
   private int mSoundIdDisappear;
   private int mSoundIdClick;


   
   public Sound(Context context) {
      mPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
      mSoundIdHit = mPool.load(context, R.raw.hit, 1);
      mSoundIdDisappear = mPool.load(context, R.raw.disappear, 1);
      mSoundIdClick = mPool.load(context, R.raw.click, 1);
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
   }

   public void playHit() {
	   // The preference is read on every call, so a settings change takes effect at once. play
	   // uses full volume on both channels, priority 1, no loop and normal rate.
	   if (prefs.getBoolean("sound_effects", true))
		   mPool.play(mSoundIdHit, 1, 1, 1, 0, 1);
   }
   
   public void playDisappear() {
	   if (prefs.getBoolean("sound_effects", true))
		   mPool.play(mSoundIdDisappear, 1, 1, 1, 0, 1);
   }
   
   public void playClick() {
	   if (prefs.getBoolean("sound_effects", true))
		   mPool.play(mSoundIdClick, 1, 1, 1, 0, 1);
   }

   public void allStop() {
	     mPool.release();
   }
}
