/*
 * Base screen for a promotion dialog whose background, preference key and target package come from
 * a subclass. "Later" just closes it. "No" and "yes" both store false under getPreferenceKey(), so
 * isShowable returns false afterwards, and "yes" also opens the store details page for
 * getPaidAppPackageName() through a market URI. The back key is swallowed, so a button is the only
 * way out. On screens wider than 1024 pixels, setupDimensions resizes the dialog.
 */
package com.obveren.iecxmiks.hd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.obveren.iecxmiks.R;

public abstract class PromoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo);
        
        setupDimensions();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        findViewById(R.id.root).setBackgroundResource(getBackgroundResource());
        findViewById(R.id.later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNotShowAgain(prefs);
                finish();
            }
        });
        
        findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNotShowAgain(prefs);
                
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPaidAppPackageName())));
                finish();
            }
        });
    }
    
    private void setupDimensions() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        int originalWidth = 684;
        int originalHeight = 444;

        // Scales the 684 x 444 layout by the smaller screen ratio and then to 75%, which keeps its
        // aspect. On 1280 x 800, min(1.87, 1.80) x 0.75 is about 1.35, giving roughly 924 x 600
        // pixels. Screens 1024 pixels wide or narrower keep the size from the layout.
        if (width > 1024) {
            float factor = Math.min((float)width / originalWidth, (float)height / originalHeight);
            // Scale the dialog down so it does not fill the whole screen
            factor *= 0.75f;

            View root = findViewById(R.id.root);
            root.setLayoutParams(new FrameLayout.LayoutParams((int) (originalWidth * factor), (int) (originalHeight * factor)));
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so it neither finishes the screen nor reaches the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    public boolean isShowable(SharedPreferences prefs) {
        // Defaults to true, so a dialog that was never answered is showable.
        return prefs.getBoolean(getPreferenceKey(), true);
    }
    
    private void doNotShowAgain(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getPreferenceKey(), false);
        // commit writes synchronously, so the flag is stored before finish is called.
        editor.commit();
    }
    
    public abstract String getPaidAppPackageName();
    public abstract String getFreeAppPackageName();
    protected abstract int getBackgroundResource();
    protected abstract String getPreferenceKey();
    protected abstract String getEventPrefix();
}
