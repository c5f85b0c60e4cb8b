/*
 * Tests when the home screen asks for a rating and how promo codes are refused. Each test first
 * writes a run count and a first-run time into the default shared preferences through runs(), and
 * only then builds HomeActivity through home(), so startup sees those values. The result is then
 * read from the latest alert dialog, the next started activity, or flags left in the same
 * preferences.
 */
package com.obveren.iecxmiks.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.obveren.iecxmiks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The fixed configuration is an 800x480 dp landscape screen at mdpi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RatingAndPromoTest {

    /**
     * Shared with the app under test, because it is the default preferences of the same
     * Robolectric application.
     */
    private final SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Runs so far and the first run this long ago. */
    private void runs(int count, long sinceFirst) {
        // commit() writes synchronously, so the values are in place before the next home() call.
        // The timestamp is now minus sinceFirst, so 2 * DAY_IN_MILLIS puts the first run 48 hours
        // ago.
        mPreferences.edit().putInt("runCount", count)
                .putLong("firstRunTimestamp", System.currentTimeMillis() - sinceFirst).commit();
    }

    private static HomeActivity home() {
        // setup() takes the activity through create, start and resume, so any startup checks have
        // run when it returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void theRatingRequestShowsOnceAfterMoreThanADayAndThreeRuns() {
        // Three runs and a first run 48 hours ago is the case that must show the request.
        runs(3, 2 * DateUtils.DAY_IN_MILLIS);
        HomeActivity home = home();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.like_this_app), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Games.idle(0);
        Intent store = shadowOf(home).getNextStartedActivity();
        // The positive button leads to the store page of this package.
        assertEquals("market://details?id=com.obveren.iecxmiks", store.getDataString());

        // A second launch leaves the same dialog as the latest one, so no new request was shown.
        home();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noRatingRequestWithinTwoDaysOrBeforeTheFourthRun() {
        // Ten runs with a first run only 47 hours ago. Then two runs with a first run 72 hours
        // ago. Neither case may show the request.
        runs(10, DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS * 23);
        home();
        runs(2, 3 * DateUtils.DAY_IN_MILLIS);
        home();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(mPreferences.getBoolean("ratingRequestShown", false));
    }

    @Test
    public void theTrainsPromoIsNotShownPastItsDeadline() {
        // A first run that happened just now and ten runs. Nothing may be launched over the home
        // screen.
        runs(10, 0);
        HomeActivity home = home();

        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aWrongPromoCodeIsRefused() {
        PromoCodeActivationActivity activation = Robolectric.buildActivity(PromoCodeActivationActivity.class).setup().get();
        ((TextView) activation.findViewById(R.id.promo_code)).setText("letters");
        activation.findViewById(R.id.activate_button).performClick();

        assertEquals(activation.getString(R.string.invalid_promo_code_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(mPreferences.getBoolean(PromoCodeActivationActivity.ACTIVATED_KEY, false));
    }
}
