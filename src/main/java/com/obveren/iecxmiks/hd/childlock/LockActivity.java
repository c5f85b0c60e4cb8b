package com.obveren.iecxmiks.hd.childlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obveren.iecxmiks.hd.HomeActivity;

/**
 * The activity registered as the home replacement while the child lock is set up. If the app is
 * not initialized, it disables the home replacement and opens the real home screen; either way it
 * finishes right after.
 */
public class LockActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the app is not initialized, the replacement is dropped and the home intent is
        // resolved again, now without this activity.
        if (!HomeActivity.initialized) {
            HomeButtonManager manager = new HomeButtonManager(LockActivity.this);
            manager.removeHomeReplacementKeepRunning();
            Intent intent = manager.createHomeIntent();
            startActivity(intent);
        }
        // Always finishes, so this activity never stays on the stack.
        finish();
    }
}
