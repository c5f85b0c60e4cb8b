/*
 * Runs a letter-fishing game of three rounds, then opens OceanImageActivity as the prize. onResume
 * builds the screen once, and startDelayed waits until FishingView has a drawing thread before it
 * calls showNextTask to choose a letter and a required count of 2 or 3. The drawing thread reports
 * each caught fish through onCatchFish, which checks the letter, plays sounds, counts progress and
 * schedules the next round. Fields touched by both threads are changed inside the surface holder's
 * lock, and view updates are sent back to the UI thread.
 */
package com.obveren.iecxmiks.hd;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import java.util.Locale;

/**
 * Try to catch necessary amout of fishes for each letter.<br/>
 * If enough catched - show next task or if 3 tasks completed - go to OceanImageActivity
 * 
 * @see OceanImageActivity
 */
public class FishingActivity extends BaseActivity implements FishingView.CatchFishListener {
  private static final int MIN_REQUIRED_AMOUNT = 2;
  private static final int MAX_REQUIRED_AMOUNT = 3;
  private static final int MODE_UPPER_CASE = 0;
  private static final int MODE_LOWER_CASE = 1;
  private static final int COMPLETED_TASKS_THRESHOLD = 3;

  /**
   * Static, so it is shared by every instance of this activity: the first five "more" hints always
   * play, and later ones play only half the time.
   */
  private static int sFishesToGoHintCounter;

  private FishingView mFishingView;
  private TextView mLetterView;
  private ImageView mCatIcon;

  private SoundManager mSoundManager;
  private Handler mHandler = new Handler();
  /**
   * Stays false until the delayed start finds a drawing thread, so touch handlers do not use
   * getThread() before one exists.
   */
  private boolean mTaskStarted;

  private String mLetter;
  private int mRequiredAmount;
  private int mCurrentAmount;
  private int mMode;
  /**
   * While true, further catches are ignored until showNextTask starts the next round.
   */
  private boolean mTaskCompleted;
  private int mCompletedTasksCounter;
  private long mLastTouch;
  /**
   * Counts wrong catches in the current round, so the try-again hint plays on the 1st, 3rd, 5th
   * wrong fish and so on.
   */
  private int mRequiredFishHintCounter;
  /**
   * Set on the first successful resume, so later resumes only restart the paused thread and do not
   * rebuild the layout or restart the game.
   */
  private boolean mDirty;

  @Override
  protected void onResume() {
    super.onResume();
    // Without initialized sounds the activity closes instead of running a silent game.
    if (!SoundManager.getInstance(this).isInitialized()) {
      finish();
    } else if (mDirty) {
      if (mFishingView != null && mFishingView.getThread() != null) {
        mFishingView.getThread().resumeGame();
      }
    } else {
      mDirty = true;

      setContentView(R.layout.fishing);

      mSoundManager = SoundManager.getInstance(this);
      mFishingView = (FishingView) findViewById(R.id.fishing);
      mFishingView.setCatchFishListener(this);
      mLetterView = (TextView) findViewById(R.id.letter);
      mLetterView.setTypeface(Typeface.createFromAsset(getAssets(), "GEOMETRI.ttf"));
      mCatIcon = (ImageView) findViewById(R.id.cat_icon);
      mCatIcon.setImageResource(R.drawable.cat_button_normal);
      mCatIcon.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // A press on the cat stops its blinking and drops the hook, but only once a task is
          // running.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mCatIcon.clearAnimation();
            if (mTaskStarted) {
              mFishingView.getThread().startHookMoving();
            }
            mCatIcon.setImageResource(R.drawable.cat_button_pressed);
          } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mCatIcon.setImageResource(R.drawable.cat_button_normal);
          }
          // Returning true keeps the touch stream, so ACTION_UP arrives and restores the normal
          // image.
          return true;
        }
      });

      setupDimensions();
      startDelayed();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mFishingView != null && mFishingView.getThread() != null) {
      mFishingView.getThread().pauseGame();
    }
  }

  /**
   * Polls every 1500 ms until surfaceCreated has given FishingView a thread, because showNextTask
   * and the hook need it.
   */
  private void startDelayed() {
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mFishingView.getThread() == null) {
          startDelayed();
        } else {
          mTaskStarted = true;
          showNextTask();
          findViewById(R.id.task).setVisibility(View.VISIBLE);
          mCatIcon.startAnimation(createBlinkingAnimation());
        }
      }
    }, 1500);
  }

  private void setupDimensions() {
    DisplayMetrics dm = getDisplayMetrics();
    // The fish scale follows screen width against 1920 px, capped at 1: a 1280 px wide screen
    // gives about 0.667, and a 2560 px one gives 1.0.
    FishSprite.sRatio = Math.min(1.0f, dm.widthPixels / 1920f);

    // The cat icon is 300 px at a height of 900 px or more; a 720 px tall screen gives 0.8, so the
    // icon is 240 by 240.
    float ratio = Math.min(1.0f, dm.heightPixels / 900f);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCatIcon.getLayoutParams();
    lp.width = (int) (300 * ratio);
    lp.height = (int) (300 * ratio);
  }

  /**
   * Starts a round: it resets the counts, picks the amount, the case and the letter, hands the
   * letter and its distractors to the drawing thread, then refreshes the progress fish and speaks
   * the task.
   */
  private void showNextTask() {
    // The drawing thread calls onCatchFish under the holder lock, so it never sees a task half set.
    synchronized (mFishingView.getHolder()) {
      mTaskCompleted = false;
      mRequiredFishHintCounter = 0;
      mCurrentAmount = 0;
      // nextInt(2) yields 0 or 1, so the required amount is 2 or 3. It must not exceed
      // MAX_REQUIRED_AMOUNT, because updateProgress only draws that many fish.
      mRequiredAmount = RANDOM.nextInt(2) + MIN_REQUIRED_AMOUNT;
      mMode = RANDOM.nextBoolean() ? MODE_UPPER_CASE : MODE_LOWER_CASE;
      String randomLetter = getRandomLetter();
      mLetter = (mMode == MODE_LOWER_CASE ? randomLetter.toLowerCase(Locale.US) : randomLetter
          .toUpperCase(Locale.US));
      mFishingView.getThread().setLetter(mLetter, getLetters());
      mLetterView.setText(mLetter);
    }
    updateProgress();
    playTaskDescription();
    // Registers the try-again clip for this letter, which onCatchFish later plays after wrong
    // catches.
    SoundManager.getInstance(this).addSound("try_again_" + mLetter.toLowerCase(Locale.US));
  }

  private void playTaskDescription() {
    if (isActive()) {
      mSoundManager.play("catch_" + mLetter.toLowerCase(Locale.US));
    }
  }

  /**
   * Runs on the drawing thread from detectCollisions, so the UI is touched only through
   * runOnUiThread and handler posts. Returning false makes the view show the fish as a wrong
   * catch.
   */
  @Override
  public boolean onCatchFish(String letter) {
    boolean result = false;
    if (mTaskCompleted || letter == null) {
      // Task is already completed or the caught fish has no letter
    } else {
      // Compares against the letter on screen, ignoring case, so a fish letter in the other case
      // still counts.
      String taskLetter = mLetterView.getText().toString();
      if (!taskLetter.equalsIgnoreCase(letter)) {
        mSoundManager.play("wrong_" + letter.toLowerCase(Locale.US));
        if (mRequiredFishHintCounter++ % 2 == 0) {
          play("try_again_" + taskLetter.toLowerCase(Locale.US), 2500);
        }
      } else {
        mCurrentAmount++;
        mSoundManager.playCompliment();
        if (mCurrentAmount < mRequiredAmount) {
          // For example, with 3 required and 1 caught, left is 2 and "more_2" plays 2.5 s later.
          final int left = mRequiredAmount - mCurrentAmount;
          mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
              if (isActive()) {
                if (sFishesToGoHintCounter++ < 5 || RANDOM.nextBoolean()) {
                  mSoundManager.play("more_" + left);
                }
              }
            }
          }, 2500);
        } else {
          // After the third completed round the prize activity opens 1 s later; otherwise the next
          // round begins after another 1.5 s, so 2.5 s after the catch.
          mTaskCompleted = true;
          mCompletedTasksCounter++;
          mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
              if (mCompletedTasksCounter >= COMPLETED_TASKS_THRESHOLD) {
                startPrizeActivity();
                finish();
              } else {
                showNextTaskAfterDelay(1500);
              }
            }
          }, 1000);
        }

        // updateProgress changes ImageViews, which must happen on the UI thread.
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            updateProgress();
          }
        });

        result = true;
      }
    }

    return result;
  }

  /**
   * The task container holds fish views tagged "0", "1" and "2". With 2 required and 1 caught,
   * fish 0 is green, fish 1 is grey and fish 2 is hidden.
   */
  private void updateProgress() {
    for (int i = 0; i < MAX_REQUIRED_AMOUNT; i++) {
      ImageView fish = (ImageView) findViewById(R.id.task).findViewWithTag("" + i);
      if (i < mCurrentAmount) {
        fish.setImageResource(R.drawable.fish_cartoon_green);
      } else {
        fish.setImageResource(R.drawable.fish_cartoon_grey);
      }
      if (i < mRequiredAmount) {
        fish.setVisibility(View.VISIBLE);
      } else {
        fish.setVisibility(View.INVISIBLE);
      }
    }
  }

  private void startPrizeActivity() {
    startActivity(new Intent(this, OceanImageActivity.class));
  }

  private void showNextTaskAfterDelay(int delay) {
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showNextTask();
      }
    }, delay);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    long now = System.currentTimeMillis();
    // The cat sound and blinking are limited to one every 5 seconds of screen touches.
    if (event.getAction() == MotionEvent.ACTION_DOWN && now - mLastTouch > 5000) {
      // nextInt(3) + 2 picks cat_2, cat_3 or cat_4.
      mSoundManager.play("cat_" + (RANDOM.nextInt(3) + 2));
      mLastTouch = now;
      mCatIcon.startAnimation(createBlinkingAnimation());
    }

    // Any touch counts as activity, which delays the thread's 15 s spoken reminder.
    if (mTaskStarted) {
      mFishingView.getThread().updateLastActionTime();
    }

    // Returning false leaves the event unconsumed.
    return false;
  }

  private Animation createBlinkingAnimation() {
    // Alpha goes from 1 to 1, so nothing fades: the animation only serves as a timer of nine 300
    // ms runs whose repeats swap the cat images.
    AlphaAnimation result = new AlphaAnimation(1.0f, 1.0f);
    result.setDuration(300);
    result.setRepeatCount(8);
    result.setAnimationListener(new AnimationListenerAdapter() {
      private int mCounter;

      @Override
      public void onAnimationStart(Animation animation) {
        mCatIcon.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // The eight repeats alternate pressed (odd counts) and normal (even counts), so the eighth
        // repeat leaves the cat in its normal image.
        if (++mCounter % 2 == 0) {
          mCatIcon.setImageResource(R.drawable.cat_button_normal);
        } else {
          mCatIcon.setImageResource(R.drawable.cat_button_pressed);
        }
      }
    });

    return result;
  }
}
