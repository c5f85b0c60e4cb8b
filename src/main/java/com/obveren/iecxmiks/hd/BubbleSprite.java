/*
 * Moves a bubble upward from below the canvas with growing speed. Once it leaves the top edge it
 * restarts with a new random image, speed and x. A start offset in milliseconds delays its first
 * rise.
 */
package com.obveren.iecxmiks.hd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obveren.iecxmiks.R;

import java.util.Random;

/**
 * Sprite class representing a bubble.
 * 
 */
public class BubbleSprite {

	private static final int ACCELERATION = 80;
	private static final Random RANDOM = new Random();
	private static final int[] IMG_RESOURCES = {
		R.drawable.bubble_0,
		R.drawable.bubble_1,
		R.drawable.bubble_2,
		R.drawable.bubble_3
	};
	private Context mContext;
	private double mX, mY;
	private int mSpeed;
	private int mStartOffset;
	private int mWidth, mHeight;
	private Drawable mImage;
	
	public BubbleSprite(Context context, int startOffset) {
		mContext = context;
		mStartOffset = startOffset;
		reset();
	}
	
	public void updatePosition(long intervalInMillis) {
		if (mStartOffset > 0) {
			mStartOffset -= intervalInMillis;
		}
		if (mStartOffset <= 0) {
			// Speed rises by 80 pixels per second every second. mSpeed is an int, so the compound
			// addition truncates; for example, a 16 ms frame adds 1.28 and only 1 is kept.
			mSpeed += intervalInMillis / 1000.0 * ACCELERATION;
			mY -= intervalInMillis / 1000.0 * mSpeed;
			if (mY < -mHeight) {
				reset();
			}
		}
	}
	
	public void draw(Canvas canvas) {
		mImage.setBounds(getBounds());
		mImage.draw(canvas);
	}
	
	public Rect getBounds() {
		return new Rect((int) mX, (int) mY, (int) mX + mWidth, (int) mY + mHeight);
	}
	
	private void reset() {
		mImage = getRandomImage();
		mWidth = mImage.getIntrinsicWidth();
        mHeight = mImage.getIntrinsicHeight();
		// Starting speed is 20 to 59 pixels per second, and y starts one image height below the
		// bottom edge.
		mSpeed = RANDOM.nextInt(40) + 20;
		mY = FishingView.sCanvasHeight + mHeight;
		mX = FishingView.sCanvasWidth * RANDOM.nextDouble();
	}
	
	private Drawable getRandomImage() {
		int randomIndex = RANDOM.nextInt(IMG_RESOURCES.length);
		return mContext.getResources().getDrawable(IMG_RESOURCES[randomIndex]);
	}
}
