package com.obveren.iecxmiks.hd;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Represents a wrong answer fish (e.g., one the user didn't intend to catch). After a delay it
 * swims off to the left along a curve, rotating as it goes, until it leaves the screen.
 * Corresponds to a previous FishSprite object.
 */
public class WrongFishSprite extends BaseFishSprite {
    /**
     * Starting heading for the fish, in degrees.
     */
    private static final int INITIAL_DEGREES = -90;

    /**
     * Speed, in pixels per second.
     */
    private static final int SPEED = 400;

    /**
     * Current heading, in degrees.
     */
    private float mDegrees = INITIAL_DEGREES;

    /**
     * Whether the fish is still visible.
     */
    private boolean mVisible = true;
    
    /**
     * Stores the starting X so we can do the rotation correctly.
     */
    private double mInitialX;
    
    /**
     * The delay before we swim away after the wrong answer sound, in ms.
     */
    private int mStartOffset;
    
    /**
     * Flag that indicates whether we played the splash sound yet.
     */
    private boolean mSplashPlayed = false;

    /**
     * Constructor.
     * 
     * @param fish the FishSprite object that corresponds to this object (same letter, image, etc).
     */
    public WrongFishSprite(FishSprite fish) {
        super(fish.mContext);
        mImage = fish.mImage;
        mWidth = fish.mWidth;
        mHeight = fish.mHeight;
        mInitialX = mX = fish.mX;
        // Starts one pixel above the top edge by the larger side, so even a rotated image is fully
        // off screen.
        mY = -Math.max(mWidth, mHeight) - 1; // start just out of the top of the screen
        mLetter = fish.mLetter;
        mLetterDelta = fish.mLetterDelta;
        mTextPaint = fish.mTextPaint;
        
        // how long to wait before swimming away after the wrong answer sound
        mStartOffset = FishingView.sCanvasHeight * 1000 / HookSprite.UP_SPEED + 300;
    }
    
    public void updatePosition(long deltaInMillis) {

        // The offset counts down and may go negative; the swim starts on the first update where it
        // is zero or less.
        if (mStartOffset > 0) {
            mStartOffset -= deltaInMillis;
        }
        if (mStartOffset <= 0) {

            // Plays the splash exactly once, on the first update after the delay ends.
            if (!mSplashPlayed) {
                mSplashPlayed = true;

                SoundManager.getInstance(mContext).play("splash");
            }

            if (mVisible) {

                // Moves left at SPEED px/s scaled by the elapsed time, so motion does not depend
                // on frame rate.
                mX -= deltaInMillis / 1000.0 * SPEED;
                
                // Y rises along a sine arc from 0 up to a peak of a quarter of the canvas height
                // as X goes from its start to 0; max(0, mX) holds the peak once X is negative.
                // Divides by mInitialX, so a fish starting at X = 0 yields NaN.
                mY = FishingView.sCanvasHeight / 4 * Math.sin((mInitialX - Math.max(0, mX))
                    * Math.PI / (mInitialX * 2));
                // Heading runs from -90 degrees at the start to 0 at X = 0 and is clamped at 0 for
                // negative X.
                mDegrees = Math.min(0f, (float)(-90 * Math.sin(mX * Math.PI / (mInitialX * 2))));
    
                // Only hidden once the right edge passes 0, i.e. the whole image is off screen.
                if (mX + mWidth < 0) {
                    mVisible = false; // we're gone
                }
            }
        }
    }
    
    public void draw(Canvas canvas) {
        canvas.save();
        Rect bounds = getBounds();
        // Rotates about the image centre; save/restore keeps the rotation from leaking into later
        // draws.
        canvas.rotate(mDegrees, bounds.exactCenterX(), bounds.exactCenterY());
        mImage.setBounds(bounds);
        mImage.draw(canvas);
        canvas.drawText(mLetter, bounds.left + mWidth / 2 + mLetterDelta[0],
                bounds.top + mHeight / 2 + mLetterDelta[1], mTextPaint);
        canvas.restore();
    }

    public boolean isVisible() {
        return mVisible;
    }
    
    public Rect getBounds() {
        return new Rect((int) mX, (int) mY, (int) mX + mWidth, (int) mY + mHeight);
    }
}
