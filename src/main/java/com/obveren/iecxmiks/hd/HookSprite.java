/*
 * Models the fishing hook as a sprite with a fractional position in canvas pixels. It drops from
 * the top toward a resting point near the bottom and stays there until startMovingUp. It then
 * rises, and once fully above the top it resets to drop again. Positions change in updatePosition
 * from elapsed milliseconds. Drawing adds a line from the top edge down to the hook. Sizes depend
 * on whether the canvas is 480 px wide.
 */
package com.obveren.iecxmiks.hd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obveren.iecxmiks.R;

public class HookSprite {    
    private Drawable mImage;
    
    private double mX, mY;

    private int mWidth, mHeight;

    private static Paint sStringPaint;

    /**
     * Pixels per second, fixed when the class is first loaded from the canvas height at that
     * moment. For example, a height of 480 gives 320 up and 160 down.
     */
    static final int UP_SPEED = FishingView.sCanvasHeight * 2 / 3;
    static final int DOWN_SPEED = FishingView.sCanvasHeight / 3;

    private boolean mMovingUp;

    private Point mBottomPoint;

    private boolean mMovingDown;

    private boolean mWithFish;
    
    public HookSprite(Context context) {
        mImage = context.getResources().getDrawable(getHookDrawable());
        mWidth = mImage.getIntrinsicWidth();
        mHeight = mImage.getIntrinsicHeight();
        
        // The hook rests at four ninths of the width, with its bottom 5 px above the canvas
        // bottom.
        mBottomPoint = new Point(FishingView.sCanvasWidth * 4 / 9, FishingView.sCanvasHeight - mHeight - 5);
        
        // The static paint is rebuilt by each constructor, so the latest hook's size decides the
        // stroke width.
        sStringPaint = new Paint();
        //Wood color:
        sStringPaint.setColor(Color.parseColor("#9A593B"));
        sStringPaint.setStrokeWidth(isSmallHook() ? 2 : 3);
        
        reset();
    }

    private int getHookDrawable() {
        return isSmallHook() ? R.drawable.hook_small : R.drawable.hook;
    }

    public void startMovingUp() {
        mMovingUp = true;
    }
    
    public boolean isMovingUp() {
        return mMovingUp;
    }
    
    public boolean isMovingDown() {
        return mMovingDown;
    }
    
    public boolean isWithFish() {
        return mWithFish;
    }

    public void onCatch(FishSprite fish) {
        mWithFish = true;
        fish.onCatch(getBounds().centerX());
        //Bring the hook closer to the fish
        mY = fish.getBounds().top - (mHeight * 4/5);
    }
    
    /**
     * The time difference is in milliseconds. For example, 50 ms at 160 px/s moves the hook 8 px.
     * Rising takes priority over dropping. A rising hook resets only once its top is more than its
     * height above the canvas. A dropping hook is clamped at the resting point and stops.
     */
    public void updatePosition(long timeDiff) {
        if (mMovingUp) {
            mY -= (timeDiff / 1000.0) * UP_SPEED;
            if (mY < -mHeight) {
                reset();
            }
        } else if (mMovingDown) {
            double updatedY = mY + (timeDiff/1000.0) * DOWN_SPEED;
            if (updatedY > mBottomPoint.y) {
                mMovingDown = false;
                mY = mBottomPoint.y;
            } else {
                mY = updatedY;
            }
        }
    }
    
    public void draw(Canvas canvas) {
        drawLine(canvas);
        mImage.setBounds(getBounds());
        mImage.draw(canvas);
    }
    
    /**
     * The line is offset 3 or 5 px into the hook image and ends 1 px below its top.
     */
    private void drawLine(Canvas canvas) {
        if (isSmallHook()) {
            canvas.drawLine((float)mX + 3, 0, (float)mX + 3, (float)mY + 1 , sStringPaint);
        } else {
            canvas.drawLine((float)mX + 5, 0, (float)mX + 5, (float)mY + 1 , sStringPaint);
        }
    }
    
    private boolean isSmallHook() {
        return FishingView.sCanvasWidth == 480;
    }

    public Rect getBounds() {
        return new Rect((int)mX, (int)mY, (int)mX + mWidth, (int)mY + mHeight);
    }

    private void reset() {
        mX = mBottomPoint.x;
        mY = 0;
        mMovingUp = false;
        mMovingDown = true;
        mWithFish = false;
    }
}
