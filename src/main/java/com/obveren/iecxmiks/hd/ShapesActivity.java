/*
 * Runs a shape-building puzzle. Each Task from TaskFactory, keyed by name, supplies an outline, a
 * finished image and pieces that DrawView lets the user place. mTaskIndex picks the current task
 * from getLetters(); it is restored from the "taskIndex" preference in onResume and saved in
 * onPause. The first window focus shows the task and plays the prompt. DrawView then reports start
 * and completion through TaskListener: start hides the navigation buttons, and completion swaps
 * the outline for the finished image, plays a compliment and the task's name, and shows the
 * buttons again. The previous and next buttons wrap around the list.
 */
package com.obveren.iecxmiks.hd;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obveren.iecxmiks.R;

import java.util.Map;

public class ShapesActivity extends BaseActivity implements TaskListener {
    /**
     * Reference field size in pixels; when scaled, the play area keeps this 5:3 shape.
     */
    private static final int ORIGINAL_HEIGHT = 750;
    private static final int ORIGINAL_WIDTH = 1250;
	private SharedPreferences mPreferences;
	private DrawView mDrawView;
	private ImageView mOutline;
	private ImageView mImage;
	/**
	 * Set on the first focus gain, so the initial task and its prompt are shown once per activity
	 * instance and not on every refocus.
	 */
	private boolean mDirty;
	private int mTaskIndex;
	private SoundManager mSoundManager;
	private Handler mHandler;
	private Map<String, Task> mTaskMap;
    private View mNextButton;
    private View mPrevButton;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shapes);

		setBackground(R.id.main_bg, "shapes_bg");

		mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mHandler = new Handler();

        mPrevButton = findViewById(R.id.prev_button);
        mNextButton = findViewById(R.id.next_button);
        registerNavigationButtonListeners();
		
		mImage = (ImageView)findViewById(R.id.image);
		mOutline = (ImageView)findViewById(R.id.outline);
		
		mDrawView = (DrawView)findViewById(R.id.draw_view);
		mDrawView.setTaskListener(this);
		
		mTaskMap = new TaskFactory(this).createTasks();
		mSoundManager = SoundManager.getInstance(this);

        setupDimensions();
	}

    @Override
	protected void onResume() {
		super.onResume();

		// If no SoundManager load method has run in this process, the screen closes instead of
		// running without sounds.
		if (!SoundManager.getInstance(this).isInitialized()) {
		    finish();
		} else {
			setupPositioning();
			// A stored index past the end of the current list is wrapped to 0 later by getTask.
			mTaskIndex = mPreferences.getInt("taskIndex", 0);		
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (!mDirty) {
        		mDirty = true;

        		showTask();

                // Plays the "build_letters" prompt one second after the task appears.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSoundManager.play("build_letters");
                    }
                }, 1000);
            }

            // Runs on every focus gain, so the buttons reappear even if they were hidden when
            // focus was lost.
            showNavigationButtons();
        }
    }

    @Override
	protected void onPause() {
	    super.onPause();

	    // Saved on each pause so the user comes back to the same task.
	    storeTaskIndex();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleNavigation();
        
        // Returning false keeps the options menu from showing, so the menu key only toggles the
        // navigation buttons.
        return false;
    }

    @Override
	public void onTaskCompleted() {
	    mImage.setImageResource(getTask().getImageResource());
	    mImage.setVisibility(View.VISIBLE);
	    mOutline.setVisibility(View.GONE);
	        
	    // Both fades come from createAnimation: after a 500 ms offset, the drawn pieces fade out
	    // over 2 s while the finished image fades in over the same span.
	    mDrawView.startAnimation(createAnimation(1, 0));
	    mImage.setVisibility(View.VISIBLE);
	    mImage.startAnimation(createAnimation(0, 1));
	        
	    // The compliment plays after 500 ms, and playLetterName waits another 1500 ms, so the name
	    // follows 2 s after completion.
	    mHandler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
                mSoundManager.playCompliment();
                playLetterName(getTask().getName());

                showNavigationButtons();
	        }
	    }, 500);
	}

    @Override
    public void onTaskStarted() {
        hideNavigationButtons();
    }

	private void showTask() {
	    Task task = getTask();

	    mImage.clearAnimation();
        mImage.setVisibility(View.GONE);
        
        // DrawView receives the new task's pieces before the old image is released and the new
        // outline is shown.
        mDrawView.reset(task.getPieces());
	    mDrawView.clearAnimation();
	    mDrawView.requestFocus();

	    releaseResources();

        mOutline.setImageResource(task.getOutlineResource());
        mOutline.setVisibility(View.VISIBLE);
	}

	private Task getTask() {
		// A stored index past the end of the current list restarts at the first task.
		if (mTaskIndex >= getLetters().size())
			mTaskIndex = 0;
		
		// Returns null if letters.json has no task with this name.
		return mTaskMap.get(getLetters().get(mTaskIndex));
	}

	private void hideNavigationButtons() {
	    mPrevButton.setVisibility(View.GONE);
	    mNextButton.setVisibility(View.GONE);
	}
	
	private void showNavigationButtons() {
        mPrevButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
    }
	
	private void toggleNavigation() {
	    if (mPrevButton.getVisibility() == View.VISIBLE) {
	        hideNavigationButtons();
	    } else {
	        showNavigationButtons();
	    }
	}

	private AlphaAnimation createAnimation(int fromAlpha, int toAlpha) {
	    AlphaAnimation result = new AlphaAnimation(fromAlpha, toAlpha);
	    
	    // setFillAfter keeps the end alpha, so the draw view stays invisible and the image stays
	    // opaque once the fades finish.
	    result.setFillAfter(true);
	    result.setDuration(2000);
	    result.setStartOffset(500);
	    
	    return result;
	}
	
	private void registerNavigationButtonListeners() {
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousTask();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextTask();
            }
        });
    }
	
	private void showNextTask() {
        increaseIndex();
        showTask();
	}

    private void showPreviousTask() {
        decreaseIndex();
        showTask();
    }

    private void increaseIndex() {
        // Wraps forward; with 10 tasks, index 9 becomes 0.
        mTaskIndex = (mTaskIndex + 1) % getLetters().size();
    }

    private void decreaseIndex() {
        // Adding the size before the modulo keeps the result non-negative: with 10 tasks, index 0
        // becomes (0 - 1 + 10) % 10 = 9.
        mTaskIndex = (mTaskIndex - 1 + getLetters().size()) % getLetters().size();
    }

	private void storeTaskIndex() {
		SharedPreferences.Editor editor = mPreferences.edit();
		
		editor.putInt("taskIndex", mTaskIndex);
		// commit writes synchronously, so the index is stored before the pause completes.
		editor.commit();
	}

	private void releaseResources() {
		mImage.setImageDrawable(null);
		mOutline.setBackgroundDrawable(null);
		System.gc();
	}

	private void setupPositioning() {
		boolean easyPositioningEnabled = mPreferences.getBoolean("easy_positioning_enabled", true);
	
		// Piece.sDestEpsilon is static, so this tolerance applies to all pieces. Easy positioning
		// is on by default and doubles the default value.
		Piece.sDestEpsilon = (easyPositioningEnabled ? 2 : 1) * Piece.DEFAULT_DEST_EPSILON;
	}

	private void playLetterName(final String letter) {
	    mHandler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            // Plays the name only if the user has not moved to another task during the delay.
	            if (getTask().getName().equals(letter)) {
	                mSoundManager.play(letter);
	            }
	        }
	    }, 1500);
	}

    private void setupDimensions() {
        setupPuzzleDimensions();
        setupButtonDimensions();
    }

    private void setupButtonDimensions() {
        setupButtonDimensions(mNextButton);
        setupButtonDimensions(mPrevButton);
    }
    
    private void setupButtonDimensions(View button) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Shrinks the 128 px buttons on screens shorter than 1125 px and never enlarges them. A
        // 750 px high screen gives 128 x 0.667, or 85 px.
        int size = (int) (128 * Math.min(1, (float)getDisplayMetrics().heightPixels / 1125));

        lp.width = size;
        lp.height = size;
    }

    private void setupPuzzleDimensions() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // The static fields are reset first, so a scaled size set by an earlier instance does not
        // carry over.
        Piece.FIELD_WIDTH = ORIGINAL_WIDTH;
        Piece.FIELD_HEIGHT = ORIGINAL_HEIGHT;

        // The 1250 x 750 field is used unscaled when the screen can hold it and is at most 1800 px
        // wide; otherwise it is scaled by the smaller ratio. On 1024 x 600 the ratios are 0.819
        // and 0.8, giving a 1000 x 600 field. On 1920 x 1080 the factor is 1.44, giving 1800 x
        // 1080.
        if (width < ORIGINAL_WIDTH || height < ORIGINAL_HEIGHT || width > 1800) {
            float factor = Math.min((float)width / ORIGINAL_WIDTH, (float)height / ORIGINAL_HEIGHT);

            int fieldWidth = (int) (ORIGINAL_WIDTH * factor);
            int fieldHeight = (int) (ORIGINAL_HEIGHT * factor);

            Piece.FIELD_WIDTH = fieldWidth;
            Piece.FIELD_HEIGHT = fieldHeight;

            findViewById(R.id.task_container).setLayoutParams(new FrameLayout.LayoutParams(fieldWidth, fieldHeight, Gravity.CENTER));

            // DrawView gets the same factor as the container, so both use one scale.
            mDrawView.setScalingRatio(factor);
        }
    }
}
