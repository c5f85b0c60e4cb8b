package com.obveren.iecxmiks.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;

import com.obveren.iecxmiks.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Opens the games as a child does, from the home screen's buttons, and tells what SoundManager
 * played.
 */
final class Games {

    private Games() {
    }

    /** Taps the home screen's button and opens the screen that it starts once the sounds are in. */
    static <T extends Activity> ActivityController<T> startFromHome(int buttonId, Class<T> game) {
        // Each call builds a new home screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        // The game is started from a worker thread once the sounds are loaded, so the start has to
        // be waited for.
        return open(waitForStarted(home), game);
    }

    /** The next screen that {@code screen} started, waiting for a worker thread to start it. */
    static Intent waitForStarted(Activity screen) {
        Intent started = null;
        // Up to 1000 tries, 10 ms apart: about ten seconds of real time before the test fails.
        for (int i = 0; i < 1000 && started == null; i++) {
            started = shadowOf(screen).getNextStartedActivity();
            if (started == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        assertNotNull(started);
        return started;
    }

    static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> screen) {
        // Fails the test if the intent names any class other than the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static ShadowSoundPool sounds() {
        // Reads the private mSoundPool field by name; the shadow keeps every play until
        // clearPlayed.
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(null), "mSoundPool");
        return shadowOf(pool);
    }

    static boolean played(String sound) {
        try {
            // An unknown sound name fails the test instead of counting as not played.
            return sounds().wasResourcePlayed(R.raw.class.getField(sound).getInt(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether one of the compliments ("correct1" to "correct28") played. */
    static boolean complimentPlayed() {
        // Every sound from correct1 to correct28 must exist in R.raw.
        for (int i = 1; i <= 28; i++) {
            if (played("correct" + i)) {
                return true;
            }
        }
        return false;
    }

    static void idle(long millis) {
        // Advances only the looper's clock and runs what falls due; no real time passes.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
