/*
 * Pairs a piece's image resource id with the point where the piece should end up.
 */
package com.obveren.iecxmiks.hd;

import android.graphics.Point;

public class PieceData {
	
	private int mImageResource;
	private Point mDestination;
	
	public PieceData(int imageResource, Point destination) {
		mImageResource = imageResource;
		mDestination = destination;
	}
	
	public int getImageResource() {
		return mImageResource;
	}
	
	public Point getDestination() {
		return mDestination;
	}

}
