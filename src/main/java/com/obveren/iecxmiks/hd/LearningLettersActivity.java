/*
 * Shows one letter at a time in upper and lower case, using a custom font and a colour per letter,
 * with the letter set taken from getLetters. Each shown letter pulses and plays its sound, then
 * plays its lower-case sound a second later. Next and previous buttons move a wrapping index. The
 * first letter is shown on the first window focus, not in onCreate. Tapping either letter replays
 * its sound.
 */
package com.obveren.iecxmiks.hd;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LearningLettersActivity extends BaseActivity {

	static final String FONT_NAME = "GEOMETRI.ttf";

	/**
	 * Keyed by the lower-case letter. Every letter returned by getLetters needs an entry here for
	 * showLetter to parse a colour.
	 */
	private static final Map<String, String> COLOR_MAP = new HashMap<String, String>();

	static {
		COLOR_MAP.put("a", "#ff6f07");
		COLOR_MAP.put("b", "#e20000");
		COLOR_MAP.put("c", "#01bf00");
		COLOR_MAP.put("d", "#006de0");
		COLOR_MAP.put("e", "#ff6f07");
		COLOR_MAP.put("f", "#885633");
		COLOR_MAP.put("g", "#0100f6");
		COLOR_MAP.put("h", "#e46695");
		COLOR_MAP.put("i", "#ff6f07");
		COLOR_MAP.put("j", "#01bf00");
		COLOR_MAP.put("k", "#854005");
		COLOR_MAP.put("l", "#e20000");
		COLOR_MAP.put("m", "#0100f6");
		COLOR_MAP.put("n", "#cb0024");
		COLOR_MAP.put("o", "#ff6f07");
		COLOR_MAP.put("p", "#66008c");
		COLOR_MAP.put("q", "#0100f6");
		COLOR_MAP.put("r", "#e20000");
		COLOR_MAP.put("s", "#005c20");
		COLOR_MAP.put("t", "#01bf00");
		COLOR_MAP.put("u", "#ff6f07");
		COLOR_MAP.put("v", "#e46695");
		COLOR_MAP.put("w", "#00017c");
		COLOR_MAP.put("x", "#66008c");
		COLOR_MAP.put("y", "#ff6f07");
		COLOR_MAP.put("z", "#854005");
	}

	private SoundManager mSoundManager;

	private TextView mUpperLetter;

	private Handler mHandler;

	private int mIndex;

	private TextView mLowerLetter;

	private View mNextButton;

	private View mPrevButton;

	private boolean mDirty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.learning_letters);
		
		setBackground(R.id.root, "name");
		
		mSoundManager = SoundManager.getInstance(this);

		mUpperLetter = (TextView) findViewById(R.id.upper_letter);
		mLowerLetter = (TextView) findViewById(R.id.lower_letter);
		mNextButton = findViewById(R.id.button_next);
		mPrevButton = findViewById(R.id.button_prev);
		Typeface tf = Typeface.createFromAsset(getAssets(), FONT_NAME);
		mUpperLetter.setTypeface(tf);
		mLowerLetter.setTypeface(tf);

		setupDimensions();
		registerListeners();
		
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Leaves the screen if the shared sound manager has no loaded sounds, for example after
		// the process was restarted straight into this activity.
		if (!SoundManager.getInstance(this).isInitialized()) {
			finish();
		}
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
            // mDirty keeps later focus gains, such as after a dialog or returning to the screen,
            // from replaying the current letter.
            if (hasFocus && !mDirty) {
                mDirty = true; 
                showLetter();
            }
	}

	private void showNextLetter() {
		// No bound check here, because showLetter wraps an index past the end back to 0.
		mIndex++;
		showLetter();
	}

	private void showPreviousLetter() {
		mIndex--;
		if (mIndex < 0) {
			mIndex = getLetters().size() - 1;
		}

		showLetter();
	}

	private void onLetterClick(View v, String prefix) {
		// Scales to 1.2 around the view centre over 300 ms, then reverses once, so each pulse
		// lasts 600 ms and ends at normal size.
		ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setRepeatCount(1);
		animation.setDuration(300);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        
		v.startAnimation(animation);

		String s = getLetters().get(mIndex);
		// The sound key is the prefix followed by the letter as getLetters returns it. For
		// example, "little_" and "a" give "little_a".
		mSoundManager.play(prefix + s);
	}

	private void showLetter() {
		if (mIndex >= getLetters().size()) {
			mIndex = 0;
		}

		String s = getLetters().get(mIndex);
		// Both cases share one colour, looked up with the lower-case letter in a fixed locale so
		// the key matches the map.
		int color = Color.parseColor(COLOR_MAP.get(s.toLowerCase(Locale.US)));

		mUpperLetter.setText(s.toUpperCase(Locale.US));
		mUpperLetter.setTextColor(color);

		mLowerLetter.setText(s.toLowerCase(Locale.US));
		mLowerLetter.setTextColor(color);

		onLetterClick(mUpperLetter, "");

		// The lower-case sound plays one second later only if the user has not moved to another
		// letter or left the screen in the meantime. The index is compared to detect the first.
		final int index = mIndex;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (index == mIndex && isActive()) {
					onLetterClick(mLowerLetter, "little_");
				}
			}
		}, 1000);
	}

	/**
	 * Letter text is sized in raw pixels at half the screen height, for example 400 px on an 800
	 * px screen.
	 */
	private void setupDimensions() {
		DisplayMetrics dm = getDisplayMetrics();
		int height = dm.heightPixels / 2;
		mUpperLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
		mLowerLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);

		setupButtonDimensions(mNextButton);
		setupButtonDimensions(mPrevButton);
	}

	private void setupButtonDimensions(View button) {
		// Assumes the button's parent is a FrameLayout. Height is two fifths of the screen and
		// width keeps a 335:480 ratio. For example, 800 px gives 320 by 223.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
		DisplayMetrics dm = getDisplayMetrics();
		int height = dm.heightPixels * 2 / 5;
		lp.height = height;
		lp.width = height * 335 / 480;
	}

	private void registerListeners() {
		mNextButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	showNextLetter();
	        }
        });
		
		mPrevButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	showPreviousLetter();
	        }
        });
		
		mUpperLetter.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		onLetterClick(v, "");
	        }
        });

		mLowerLetter.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		onLetterClick(v, "little_");
	        }
        });
	}
}
