/*
 * Shows one prize picture on an underwater background and rings a bell; the first touch-down opens
 * FishingActivity and closes this screen. Pictures come from a list shuffled once per process. A
 * static index walks through that list across instances, so each visit shows the next picture.
 */
package com.obveren.iecxmiks.hd;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.obveren.iecxmiks.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OceanImageActivity extends BaseActivity {
	
	private static List<Integer> RESOURCES = Arrays.asList(
        R.drawable.prize_1,
        R.drawable.prize_2,
        R.drawable.prize_3,
        R.drawable.prize_4,
        R.drawable.prize_5,
        R.drawable.prize_6,
        R.drawable.prize_7,
        R.drawable.prize_8,
        R.drawable.prize_9,
        R.drawable.prize_10,
        R.drawable.prize_11,
        R.drawable.prize_12,
        R.drawable.prize_13,
        R.drawable.prize_14,
        R.drawable.prize_15,
        R.drawable.prize_16
    );
    private static int sIndex = 0;
    private ImageView mImageView;
	
	static {
		// Arrays.asList gives a fixed-size list whose elements can still be reordered, so
		// shuffling it in place works.
		Collections.shuffle(RESOURCES);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ocean_image);
        
        setBackground(R.id.root, "underwater");
        
        mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(RESOURCES.get(sIndex));
        // Wraps after the 16th picture: index 15 becomes 0, and the same shuffled order repeats.
        sIndex = (sIndex + 1) % RESOURCES.size();
        
        SoundManager.getInstance(this).play("magic_bell");
    }
    
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
    	switch (event.getAction()) {
    	// The wrapper class's ACTION_DOWN has the platform value 0, so it matches the raw action
    	// here; other actions fall through and return false.
    	case MotionEvent.ACTION_DOWN:
    		startActivity(new Intent(this, FishingActivity.class));
    		finish();
    		return true;
    	}
    	
    	return false;
    }
}
