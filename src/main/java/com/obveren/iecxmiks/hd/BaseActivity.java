/*
 * Screen behaviour shared by the game's activities. On creation it locks landscape orientation on
 * API 9 and later, sends volume keys to the music stream, and creates the preference store,
 * home-button manager and handler. Each resume rebuilds the letter pool from three preference
 * switches and marks the activity active; each pause clears that flag and pauses sounds. Sounds
 * posted through play check the flag when they fire, so any queued before a pause stay silent. The
 * options menu opens the preferences screen, and the search key is swallowed.
 */
package com.obveren.iecxmiks.hd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obveren.iecxmiks.R;
import com.obveren.iecxmiks.hd.childlock.HomeButtonManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BaseActivity extends Activity {

	protected static final Random RANDOM = new Random();
	

    public static final int ANDROID_BUILD_GINGERBREAD = 9;
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	
	/**
	 * Letter groups switched on or off by the preference keys a_h, i_q and r_z; together they
	 * cover a to z.
	 */
	static final String[] A_H = { "a", "b", "c", "d", "e", "f", "g", "h" };
	static final String[] I_Q = { "i", "j", "k", "l", "m", "n", "o", "p", "q" };
	static final String[] R_Z = { "r", "s", "t", "u", "v", "w", "x", "y", "z" };
	
	private static final int PREFERENCES_MENU_ITEM = 2;

	/**
	 * True between onResume and onPause; read by delayed sound callbacks.
	 */
	protected boolean mActive;
	protected HomeButtonManager mHomeButtonManager;
	
	private SharedPreferences mPreferences;

	private List<String> mLetters = new ArrayList<String>();
	
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
		    setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    }
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mHomeButtonManager = new HomeButtonManager(this);
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so changes made in the preferences screen apply on return.
		initLetters();
		mActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
		SoundManager soundMgr = SoundManager.getInstance(this);
	    if (soundMgr.isInitialized()) {
	    	soundMgr.autoPause();
	    }
	}
	
	/**
	 * Makes {@code sound} play back after {@code delay}.  May be cancelled
	 * before it gets played if activity is not active any more.
	 * @param sound Sound to play.
	 * @param delay Time until the sound is played.
	 */
	public void play(final String sound, final long delay) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted runnables are not removed on pause, so this check is what drops the
				// sound.
				if (mActive) {
					SoundManager.getInstance(BaseActivity.this).play(sound);
				}
			}
		}, delay);
	}
	
	public boolean isActive() {
		return mActive;
	}
	
	protected List<String> getLetters() {
		// Returns a copy, so callers can reorder or trim it without touching the pool.
		return new ArrayList<String>(mLetters);
	}
	
	protected String getRandomLetter() {
		// Needs a non-empty pool: with all three groups switched off the list is empty and nextInt
		// rejects a zero bound.
		return mLetters.get(RANDOM.nextInt(mLetters.size()));
	}
	
	protected DisplayMetrics getDisplayMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
	
	private void initLetters() {
		mLetters.clear();
		if (mPreferences.getBoolean("a_h", true)) {
			Collections.addAll(mLetters, A_H);
		}
		if (mPreferences.getBoolean("i_q", true)) {
			Collections.addAll(mLetters, I_Q);
		}
		if (mPreferences.getBoolean("r_z", true)) {
			Collections.addAll(mLetters, R_Z);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem preferencesItem = menu.add(0, PREFERENCES_MENU_ITEM, 1, getString(R.string.preferences));
		preferencesItem.setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (item.getItemId() == PREFERENCES_MENU_ITEM) {
			Intent prefsIntent = new Intent(this, PreferencesActivity.class);
			startActivity(prefsIntent);
			consumed = true;
		}
		return consumed;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// The search key is consumed so it does nothing inside the game.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	protected void setBackground(int viewId, String imageResourceName) {
		View imageView = findViewById(viewId);
		imageView.setBackgroundResource(DrawableUtils.getDrawableResourceByResolution(getResources(), imageResourceName));
	}
}
