/*
 * Plays the letters screen opened from home. Each letter is shown in upper and lower case, the
 * lower one in its own colour. The letter's name plays at once, and its little sound plays a
 * second later or when the lower letter is tapped. A range switched off in the preferences is
 * skipped, and stepping wraps around at both ends of the letters left on.
 */
package com.obveren.iecxmiks.hd;

import static com.obveren.iecxmiks.hd.Games.idle;
import static com.obveren.iecxmiks.hd.Games.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LearningLettersActivityTest {

    private LearningLettersActivity mGame;

    private void startGame() {
        // Gives the window focus after setup, as on a device; the first letter's sounds are
        // checked right after this.
        mGame = Games.startFromHome(R.id.learning_letters, LearningLettersActivity.class)
                .windowFocusChanged(true).get();
    }

    private String upper() {
        return ((TextView) mGame.findViewById(R.id.upper_letter)).getText().toString();
    }

    @Test
    public void showsAndSaysTheLettersOneByOne() {
        startGame();
        TextView lower = mGame.findViewById(R.id.lower_letter);

        assertEquals("A", upper());
        assertEquals("a", lower.getText().toString());
        assertEquals(Color.parseColor("#ff6f07"), lower.getCurrentTextColor());
        assertTrue(played("a"));
        assertFalse(played("little_a"));
        // little_a comes about a second after a, so it shows up only once the looper has been
        // idled.
        idle(1000);
        assertTrue(played("little_a"));

        mGame.findViewById(R.id.button_next).performClick();
        assertEquals("B", upper());
        assertEquals(Color.parseColor("#e20000"), lower.getCurrentTextColor());
        assertTrue(played("b"));
        // Cleared so that the little_b check counts only the tap on the lower letter.
        Games.sounds().clearPlayed();
        lower.performClick();
        assertTrue(played("little_b"));
    }

    @Test
    public void leavesOutASwitchedOffRangeAndWrapsAtBothEnds() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("a_h", false).commit();
        startGame();

        assertEquals("I", upper());
        mGame.findViewById(R.id.button_prev).performClick();
        assertEquals("Z", upper());
        mGame.findViewById(R.id.button_next).performClick();
        assertEquals("I", upper());
    }
}
