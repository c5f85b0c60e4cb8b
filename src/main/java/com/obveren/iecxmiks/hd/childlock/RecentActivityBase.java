package com.obveren.iecxmiks.hd.childlock;

import android.app.Activity;

/**
 * Base class for the recent activities.
 */

public class RecentActivityBase extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        // Finishes as soon as it is resumed, so each purger is visible for only a moment.
        finish();
    }
}
