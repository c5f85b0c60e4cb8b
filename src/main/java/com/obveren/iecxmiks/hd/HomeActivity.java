/*
 * Runs the home screen. onCreate builds the layout, gives each menu button a click handler, counts
 * the run and pads the loading overlay. Game buttons show an animated progress bar and start the
 * game's activity on a new thread once its sounds are loaded. The more-games, next-step and
 * preferences buttons use a listener that acts only on the third quick tap. onResume hides the
 * overlay, then either sets up home replacement when the child lock is on, or offers a one-time
 * rating request and, failing that, a one-time promo.
 */
package com.obveren.iecxmiks.hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obveren.iecxmiks.R;
import com.obveren.iecxmiks.hd.childlock.ActivityPurger;
import com.obveren.iecxmiks.hd.childlock.BackButtonManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private static final int ACTIVATION_TYPE_NONE = 0;
    private static final int ACTIVATION_TYPE_PROMO_CODE = 1;

    private static final int ACTIVATION_TYPE = ACTIVATION_TYPE_NONE;
    
    /** True once the activity has been created. */
    public static boolean initialized;
    
    /** Handler for post-delayed tasks. */
    private Handler mHandler;

    /**
     * Preferences and the sound manager are assigned before the listeners are registered and
     * before increaseRunCount, which reads mPreferences.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.home);
	    setBackground(R.id.root, "main_bg");
	
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mSoundManager = SoundManager.getInstance(this);
		mBackButtonManager = new BackButtonManager(this, 2, R.string.child_lock_back_button_hint);
	
		mHandler = new Handler();
	    mLoading = findViewById(R.id.loading);

		registerLearningLettersButtonListener();
		registerFishingButtonListener();
		registerShapeButtonListener();
		registerLettersInContextButtonListener();
		registerMoreGamesButtonListener();
		registerNextStepButtonListener();
	    registerPreferencesButtonListener();
	    // Setting any click listener makes the loading view clickable, so while it is visible it
	    // consumes taps that land on it.
	    mLoading.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        }        
        });

		// This runs on every onCreate, so a recreated activity counts as another run.
		increaseRunCount();
		setupDimensions();
	    initialized = true;
	}

    /** Used for the child lock. */
	private BackButtonManager mBackButtonManager;

    private View mLoading;

    private int mProgressCounter;

    @Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// With the child lock on, Back is always reported as handled. If onBackButtonPressed
		// returns false, the home replacement is removed and the process is killed. Otherwise the
		// key is swallowed.
		boolean handled = false;
		if (mHomeButtonManager.isChildLockEnabled() && keyCode == KeyEvent.KEYCODE_BACK) {
					boolean success = mBackButtonManager.onBackButtonPressed();
					if (!success) {
						//Unhome unlocked
						mHomeButtonManager.removeHomeReplacementKeepRunning();
	                	android.os.Process.killProcess(android.os.Process.myPid());
					}
	                
	                handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}				
		
		return handled;
	}
	
	/**
	 * The bottom padding is one sixteenth of the screen height, for example 800 px high gives 50
	 * px.
	 */
	private void setupDimensions() {
	    //Home screen
        int heightPixels = getDisplayMetrics().heightPixels;
        int homeBottomPadding = heightPixels / 16;
        findViewById(R.id.loading).setPadding(0, 0, 0, homeBottomPadding);
	}

	private SoundManager mSoundManager;

	private SharedPreferences mPreferences;
	
	/**
	 * Only this listener passes true, so leaving for more games also removes the home replacement
	 * first.
	 */
	private void registerMoreGamesButtonListener() {    	    	
		findViewById(R.id.more_games).setOnClickListener(new ExternalLinkOnClickListener(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(HomeActivity.this, MoreGamesActivity.class));
			}
		}, true));
	}
	
	private void registerNextStepButtonListener() {
		findViewById(R.id.next_step).setOnClickListener(new ExternalLinkOnClickListener(new Runnable() {
			@Override
			public void run() {
				startActivity(NextStepActivity.class);
			}
		}, false));
	}

    private void registerPreferencesButtonListener() {
        findViewById(R.id.preferences).setOnClickListener(new ExternalLinkOnClickListener(new Runnable() {
             @Override
             public void run() {
				 startActivity(new Intent(HomeActivity.this, PreferencesActivity.class));
             }
         }, false));   
    }

	private void registerLettersInContextButtonListener() {
		findViewById(R.id.letters_in_context).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startProgressAnimation();
                // Loading the sounds happens off the UI thread while the progress bar animates.
                // The activity is started from this worker thread once loading returns. The three
                // game handlers below follow the same pattern.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    	mSoundManager.loadSoundsForLettersInContext();
                    	startActivity(LettersInContextActivity.class);
                    }
                }).start();
			}
		});
	}

	private void registerShapeButtonListener() {
		findViewById(R.id.shapes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startProgressAnimation();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
						mSoundManager.loadSoundsForShapes();
						startActivity(ShapesActivity.class);
                    }
                }).start();
			}
		});
	}

	private void registerFishingButtonListener() {
		findViewById(R.id.fishing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startProgressAnimation();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
						mSoundManager.loadSoundsForFishing();
						startActivity(GoFishingActivity.class);
                    }
                }).start();
			}
		});
	}

	private void registerLearningLettersButtonListener() {
		findViewById(R.id.learning_letters).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startProgressAnimation();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
						mSoundManager.loadSoundsForLearningLetter();
						startActivity(LearningLettersActivity.class);
                    }
                }).start();
			}
		});
	}
	
	/**
	 * Reads the stored count, which is 0 when absent, and writes it back plus one. commit writes
	 * synchronously.
	 */
	private void increaseRunCount() {
		final String key = "runCount";
		SharedPreferences.Editor editor = mPreferences.edit();
		int preValue = getRunCount();
		editor.putInt(key, preValue+1);
		editor.commit();
	}

	/**
	 * The first call stores the current time and returns 0. Later calls return whole elapsed days,
	 * rounded down. For example, 47 hours gives 47/24 = 1.
	 */
	public long getDaysCountSinceFirstRun() {
		long daysCount = 0;
		final String key = "firstRunTimestamp";
		long timestamp = mPreferences.getLong(key, 0);
		if (timestamp == 0) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong(key, new Date().getTime());
			editor.commit();
		} else {
			long now = new Date().getTime();
			daysCount = (now - timestamp) / DateUtils.DAY_IN_MILLIS;
		}
		
		return daysCount;
	}
	
	private void showRatingRequestDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obveren.iecxmiks")));
                }
            };
        new AlertDialog.Builder(this)
            .setTitle(R.string.like_this_app)
            .setMessage(getString(R.string.please_rate))
            .setPositiveButton(getString(R.string.rate_it), onClickListener)
            .setNegativeButton(R.string.no_thanks, null)
            .show();		
	}

	private int getRunCount() {
		final String key = "runCount";
		return mPreferences.getInt(key, 0);
	}

	/**
	 * The flag is stored before the dialog is shown, so the request appears at most once. It needs
	 * more than one whole day since the first run, so at least 2, and more than 3 runs.
	 * Short-circuiting means the first-run time is only recorded once the flag check passes.
	 */
	private boolean checkForRatingRequest() {
		boolean result;
		final String key = "ratingRequestShown";
		boolean ratingRequestShown = mPreferences.getBoolean(key, false);
		if (!ratingRequestShown && getDaysCountSinceFirstRun() > 1 && getRunCount() > 3) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(key, true);
			editor.commit();
			showRatingRequestDialog();
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Static, so the promo is offered at most once per process, whatever number of home activities
	 * are created.
	 */
	private static boolean promoShown;

	/**
	 * Wraps an action so that it runs only after repeated taps. The first tap after a quiet period
	 * shows a hint toast and starts a 3.5 s window.
	 */
	private class ExternalLinkOnClickListener implements View.OnClickListener {

		private static final long HINT_INTERVAL_MILLIS = 3500;
	
		private Runnable mAction;
	
		private long mLastHintTimestamp;
	
		private int mClickCounter;
	
		private boolean mRemoveHomeReplacement;
	
		private Toast mToast;
		
		public ExternalLinkOnClickListener(Runnable action, boolean removeHomeReplacement) {
			mAction = action;
			mRemoveHomeReplacement = removeHomeReplacement;
		}
	
		@Override
		public void onClick(View v) {
	    	// The window is measured from when the hint was shown, not from the last tap. Taps at
	    	// 0, 1000 and 2000 ms give counter values 0, 1 and 2, so the third tap runs the
	    	// action. A tap at 4000 ms shows the hint again and resets the counter.
	    	long timestamp = System.currentTimeMillis();
	    	if (timestamp - mLastHintTimestamp > HINT_INTERVAL_MILLIS) {
	    		showHint();
	    		mLastHintTimestamp = timestamp;
	    		mClickCounter = 0;
	    	} else {
	    		mClickCounter++;
	    	}
	    	
			// The counter is not reset after the action runs, so further taps inside the same
			// window run it again.
			if (mClickCounter >= 2) {
				hideHint();
				if (mRemoveHomeReplacement) {
					mHomeButtonManager.removeHomeReplacementKeepRunning();
				}
				
				mAction.run();
			}
		}

		private void hideHint() {
			if (mToast != null) {
				mToast.cancel();
			}
		}
	
		private void showHint() {
			// Any earlier toast is cancelled so hints do not stack. When the child lock is off,
			// the title is blanked and only the hint text remains.
			hideHint();
	
	    	View layout = getLayoutInflater().inflate(R.layout.child_lock_hint, null);
	    	if (!mHomeButtonManager.isChildLockEnabled()) {
	    	  ((TextView) layout.findViewById(R.id.title)).setText("");
	    	}
			
	    	((TextView) layout.findViewById(R.id.text)).setText(R.string.child_lock_button_hint);
			
			Toast t = new Toast(getApplicationContext());
			t.setGravity(Gravity.CENTER, 0, 0);
			t.setDuration(Toast.LENGTH_LONG);
			t.setView(layout);
			mToast = t;
			mToast.show();
		}
	}

    private void startActivity(Class<? extends Activity> c) {  
    	startActivity(new Intent(this, c));
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Hides the progress overlay left visible when a game was launched from here.
		mLoading.setVisibility(View.GONE);
		
		if (mHomeButtonManager.isChildLockEnabled()) {
			mHomeButtonManager.setupHomeReplacement();
			ActivityPurger.startActivityPurgers(this);
		} else {
		    // The promo is tried only when no rating request was shown on this resume.
		    if (!checkForRatingRequest()) {
		        showTrainsPromo();
	        }
		}
	}

    /**
     * The promo activity is instantiated directly only to query isShowable and its paid-app
     * package name. It is then started by class. It needs more than 2 runs, a time before the
     * deadline, and the paid app not installed.
     */
    private boolean showTrainsPromo() {
    	boolean result = false;
    	if (!promoShown) {
	    	// The month argument goes straight into Calendar.MONTH, which counts from zero.
	    	final Date dateDeadline = createDate(2013, 3, 4);
	    	final Date now = new Date();
	    	if (getRunCount() > 2 && now.before(dateDeadline)) {
		    	final TrainsPromoActivity activity = new TrainsPromoActivity();
		    	if (activity.isShowable(mPreferences) && !isInstalled(activity.getPaidAppPackageName())) {
		    		promoShown = true;
		    		startActivity(activity.getClass());
		    		result = true;
		    	}
	    	}
    	}
    	return result;
    }
    
    /**
     * A linear scan over installed applications. A null package name returns false without
     * querying.
     */
    private boolean isInstalled(String packageName) {
    	boolean foundItem = false;
    	if (packageName != null) {
	    	PackageManager pm = getPackageManager();
	    	List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	    	for (ApplicationInfo applicationInfo : apps) {
				if (packageName.equals(applicationInfo.packageName)) {
					foundItem = true;
					break;
				}
			}
    	}
    	return foundItem;
    }
    
	///////////////////////////////////////////////////////////////////////////////////////
	///     date manipulation
	///////////////////////////////////////////////////////////////////////////////////////
    private Date createDate(int year, int month, int day) {
    	// Starts from the current time, so the hour, minute and second fields keep today's values.
    	final Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.YEAR, year);
    	calendar.set(Calendar.MONTH, month);
    	calendar.set(Calendar.DAY_OF_MONTH, day);
    	return calendar.getTime();
    }
	
    /**
     * Starts from the first segment. Each call posts its own repeating update chain.
     */
    private void startProgressAnimation() {
        mLoading.setVisibility(View.VISIBLE);
        mProgressCounter = 1;
        updateProgressBar();
    }

    /**
     * The loop repeats every 500 ms and stops once mActive is false when a callback runs. The
     * counter cycles through 1, 2, 3, 4, 5 and then 0. At 0 all five tagged segments are hidden,
     * then the count climbs again from 1.
     */
    private void updateProgressBar() {
        if (mActive) {
            View progressBar = findViewById(R.id.progress_bar);
            for (int i = 1; i <= 5; i++) {
                progressBar.findViewWithTag("" + i).setVisibility(i <= mProgressCounter ? View.VISIBLE : View.INVISIBLE);
            }
            mProgressCounter++;
            if (mProgressCounter > 5) {
                mProgressCounter = 0;
            }
            mHandler.postDelayed(new Runnable() { @Override public void run() {
                updateProgressBar();
            }}, 500);
        }
    }
}
