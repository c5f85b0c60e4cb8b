package com.obveren.iecxmiks.hd;

import java.util.List;

/**
 * One letter puzzle: the whole letter, its outline and the pieces, as TaskFactory reads them from
 * letters.json.
 */
public class Task {

	private String mName;
	/**
	 * Resource ids stay zero until their setters run.
	 */
	private int mImageResource;
	private int mOutlineResource;
	/**
	 * The list is kept by reference, not copied, so changes made through getPieces show in this
	 * task.
	 */
	private List<PieceData> mPieces;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getImageResource() {
		return mImageResource;
	}

	public void setImageResource(int imageResource) {
		mImageResource = imageResource;
	}

	public int getOutlineResource() {
		return mOutlineResource;
	}

	public void setOutlineResource(int outlineResource) {
		mOutlineResource = outlineResource;
	}

	public List<PieceData> getPieces() {
		return mPieces;
	}

	public void setPieces(List<PieceData> pieces) {
		mPieces = pieces;
	}
}
