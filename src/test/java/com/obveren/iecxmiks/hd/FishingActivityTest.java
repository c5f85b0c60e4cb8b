package com.obveren.iecxmiks.hd;

import static com.obveren.iecxmiks.hd.Games.idle;
import static com.obveren.iecxmiks.hd.Games.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FishingActivityTest {

    /**
     * Kept so that a test can drive the activity through pause, stop, restart and resume.
     */
    private ActivityController<FishingActivity> mController;
    private FishingActivity mGame;
    private FishingView mView;
    /**
     * Reused when the surface is created again, so the same bitmap backs every frame.
     */
    private SurfaceHolder mSurface;

    /** Goes fishing from the home screen: the boat comes in, then the fishing screen gets its surface. */
    @Before
    public void goFishing() {
        GoFishingActivity boat = Games.startFromHome(R.id.fishing, GoFishingActivity.class).get();
        // Within a second the boat screen has played its first sound, and four seconds later it is
        // finishing and has started the fishing screen.
        idle(1000);
        assertTrue(played("cat_1"));
        idle(4000);
        assertTrue(boat.isFinishing());
        mController = Games.open(shadowOf(boat).getNextStartedActivity(), FishingActivity.class);
        mGame = mController.get();

        // The device's part: a surface whose canvas draws into a bitmap.
        mView = mGame.findViewById(R.id.fishing);
        final Bitmap screen = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        // A dynamic proxy answers lockCanvas with a new Canvas over the shared bitmap and returns
        // null for every other call.
        mSurface = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
        // Calls surfaceCreated and then surfaceChanged, the order the platform uses, and passes
        // the bitmap's size as the surface size.
        mView.surfaceCreated(mSurface);
        mView.surfaceChanged(mSurface, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
        // Gives the game time to deal the task and say its letter before the tests look at them.
        idle(1500);
    }

    @After
    public void destroySurface() {
        mView.surfaceDestroyed(mSurface);
    }

    private String letter() {
        return ((TextView) mGame.findViewById(R.id.letter)).getText().toString();
    }

    private ImageView fish(int i) {
        // The task panel's fish icons are tagged "0", "1" and "2"; joining the index to an empty
        // string turns it into that tag.
        return mGame.findViewById(R.id.task).findViewWithTag("" + i);
    }

    /**
     * Counts how many of the three task fish are still visible; the prize test catches that many.
     */
    private int fishToCatch() {
        int result = 0;
        for (int i = 0; i < 3; i++) {
            if (fish(i).getVisibility() == View.VISIBLE) {
                result++;
            }
        }
        return result;
    }

    /** A letter that a swimming fish carries, other than the task's, as the hook could meet it. */
    private String swimmingLetterOtherThan(String letter) {
        // A deadline of one real minute: between scans the loop idles the looper for half a second
        // and sleeps a few milliseconds.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Reads the drawing thread's private fish list and iterates over a copy, since the
            // game thread may change the list meanwhile.
            List<FishSprite> fishes = ReflectionHelpers.getField(mView.getThread(), "mFishSprites");
            for (FishSprite fish : new ArrayList<FishSprite>(fishes)) {
                // A fish that has moved since it was dealt its letter has its sounds loaded too.
                if (fish.getLetter() != null && fish.mX < FishingView.sCanvasWidth
                        && !fish.getLetter().equalsIgnoreCase(letter)) {
                    return fish.getLetter();
                }
            }
            idle(500);
            sleep();
        }
        throw new AssertionError("no other letter swims by");
    }

    private static void sleep() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks each sound from wrong_a to wrong_z, so any wrong-catch sound counts.
     */
    private static boolean wrongPlayed() {
        for (char c = 'a'; c <= 'z'; c++) {
            if (played("wrong_" + c)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theCatButtonRaisesTheHookAndCatchesAFish() {
        assertEquals(View.VISIBLE, mGame.findViewById(R.id.task).getVisibility());
        assertTrue(played("catch_" + letter().toLowerCase()));
        assertTrue(fishToCatch() >= 2);
        // Clears the record so that only sounds caused by the taps below are counted.
        Games.sounds().clearPlayed();

        View cat = mGame.findViewById(R.id.cat_icon);
        // The game moves its fish and hook by the wall clock: a minute is plenty for one to meet.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !Games.complimentPlayed() && !wrongPlayed()) {
            // A down and an up event at (0,0) with zero times make one tap on the cat; the loop
            // stops at the first compliment or wrong sound.
            cat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            cat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            idle(50);
            sleep();
        }
        assertTrue(Games.complimentPlayed() || wrongPlayed());
    }

    /** Back from the background, the new surface's thread goes on with the task and the cat's hook. */
    @Test
    public void aNewSurfaceGoesOnWithTheTask() {
        String letter = letter();
        // Mimics going to the background: the activity pauses and stops before its surface is
        // destroyed, and it resumes before a new surface is created.
        mController.pause().stop();
        mView.surfaceDestroyed(mSurface);
        mController.restart().start().resume();
        mView.surfaceCreated(mSurface);
        mView.surfaceChanged(mSurface, PixelFormat.RGBA_8888, mView.getWidth(), mView.getHeight());

        FishingView.FishingThread thread = mView.getThread();
        // The thread made for the new surface must still hold the letter that the screen showed
        // before.
        assertEquals(letter, ReflectionHelpers.getField(thread, "mLetter"));
        mGame.findViewById(R.id.cat_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        HookSprite hook = ReflectionHelpers.getField(thread, "mHookSprite");
        // A single ACTION_DOWN on the cat must set the hook moving, in either direction.
        assertTrue(hook.isMovingUp() || hook.isMovingDown());
    }

    @Test
    public void aRightFishTurnsGreenAndAWrongOneIsToldToTryAgain() {
        String letter = letter();
        String other = swimmingLetterOtherThan(letter);

        // A wrong catch returns false and says the wrong letter. About 2.5 s later it says the
        // try-again hint for the task letter, and fish 0 stays grey.
        assertFalse(mGame.onCatchFish(other));
        assertTrue(played("wrong_" + other.toLowerCase()));
        idle(2500);
        assertTrue(played("try_again_" + letter.toLowerCase()));
        assertEquals(R.drawable.fish_cartoon_grey, shadowOf(fish(0).getDrawable()).getCreatedFromResId());

        // The right letter returns true, plays a compliment and turns only fish 0 green, so caught
        // fish are marked from index 0 upward.
        assertTrue(mGame.onCatchFish(letter));
        assertTrue(Games.complimentPlayed());
        assertEquals(R.drawable.fish_cartoon_green, shadowOf(fish(0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.fish_cartoon_grey, shadowOf(fish(1).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theThirdTaskEarnsThePrizeAndATouchGoesBackToFishing() {
        // Three rounds: each catches every visible fish with the task letter and waits 2.5 s for
        // the next task. No screen may start before the third round ends.
        for (int task = 0; task < 3; task++) {
            assertNull(shadowOf(mGame).getNextStartedActivity());
            for (int i = fishToCatch(); i > 0; i--) {
                assertTrue(mGame.onCatchFish(letter()));
            }
            idle(2500);
        }
        assertTrue(mGame.isFinishing());

        // The prize screen plays the magic bell and shows an image; a touch on its root view
        // finishes it and starts FishingActivity again.
        OceanImageActivity prize = Games.open(shadowOf(mGame).getNextStartedActivity(), OceanImageActivity.class).get();
        assertTrue(played("magic_bell"));
        assertNotNull(((ImageView) prize.findViewById(R.id.image)).getDrawable());
        prize.findViewById(R.id.root).getRootView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
        assertTrue(prize.isFinishing());
        assertEquals(FishingActivity.class.getName(),
                shadowOf(prize).getNextStartedActivity().getComponent().getClassName());
    }
}
