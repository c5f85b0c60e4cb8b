/*
 * A touch-driven puzzle board. Pieces built from image resources start in shuffled slots and can
 * be dragged by several fingers at once. Each pointer id keeps its last position and the piece it
 * holds, and every move applies that finger's delta to the piece. When a piece reports itself
 * fixed after a move, it moves from the loose list to the fixed list with a click sound. The
 * listener hears once when the first piece is grabbed and once when no loose pieces remain.
 */
package com.obveren.iecxmiks.hd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrawView extends View implements View.OnTouchListener {

	private static final int INITIAL_POSITION_ROWS = 5;
	private static final int INITIAL_POSITION_COLS = 2;
	
	private static final int OFFSET = 10;
	
	private static final int MATCH_EPSILON = 30;
	
	/**
	 * Loose pieces in drawing order; the last one is on top and is hit-tested first.
	 */
	private List<Piece> mPieces = new ArrayList<Piece>();
	private List<Piece> mFixedPieces = new ArrayList<Piece>();
	private Map<Integer, Pointer> mPointerMap = new HashMap<Integer, Pointer>();
	private float mScalingRatio = 1f;
	/**
	 * Set on the first grab after a reset, so onTaskStarted fires only once per puzzle.
	 */
	private boolean mDirty;

	private TaskListener mTaskListener;
	private SoundManager mSoundManager;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		mSoundManager = SoundManager.getInstance(context);
	}
	
	public void setScalingRatio(float scalingRatio) {
		this.mScalingRatio = scalingRatio;
	}
	
	public void setTaskListener(TaskListener taskListener) {
		mTaskListener = taskListener;
	}
	
	public void reset(List<PieceData> pieceDataList) {
		mDirty = false;
		mPointerMap.clear();
		mPieces = new ArrayList<Piece>();
		mFixedPieces = new ArrayList<Piece>();
		preparePieces(pieceDataList);
		invalidate();
	}
	
	@Override
    public void onDraw(Canvas canvas) {
	    // Fixed pieces are drawn first so loose pieces always appear above them.
	    for (Piece piece : mFixedPieces) {
	    	piece.draw(canvas);
	    }
	    for (Piece piece : mPieces) {
		    piece.draw(canvas);
	    }	    
    }
	
	@Override
	public boolean onTouch(View v, android.view.MotionEvent rawEvent) {
		MotionEvent event = new MotionEvent(rawEvent);
		int action = event.getAction() & android.view.MotionEvent.ACTION_MASK;
		if (action == android.view.MotionEvent.ACTION_DOWN ||
			action == android.view.MotionEvent.ACTION_MOVE ||
			action == android.view.MotionEvent.ACTION_POINTER_DOWN) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				int pointerId = event.getPointerId(i);
				float touchX = event.getX(i);
				float touchY = event.getY(i);
				// A new pointer id starts at its own touch point, so its first delta is zero.
				if (!mPointerMap.containsKey(pointerId)) {
					mPointerMap.put(pointerId, new Pointer(touchX, touchY));
				}
				Pointer pointer = mPointerMap.get(pointerId);
				if (pointer.mDraggedPiece != null) {
					// Delta since this pointer's last event, truncated to whole pixels.
					int deltaX = (int) touchX - pointer.mX;
					int deltaY = (int) touchY - pointer.mY;
					pointer.mDraggedPiece.move(deltaX, deltaY);
					if (pointer.mDraggedPiece.isFixed()) {
						mPieces.remove(pointer.mDraggedPiece);
						mFixedPieces.add(pointer.mDraggedPiece);
						// Dropping the reference makes this finger's next event look for a new
						// loose piece under it.
						pointer.mDraggedPiece = null;
						mSoundManager.play("click1");
						if (mPieces.isEmpty()) {
							mTaskListener.onTaskCompleted();
						}
					}
				} else {
					pointer.mDraggedPiece = getPiece(touchX, touchY);
					if (pointer.mDraggedPiece != null) {
						if (!mDirty) {
							mDirty = true;
							mTaskListener.onTaskStarted();
						}
						// Re-adding at the end raises the grabbed piece to the top for both
						// drawing and hit testing.
						mPieces.remove(pointer.mDraggedPiece);
						// Add to the end of the list
						mPieces.add(pointer.mDraggedPiece);
					}
				}	
				pointer.mX = (int) touchX;
				pointer.mY = (int) touchY;
			}
		} else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_POINTER_UP) {
			// Only the lifted finger lets go; its map entry stays with its last position.
			Pointer pointer = mPointerMap.get(event.getPointerId(event.getActionIndex()));
			if (pointer != null) {
				pointer.mDraggedPiece = null;
			}
		}
		invalidate();
	    return true;
	}
	
	/**
	 * Returns the topmost piece of the puzzle containing the given point.
	 * @param x x-coordinate of the point.
	 * @param y y-coordinate of the point.
	 * @return Topmost puzzle piece containing the point within MATCH_EPSILON, null if no piece contains it.
	 */
	private Piece getPiece(float x, float y) {
		Piece result = null;
		for (int i = mPieces.size() - 1; i >= 0; i--) {
			Piece piece = mPieces.get(i);
			if (piece.contains(x, y, MATCH_EPSILON)) {
				result = piece;
				break;
			}
		}
		return result;
	}
	
	private void preparePieces(List<PieceData> pieceDataList) {
		List<Point> initialPositions = createInitialPoints();
		Iterator<Point> initialPositionsIterator = initialPositions.iterator();
		for (PieceData pieceData : pieceDataList) {
			Bitmap originalBitmap = BitmapFactory.decodeResource(getContext().getResources(), pieceData.getImageResource());
			Point destination = new Point(pieceData.getDestination());
			// Takes the next shuffled slot. There are ten slots (5 rows by 2 columns), so more
			// than ten pieces would exhaust the iterator.
			Point initialPosition = new Point(initialPositionsIterator.next());
			if (mScalingRatio == 1) {
				mPieces.add(new Piece(originalBitmap, destination, initialPosition));	
			} else {
				Matrix matrix = new Matrix();
				matrix.postScale(mScalingRatio, mScalingRatio);
				Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
				originalBitmap.recycle();
				// The destination is scaled to match the bitmap and truncated to whole pixels by
				// the compound assignment; start slots stay unscaled.
				destination.x *= mScalingRatio;
				destination.y *= mScalingRatio;
				mPieces.add(new Piece(scaledBitmap, destination, initialPosition));
			}
		}
		normalizePieces();
	}

	private void normalizePieces() { 
		for (Piece piece : mPieces) {
			// A zero-distance move runs whatever move applies to a position once for each piece
			// before any drag.
			piece.move(0, 0);
		}
	}

	private List<Point> createInitialPoints() {
		// Columns are a quarter of the field width apart and rows a fifth of its height, all
		// shifted by OFFSET. For example, a field 800 wide and 500 high gives x of 10 and 210 and
		// y of 10, 110, 210, 310 and 410.
		final int deltaX = Piece.FIELD_WIDTH / INITIAL_POSITION_COLS / 2;
		final int deltaY = Piece.FIELD_HEIGHT / INITIAL_POSITION_ROWS;
		List<Point> initialPoints = new ArrayList<Point>();
		for (int i = 0; i < INITIAL_POSITION_COLS; i++) {
			for (int j = 0; j < INITIAL_POSITION_ROWS; j++) {
				initialPoints.add(new Point(i * deltaX + OFFSET, j * deltaY + OFFSET));
			}
		}
		Collections.shuffle(initialPoints);
		Collections.shuffle(initialPoints);
		return initialPoints;
	}
	
	/**
	 * Per-finger drag state: the last touch point in whole pixels and the piece it holds, or null.
	 */
	private class Pointer {
		private int mX, mY;
		private Piece mDraggedPiece;

		public Pointer(float touchX, float touchY) {
	        super();
	        mX = (int) touchX;
	        mY = (int) touchY;
        }
		
	}
}
