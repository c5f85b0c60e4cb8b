/*
 * Draws the fishing scene on a SurfaceView with a FishingThread that loops while running. The
 * surface callbacks create the thread, give it the surface size and call doStart, and stop it by
 * joining it. Each frame locks the canvas, and then under the holder lock it moves sprites,
 * detects hook catches, draws, and replays the task prompt after 15 s without action. A catch goes
 * to CatchFishListener, and a false answer turns that fish into a WrongFishSprite. The holder
 * object is the lock shared with the activity's showNextTask.
 */
package com.obveren.iecxmiks.hd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class FishingView extends SurfaceView implements SurfaceHolder.Callback {
  private static final Random RANDOM = new Random();

  /**
   * Package-visible statics keep the size from the latest configured surface.
   */
  static int sCanvasHeight;
  static int sCanvasWidth;

  /**
   * Makes surfaceChanged configure the thread only once per surface; surfaceDestroyed clears it.
   */
  private boolean mDirty;

  private FishingThread mThread;
  private CatchFishListener mCatchFishListener;

  public FishingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);
    setFocusable(true);
  }

  public void setCatchFishListener(CatchFishListener catchFishListener) {
    mCatchFishListener = catchFishListener;
  }

  public FishingThread getThread() {
    return mThread;
  }

  /* Callback invoked when the surface dimensions change. */
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (!mDirty) {
      mDirty = true;

      sCanvasWidth = width;
      sCanvasHeight = height;
      // The background is scaled before doStart, and doStart sets mInitialized, so no frame draws
      // an unscaled or unprepared scene.
      mThread.setSurfaceSize(width, height);
      mThread.doStart();
    }
  }

  /**
   * A new thread is created each time the surface is created, and takes on the task letter of the
   * thread before it. mThread is null until then, so callers must check getThread() for null.
   */
  public void surfaceCreated(SurfaceHolder holder) {
    FishingThread previous = mThread;
    mThread = new FishingThread(holder);
    if (previous != null && previous.mLetter != null) {
      mThread.setLetter(previous.mLetter, previous.mLetters);
    }
    mThread.setRunning(true);
    mThread.start();
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    boolean retry = true;
    // The next surface gets a new thread, which needs its size and doStart again.
    mDirty = false;
    mThread.setRunning(false);
    // Retries join after each interruption until the thread has ended, so nothing draws once
    // surfaceDestroyed returns.
    while (retry) {
      try {
        mThread.join();
        retry = false;
      } catch (InterruptedException e) {}
    }
  }

  class FishingThread extends Thread {
    private static final int BUBBLE_DELAY = 1000;
    private static final int FISH_DELAY = 2000;
    private static final int BUBBLE_COUNT = 5;
    private static final int FISH_COUNT = 6;

    private SurfaceHolder mSurfaceHolder;
    private List<BubbleSprite> mBubbleSprites;
    private List<FishSprite> mFishSprites = new ArrayList<FishSprite>();
    private List<WrongFishSprite> mWrongFishSprites = new ArrayList<WrongFishSprite>();
    private HookSprite mHookSprite;
    private long mLastTime;
    private long mLastFishResetTime;
    private Bitmap mBackgroundImage;
    private volatile boolean mRunning = false;
    private boolean mInitialized = false;
    private String mLetter;
    private long mLastActionTime;
    private List<String> mLetters = new ArrayList<String>();
    private volatile boolean mPaused;

    public FishingThread(SurfaceHolder surfaceHolder) {
      mSurfaceHolder = surfaceHolder;
      Resources res = getContext().getResources();
      mBackgroundImage = BitmapFactory.decodeResource(res, DrawableUtils.getDrawableResourceByResolution(res, "underwater"));
    }

    /**
     * Fish sprites are created on first use under the holder lock. After that, each letter only
     * refills the sprites' letter lists.
     */
    public void setLetter(String letter, List<String> letters) {
      mLetter = letter;
      synchronized (mSurfaceHolder) {
        if (mFishSprites.isEmpty()) {
          createFishSprites();
        }
      }
      createLettersWithSameCase(letters, letter);
      // The indices are even or odd together and four apart at most, so they pick three different
      // fish out of six. For example, 5 gives 5, 1 and 3.
      int firstIndex = RANDOM.nextInt(FISH_COUNT);
      int secondIndex = (firstIndex + 2) % FISH_COUNT;
      int thirdIndex = (secondIndex + 2) % FISH_COUNT;
      for (int i = 0; i < FISH_COUNT; i++) {
        if (i == firstIndex || i == secondIndex || i == thirdIndex) {
          mFishSprites.get(i).setLetters(createListWithAdditionalRandomLetter(letter));
        } else {
          // The other fish get a copy of all the candidate letters, so each sprite owns its own
          // list.
          mFishSprites.get(i).setLetters(new ArrayList<String>(mLetters));
        }
      }
    }

    public void pauseGame() {
      mPaused = true;
    }

    public void resumeGame() {
      // Resetting mLastTime keeps the pause from reaching updatePositions as one long step, and
      // resetting the action time keeps the reminder from firing right away.
      mLastTime = System.currentTimeMillis();
      updateLastActionTime();
      mPaused = false;
    }

    private void createLettersWithSameCase(List<String> letters, String letter) {
      mLetters.clear();
      // A letter equal to its upper-case form counts as upper. For example, "a" gives lower case,
      // and every candidate becomes lower case.
      boolean upper = letter.toUpperCase(Locale.US).equals(letter);
      for (String each : letters) {
        mLetters.add(upper ? each.toUpperCase(Locale.US) : each.toLowerCase(Locale.US));
      }
    }

    /**
     * Sets mInitialized last, so the loop in run skips frames until bubbles and the hook exist.
     */
    public void doStart() {
      synchronized (mSurfaceHolder) {
        mLastTime = System.currentTimeMillis();
        updateLastActionTime();

        createBubbleSprites();
        mHookSprite = new HookSprite(getContext());
        mInitialized = true;
      }
    }

    @Override
    public void run() {
      Canvas c;
      while (mRunning) {
        // While paused the loop keeps spinning but neither locks nor draws.
        if (!mPaused) {
          c = null;
          try {
            // lockCanvas can return null, for example before the surface is ready, so the frame is
            // skipped and unlock is only called for a real canvas.
            c = mSurfaceHolder.lockCanvas(null);
            synchronized (mSurfaceHolder) {
              if (mInitialized && c != null) {
                updatePhysics();
                doDraw(c);
                checkReminder();
              }
            }
          } finally {
            if (c != null) {
              mSurfaceHolder.unlockCanvasAndPost(c);
            }
          }
        }
      }
    }

    private void checkReminder() {
      long now = System.currentTimeMillis();
      // After 15 s without a touch or catch the task prompt plays again, and the timer restarts.
      if (now - mLastActionTime > 15000) {
        SoundManager.getInstance(getContext()).play("catch_" + mLetter.toLowerCase(Locale.US));
        mLastActionTime = now;
      }
    }

    public void setRunning(boolean running) {
      mRunning = running;
    }

    public void setSurfaceSize(int width, int height) {
      synchronized (mSurfaceHolder) {
        // Replaces the decoded background with a copy of exactly the surface size, so doDraw can
        // draw it at 0,0.
        mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);
      }
    }

    public void startHookMoving() {
      // A press while the hook is moving down is ignored, but it still counts as player action.
      if (!mHookSprite.isMovingDown()) {
        mHookSprite.startMovingUp();
      }
      updateLastActionTime();
    }

    public void updateLastActionTime() {
      mLastActionTime = System.currentTimeMillis();
    }

    private void doDraw(Canvas canvas) {
      canvas.drawBitmap(mBackgroundImage, 0, 0, null);
      for (BubbleSprite bubbleSprite : mBubbleSprites) {
        bubbleSprite.draw(canvas);
      }
      mHookSprite.draw(canvas);
      for (FishSprite fishSprite : mFishSprites) {
        fishSprite.draw(canvas);
      }
      for (WrongFishSprite fishSprite : mWrongFishSprites) {
        fishSprite.draw(canvas);
      }
    }

    private void updatePhysics() {
      long now = System.currentTimeMillis();
      long elapsed = (now - mLastTime);
      // If the clock reads earlier than mLastTime, the frame changes nothing. Collisions are
      // checked before moving, against the positions just drawn.
      if (elapsed >= 0) {
        detectCollisions();
        updatePositions(elapsed);
        resetFishes();
        removeInvisibleWrongFishes();
        mLastTime = now;
      }
    }

    private void resetFishes() {
      long now = System.currentTimeMillis();
      // At most one fish is reset every 2000 ms, the first ready one in list order, which spaces
      // out their return. Since mLastFishResetTime starts at 0, the first reset happens right
      // away.
      if (now - mLastFishResetTime >= FISH_DELAY) {
        for (FishSprite fishSprite : mFishSprites) {
          if (fishSprite.isReadyForReset()) {
            fishSprite.reset();
            mLastFishResetTime = now;
            break;
          }
        }
      }
    }

    private void removeInvisibleWrongFishes() {
      Iterator<WrongFishSprite> iterator = mWrongFishSprites.iterator();
      while (iterator.hasNext()) {
        WrongFishSprite wrongFishSprite = iterator.next();
        if (!wrongFishSprite.isVisible()) {
          // Removing through the iterator avoids a ConcurrentModificationException while looping.
          iterator.remove();
        }
      }
    }

    private void updatePositions(long elapsed) {
      for (BubbleSprite bubbleSprite : mBubbleSprites) {
        bubbleSprite.updatePosition(elapsed);
      }
      for (FishSprite fishSprite : mFishSprites) {
        fishSprite.updatePosition(elapsed);
      }
      for (WrongFishSprite fishSprite : mWrongFishSprites) {
        fishSprite.updatePosition(elapsed);
      }
      mHookSprite.updatePosition(elapsed);
    }

    private void createBubbleSprites() {
      mBubbleSprites = new ArrayList<BubbleSprite>();
      for (int i = 0; i < BUBBLE_COUNT; i++) {
        // Bubble i gets i * 1000, so the five bubbles get 0, 1000, 2000, 3000 and 4000.
        mBubbleSprites.add(new BubbleSprite(getContext(), i * BUBBLE_DELAY));
      }
    }

    private void createFishSprites() {
      for (int i = 0; i < FISH_COUNT; i++) {
        mFishSprites.add(new FishSprite(getContext()));
      }
    }

    private void detectCollisions() {
      // Only a hook moving up with no fish can catch, and only the first fish it overlaps, in list
      // order.
      if (mHookSprite.isMovingUp() && !mHookSprite.isWithFish()) {
        Rect hookBounds = mHookSprite.getBounds();
        for (FishSprite fishSprite : mFishSprites) {
          if (Rect.intersects(fishSprite.getBounds(), hookBounds)) {
            mHookSprite.onCatch(fishSprite);
            // The listener runs on this thread while the holder lock is held.
            if (!mCatchFishListener.onCatchFish(fishSprite.getLetter())) {
              mWrongFishSprites.add(new WrongFishSprite(fishSprite));
            }
            break;
          }
        }
      }
    }

    private List<String> createListWithAdditionalRandomLetter(String letter) {
      List<String> result = new ArrayList<String>();
      // Two copies of the task letter and one random candidate, which may also be the task letter,
      // make the task letter common on these fish.
      Collections.addAll(result, letter, letter, mLetters.get(RANDOM.nextInt(mLetters.size())));
      return result;
    }
  }

  interface CatchFishListener {
    /**
     * Called when fish is catched
     * 
     * @param letter letter of the caught fish, may be <code>null</code>
     * @return <code>true</code> if the caught fish has the task letter, otherwise
     *         <code>false</code>
     */
    boolean onCatchFish(String letter);
  }
}
