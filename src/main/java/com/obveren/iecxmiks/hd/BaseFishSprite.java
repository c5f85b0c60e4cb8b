/*
 * Holds a fish sprite's position, size, drawable, letter and text paint, plus tables of fish
 * images and letter offsets that subclasses index together.
 */
package com.obveren.iecxmiks.hd;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.obveren.iecxmiks.R;

import java.util.Random;

public class BaseFishSprite {

	protected static final int UPPER_TEXT_SIZE = 90;
	protected static final int LOWER_TEXT_SIZE = 100;
	
	protected static final int[] DRAWABLES = {
		R.drawable.fish_1,
		R.drawable.fish_2,
		R.drawable.fish_3,
		R.drawable.fish_4,
		R.drawable.fish_5,
		R.drawable.fish_6
	};

	/**
	 * Row i holds the x and y offsets, in unscaled pixels, from the centre of DRAWABLES[i] to
	 * where its letter is drawn.
	 */
	protected static final int [][]LETTER_DELTAS = new int[][] {
		new int[] {-26, 16},
		new int[] {-8, 16},
		new int[] {-24, 30},
		new int[] {-6, 20},
		new int[] {-20, 30},
		new int[] {-16, 24}
	};
	
	protected static final Random RANDOM = new Random();

	protected final Context mContext;
	protected double mX, mY;
	protected int mWidth, mHeight;
	protected Drawable mImage;
	protected String mLetter;
	protected int[] mLetterDelta;
	protected Paint mTextPaint;
	
	public BaseFishSprite(Context context) {
		mContext = context;
	}
}
