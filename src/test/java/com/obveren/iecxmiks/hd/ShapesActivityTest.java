/*
 * Tests the letter-building game: it shows an outline, and the letter is complete once each part
 * is dragged onto it. Games.startFromHome opens the game from the home screen. The tests then read
 * DrawView's private fields (mPieces, mCurrent, mDest) by reflection to aim synthetic touches at
 * the right points. Sounds are checked through Games.played and Games.sounds(). The letter index
 * persists in the "taskIndex" preference across a pause and restart.
 */
package com.obveren.iecxmiks.hd;

import static com.obveren.iecxmiks.hd.Games.idle;
import static com.obveren.iecxmiks.hd.Games.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obveren.iecxmiks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * At mdpi one dp is one pixel, so the 15 and 8 pixel offsets below are exact screen distances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShapesActivityTest {

    private ActivityController<ShapesActivity> mController;
    private ShapesActivity mGame;
    private DrawView mDrawView;

    private void startGame() {
        // The game is given window focus right after it starts from the home screen.
        mController = Games.startFromHome(R.id.shapes, ShapesActivity.class).windowFocusChanged(true);
        mGame = mController.get();
        mDrawView = mGame.findViewById(R.id.draw_view);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private List<Piece> loosePieces() {
        // This returns DrawView's own list, so each call reflects pieces picked up or snapped
        // since the last one.
        return ReflectionHelpers.getField(mDrawView, "mPieces");
    }

    private void touch(int action, float x, float y) {
        // The down time, event time and meta state are all zero, so every event is built from its
        // action and point alone.
        mDrawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Touches the first loose piece, drags the piece picked up to (dx, dy) from its place and lets
     * it go; returns whether it stayed loose.
     */
    private boolean drop(int dx, int dy) {
        // The touch lands 2 pixels right of and below the first loose piece's mCurrent point.
        Point start = ReflectionHelpers.getField(loosePieces().get(0), "mCurrent");
        float x = start.x + 2;
        float y = start.y + 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // After ACTION_DOWN, the last entry of the list is taken as the piece being held.
        Piece piece = loosePieces().get(loosePieces().size() - 1);
        Point current = ReflectionHelpers.getField(piece, "mCurrent");
        Point destination = ReflectionHelpers.getField(piece, "mDest");
        // The finger moves by dest minus current, plus (dx, dy). For current (100,50), dest
        // (300,200) and dx 15, the move goes from (102,52) to (317,202), leaving the piece 15
        // pixels right of its place.
        touch(MotionEvent.ACTION_MOVE, x + destination.x - current.x + dx, y + destination.y - current.y + dy);
        touch(MotionEvent.ACTION_UP, x, y);
        return loosePieces().contains(piece);
    }

    private int outline() {
        // This gives the resource id the outline drawable was created from, so the letter on
        // screen can be compared with R.drawable ids.
        return shadowOf(((ImageView) mGame.findViewById(R.id.outline)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLetterIsBuiltByDraggingEachPartToItsPlace() {
        startGame();
        // The game opens on the first letter, and after one second the instruction sound has
        // played.
        assertEquals(R.drawable.a_outline, outline());
        idle(1000);
        assertTrue(played("build_letters"));

        int parts = loosePieces().size();
        assertEquals(6, parts);
        for (int i = 0; i < parts; i++) {
            // Each part dropped exactly on its place snaps, and the next button stays hidden until
            // the last one is placed.
            assertFalse(drop(0, 0));
            assertEquals(View.GONE, mGame.findViewById(R.id.next_button).getVisibility());
        }
        assertTrue(played("click1"));
        assertEquals(View.VISIBLE, mGame.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, mGame.findViewById(R.id.outline).getVisibility());

        // The played sounds are cleared here, so the checks below see only what plays after the
        // letter is finished.
        Games.sounds().clearPlayed();
        idle(2000);
        assertTrue(Games.complimentPlayed());
        assertTrue(played("a"));
        assertEquals(View.VISIBLE, mGame.findViewById(R.id.prev_button).getVisibility());
    }

    @Test
    public void easyPositioningSnapsAPartFifteenPixelsOff() {
        startGame();

        // Easy positioning is on unless the preference says otherwise, and it snaps a part 15
        // pixels off.
        assertFalse(drop(15, 0));
    }

    @Test
    public void withoutEasyPositioningAPartFifteenPixelsOffStaysLoose() {
        preferences().edit().putBoolean("easy_positioning_enabled", false).commit();
        startGame();

        // With easy positioning off, a 15-pixel miss stays loose but an 8-pixel miss still snaps.
        assertTrue(drop(15, 0));
        assertFalse(drop(8, 0));
    }

    @Test
    public void previousAndNextWrapAndTheLetterReachedIsKept() {
        startGame();

        // Previous from the first letter wraps to the last. Two presses of next then go z, a, b.
        mGame.findViewById(R.id.prev_button).performClick();
        assertEquals(R.drawable.z_outline, outline());
        mGame.findViewById(R.id.next_button).performClick();
        mGame.findViewById(R.id.next_button).performClick();
        assertEquals(R.drawable.b_outline, outline());

        // Pausing stores the current index. For b that is 1, and a new start opens on b again.
        mController.pause();
        assertEquals(1, preferences().getInt("taskIndex", 0));
        startGame();
        assertEquals(R.drawable.b_outline, outline());
    }
}
