/*
 * Plays an opening screen where a boat slides in from the right edge over 4 seconds. Each resume
 * plays a cat sound and restarts the slide. When the slide ends it opens FishingActivity and
 * finishes, so this screen is not left on the back stack. If sounds are not initialized it closes
 * instead.
 */
package com.obveren.iecxmiks.hd;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.obveren.iecxmiks.R;

/**
 * This activity contains an animated boat. Duration of animation is determined by constant
 * {@link GoFishingActivity#ANIMATION_DURATION}. After animation is finished it starts
 * {@link FishingActivity} and finishes itself.
 * 
 * @see FishingActivity
 */
public class GoFishingActivity extends BaseActivity {
  private static final int ANIMATION_DURATION = 4000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.go_fishing);
    setBackground(R.id.root, "sea");
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (!SoundManager.getInstance(this).isInitialized()) {
      finish();
    } else {
      play("cat_1", 1000);
      findViewById(R.id.boat).startAnimation(createBoatAnimation());
    }
  }

  private Animation createBoatAnimation() {
    int width = getDisplayMetrics().widthPixels;
    // Starts at an x offset of one screen width and ends at 0, so the boat enters from beyond the
    // right edge. The decelerate interpolator slows it as it arrives.
    TranslateAnimation result = new TranslateAnimation(Animation.ABSOLUTE, width,
        Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f);
    result.setDuration(ANIMATION_DURATION);
    result.setInterpolator(new DecelerateInterpolator());
    // fillAfter keeps the boat at its final position until the next activity appears.
    result.setFillAfter(true);
    result.setAnimationListener(new AnimationListenerAdapter() {
      @Override
      public void onAnimationEnd(Animation animation) {
        startFishingActivity();
        finish();
      }
    });

    return result;
  }

  private void startFishingActivity() {
    startActivity(new Intent(this, FishingActivity.class));
  }
}
