/*
 * Checks the home screen on an 800x480 landscape screen and on one smaller than every background
 * size. At 800x480, DrawableUtils picks the 800-wide background. At 470x320 no size fits, because
 * even the 480 long side is over 470, so the first, 480-wide size is kept. Each setup of
 * HomeActivity adds one to runCount in the default shared preferences.
 */
package com.obveren.iecxmiks.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.obveren.iecxmiks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HomeActivityTest {

    @Test
    public void showsTheButtonsOnTheFittingBackgroundAndCountsEachRun() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        for (int id : new int[] { R.id.learning_letters, R.id.fishing, R.id.shapes, R.id.letters_in_context,
                R.id.more_games, R.id.next_step, R.id.preferences }) {
            Button button = home.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getText().length() > 0);
        }
        // The loading indicator must be hidden once the buttons are shown.
        assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());
        assertEquals(800, home.findViewById(R.id.root).getBackground().getIntrinsicWidth());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("runCount", 0));

        // A second HomeActivity in the same test shares those preferences, so the count goes from
        // 1 to 2.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(home).getInt("runCount", 0));
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land-mdpi")
    public void takesTheSmallestBackgroundWhenNoneFits() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(480, home.findViewById(R.id.root).getBackground().getIntrinsicWidth());
    }
}
