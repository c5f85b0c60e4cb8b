package com.obveren.iecxmiks.hd.childlock;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obveren.iecxmiks.R;

/**
 * Simple class to temporarily prevent the user from exiting an activity by pressing Back while
 * showing a message to the user.
 */
public class BackButtonManager {
    private long mLastHintTimestamp;
    private int mPressCounter;
    /**
     * Always at least 1; the constructor rejects smaller values.
     */
    private int mRequiredPressCount;
    private int mHintRes;
    private Activity mActivity;
    private Toast mToast;

    /** The interval in ms during which we count the back button presses. */
    private static final long HINT_INTERVAL_MILLIS = 5000;

    /**
     * Constructor.
     * 
     * @param activity The activity where the back button handler is used.
     * @param requiredPressCount The number of back buttons pressed to exit.
     * @param hintRes The resource ID of the string to show when back is pressed.
     */
    public BackButtonManager(Activity activity, int requiredPressCount, int hintRes) {
        if (requiredPressCount < 1) {
            throw new IllegalArgumentException();
        }
        mActivity = activity;
        mRequiredPressCount = requiredPressCount;
        mHintRes = hintRes;
    }

    /**
     * Called every time the user presses Back.
     * 
     * @return true if back should be disabled, false if a "back" should be allowed.
     */
    public boolean onBackButtonPressed() {
        long now = System.currentTimeMillis();
        // The counter resets and the hint shows again when more than 5 s pass since the last hint,
        // not since the last press. With a zero start timestamp the first press always shows the
        // hint.
        if (now - mLastHintTimestamp > HINT_INTERVAL_MILLIS) {
            showHint();
            mLastHintTimestamp = now;
            mPressCounter = 0;
        } else {
            ++mPressCounter;
        }
        // With a required count of 3, the press that shows the hint and the next two presses are
        // blocked, and the third press after the hint lets Back through.
        return mPressCounter < mRequiredPressCount;
    }

    /**
     * Shows a toast with instructions about how to exit.
     */
    private void showHint() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.child_lock_hint, null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(mHintRes);
        // A new toast is made for each hint, and only the latest one is kept for hideHint.
        mToast = new Toast(mActivity);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }

    /**
     * Hide the back button hint if visible.
     */
    public void hideHint() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
