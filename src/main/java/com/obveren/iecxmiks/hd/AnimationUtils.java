/*
 * Runs several animations on one view in sequence. Each animation's end listener starts the next
 * one, replacing any listener it already had, and every animation keeps its final state after it
 * ends.
 */
package com.obveren.iecxmiks.hd;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationUtils {
	
	private AnimationUtils() {
		// Utility class
	}
	
	public static void startAnimationChain(final View view, final Animation...animations) {
		Animation previousAnimation = null;
		for (final Animation currentAnimation : animations) {
			currentAnimation.setFillAfter(true);
			if (previousAnimation != null) {
				previousAnimation.setAnimationListener(new AnimationListenerAdapter() {
					public void onAnimationEnd(Animation animation) {
						view.startAnimation(currentAnimation);
					}
				});
			}
			previousAnimation = currentAnimation;
		}
		// Needs at least one animation, because element zero is started directly.
		view.startAnimation(animations[0]);
	}
}
