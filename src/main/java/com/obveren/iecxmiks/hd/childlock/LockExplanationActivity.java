package com.obveren.iecxmiks.hd.childlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obveren.iecxmiks.R;

/**
 * Explains the child lock before it is turned on. OK turns it on, Cancel leaves it off; the home
 * screen sets up the home replacement on its next resume.
 */
public class LockExplanationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_lock);

        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the saved setting changes here; the preferences screen reads it back and
                // checks its box on its next resume.
                new HomeButtonManager(LockExplanationActivity.this).savePreferences(true);
                finish();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved, so the lock setting stays as it was.
                finish();
            }
        });
    }
}
