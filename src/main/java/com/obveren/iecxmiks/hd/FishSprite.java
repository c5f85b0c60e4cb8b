/*
 * Moves one fish through three states: waiting for reset, swimming left from the right edge on a
 * sine path, and caught. A caught fish rises and is drawn turned 90 degrees, centred on the catch
 * x. reset acts only while the fish is waiting and has a letter list; it picks a random image,
 * sRatio-scaled size, path and letter. The fish goes back to waiting once it passes the left edge
 * while swimming or the top edge while caught.
 */
package com.obveren.iecxmiks.hd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.List;
import java.util.Locale;

public class FishSprite extends BaseFishSprite {

	private static final int STATE_SWIMMING = 1;
	private static final int STATE_CAUGHT = 2;
	private static final int STATE_READY_TO_RESET = 3;
	
	/**
	 * Scale applied to image size, letter offsets and text size at the next reset.
	 */
	static float sRatio = 1f;
	
	private int mState = STATE_READY_TO_RESET;
	private int mSpeed;
	private double mInitialY, mPeriod, mAmplitude;
	private List<String> mLetters;
	private double mCaughtX;
	
	public FishSprite(Context context) {
		super(context);
	}
	
	public void setLetters(List<String> letters) {
		mLetters = letters;	
	}
	
	public String getLetter() {
		return mLetter;
	}
	
	public void updatePosition(long intervalInMillis) {
		if (mState != STATE_READY_TO_RESET) {
			// Horizontal movement continues while caught, but getBounds then uses mCaughtX instead
			// of mX.
			mX -= intervalInMillis / 1000.0 * mSpeed;
			if (mState == STATE_SWIMMING) {
				if (mX + mWidth < 0) {
					mState = STATE_READY_TO_RESET;	
				} else {
					// The vertical offset swings up to half the amplitude on either side of
					// mInitialY, then is clamped inside the canvas.
					mY = mInitialY + mAmplitude * Math.sin(mX / mPeriod) / 2.0;
					if (mY < 0) {
						mY = 0;
					}
					if (mY + mHeight > FishingView.sCanvasHeight) {
						mY = FishingView.sCanvasHeight - mHeight;
					}
				}
			} else if (mState == STATE_CAUGHT) {
				mY -= intervalInMillis / 1000.0 * HookSprite.UP_SPEED; 
				if (mY < -mHeight) {
					mState = STATE_READY_TO_RESET;
				}
			}
		}
	}
	
	public void draw(Canvas canvas) {
		if (mState == STATE_SWIMMING || mState == STATE_CAUGHT) {
			Rect bounds = getBounds();
			canvas.save();
			if (mState == STATE_CAUGHT) {
				canvas.rotate(90, bounds.exactCenterX(), bounds.exactCenterY());
			}
			mImage.setBounds(bounds);
			mImage.draw(canvas);
			canvas.drawText(mLetter,
					bounds.left + mWidth / 2 + mLetterDelta[0],
					bounds.top + mHeight / 2 + mLetterDelta[1],
					mTextPaint);
			canvas.restore();
		}
	}
	
	public Rect getBounds() {
		int x;
		if (mState == STATE_CAUGHT) {
			// A caught fish is centred on the catch x.
			x = (int) (mCaughtX - mWidth / 2);
		} else {
			x = (int) mX;
		}
		return new Rect(x, (int) mY, x + mWidth, (int) mY + mHeight);
	}
	
	public void onCatch(int caughtX) {
		mState = STATE_CAUGHT;
		mCaughtX = caughtX;
	}
	
	public boolean isReadyForReset() {
		return mState == STATE_READY_TO_RESET && mLetters != null;
	}
	
	public void reset() {
		if (isReadyForReset()) {
			// At one eighth of the canvas width per second, crossing the screen takes about eight
			// seconds plus the time to cover the fish's own width.
			mSpeed = FishingView.sCanvasWidth / 8;
			int index = RANDOM.nextInt(DRAWABLES.length);
			mImage = mContext.getResources().getDrawable(DRAWABLES[index]);
			mLetterDelta = new int[] {
					(int) (LETTER_DELTAS[index][0] * sRatio),
					(int) (LETTER_DELTAS[index][1] * sRatio)
				};
			mWidth = (int) (mImage.getIntrinsicWidth() * sRatio);
			mHeight = (int) (mImage.getIntrinsicHeight() * sRatio);
			mX = FishingView.sCanvasWidth;
			// The centre line lies between half and three quarters of the canvas height.
			mInitialY = FishingView.sCanvasHeight * (2 + RANDOM.nextDouble()) / 4.0;
			// One full wave spans 2π times the period, which works out to 4 to 8 fish widths.
			mPeriod = mWidth * 2 * (RANDOM.nextDouble() + 1) / Math.PI;
			mAmplitude = FishingView.sCanvasHeight / 5 * (RANDOM.nextDouble() + 1) / 2.0;
			mLetter = mLetters.get(RANDOM.nextInt(mLetters.size()));
			mTextPaint = createTextPaint();
			mState = STATE_SWIMMING;
			// Registers the matching wrong_ sound with the lowercase letter.
			SoundManager.getInstance(mContext).addSound("wrong_" + mLetter.toLowerCase(Locale.US));
		}
	}

	private Paint createTextPaint() {
		Paint paint = new Paint();
		paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "GEOMETRI.ttf"));
        // Letters that lowercasing leaves unchanged get size 100 and others 90, both scaled by
        // sRatio.
        if (mLetter.toLowerCase(Locale.US).equals(mLetter)) {
			paint.setTextSize(LOWER_TEXT_SIZE * sRatio);
		} else {
			paint.setTextSize(UPPER_TEXT_SIZE * sRatio);
		}
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
	}
}
