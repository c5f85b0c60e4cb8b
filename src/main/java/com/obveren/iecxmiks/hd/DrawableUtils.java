package com.obveren.iecxmiks.hd;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.obveren.iecxmiks.R;

public final class DrawableUtils {

	/**
	 * The sizes, long side by short side, that each background is drawn in, smallest first.
	 */
	private static final int[][] SIZES = { { 480, 320 }, { 800, 480 }, { 854, 480 }, { 1024, 600 } };

	private DrawableUtils() {
		// Utility class
	}

	/**
	 * Returns the drawable NAME_WxH of the largest size that fits within the display, or the
	 * 480x320 one when none fits.
	 */
	public static int getDrawableResourceByResolution(Resources resources, String name) {
		DisplayMetrics dm = resources.getDisplayMetrics();
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// Starting from the smallest entry means a display smaller than every size still gets
		// 480x320.
		int[] result = SIZES[0];
		// SIZES is smallest first, so the last entry that fits wins; on an 800x480 display 854x480
		// is too long, so 800x480 is chosen.
		for (int[] size : SIZES) {
			if (size[0] <= longSide && size[1] <= shortSide) {
				result = size;
			}
		}
		try {
			// For example, name "bg" on a 1280x720 display looks up the field bg_1024x600.
			return R.drawable.class.getField(name + "_" + result[0] + "x" + result[1]).getInt(null);
		} catch (Exception e) {
			// A missing drawable field ends here as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
