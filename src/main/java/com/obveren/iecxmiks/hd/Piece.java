/*
 * Models a draggable bitmap piece whose top-left corner moves inside a field. The field's size is
 * held in static fields shared by all pieces. The piece locks onto its destination once dragged
 * close enough. contains tests a touch point against its bounds with a margin, and draw paints it
 * at its current position.
 */
package com.obveren.iecxmiks.hd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Implements image piece.
 */
public class Piece {

	public static final int DEFAULT_DEST_EPSILON = 10;
	public static int FIELD_WIDTH;
	public static int FIELD_HEIGHT;
	/**
	 * Static, so changing it alters the snap distance for every piece.
	 */
	public static int sDestEpsilon = DEFAULT_DEST_EPSILON;
	private Bitmap mImage;
	private Point mDest;
	private Point mCurrent;
	private int mHeight;
	private int mWidth;
	private boolean mFixed;
	
	public Piece(Bitmap image, Point dest, Point current) {
		mImage = image;
		mDest = dest;
		mCurrent = current;
		mWidth = image.getWidth();
		mHeight = image.getHeight();
	}
	
	/**
	 * Clamps the piece inside the field, then snaps it onto its destination once it is within
	 * sDestEpsilon pixels; a fixed piece never moves again.
	 */
	public void move(int dx, int dy) {
		if (mFixed) return;
		
		mCurrent.x += dx;
		mCurrent.y += dy;
		
		if (mCurrent.x < 0) {
			mCurrent.x = 0;
		} else if (mCurrent.x + mWidth > FIELD_WIDTH) {
			mCurrent.x = FIELD_WIDTH - mWidth;
		}
		
		if (mCurrent.y < 0) {
			mCurrent.y = 0;
		} else if (mCurrent.y + mHeight > FIELD_HEIGHT) {
			mCurrent.y = FIELD_HEIGHT - mHeight;
		}
		
		// Example: current (103,104) and destination (100,100) give a distance of 5, below the
		// default 10, so the piece snaps.
		if (getDistance(mCurrent, mDest) < sDestEpsilon) {
			fix();
		}
	}
	
	public void draw(Canvas canvas) {
		canvas.drawBitmap(mImage, mCurrent.x, mCurrent.y, null);
	}
	
	/**
	 * Strict bounds widened by epsilon on all sides; a point exactly on a widened edge does not
	 * count.
	 */
	public boolean contains(double x, double y, int epsilon) {
		return (mCurrent.x - epsilon < x && x < (mCurrent.x + mWidth + epsilon)
				&& mCurrent.y - epsilon < y && y < (mCurrent.y + mHeight + epsilon)); 
	}
	
	public boolean isFixed() {
		return mFixed;
	}
	
	private double getDistance(Point a, Point b) {
		int dx = a.x - b.x;
		int dy = a.y - b.y;
		return Math.sqrt(dx * dx + dy * dy);
	}
	
	private void fix() {
		mFixed = true;
		// After this, mCurrent and mDest are the same Point object.
		mCurrent = mDest;
	}

}
