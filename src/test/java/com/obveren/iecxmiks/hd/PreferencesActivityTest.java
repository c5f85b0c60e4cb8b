/*
 * Covers the preferences screen and the child lock. The preferences open from home on the third
 * tap, or from a game's options menu, and the last letter range left on cannot be switched off.
 * Turning the lock on goes through LockExplanationActivity. Once that is confirmed, the next home
 * screen enables LockActivity, starts the eight RecentActivity screens from 8 down to 1, and turns
 * Back into a counted exit. Turning the lock off disables LockActivity at once.
 */
package com.obveren.iecxmiks.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obveren.iecxmiks.R;
import com.obveren.iecxmiks.hd.childlock.ActivityPurger;
import com.obveren.iecxmiks.hd.childlock.HomeButtonManager;
import com.obveren.iecxmiks.hd.childlock.LockActivity;
import com.obveren.iecxmiks.hd.childlock.LockExplanationActivity;
import com.obveren.iecxmiks.hd.childlock.RecentActivity1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PreferencesActivityTest {

    /**
     * Names the lock component by package and class, so it can be queried without an activity.
     */
    private static final ComponentName LOCK = new ComponentName("com.obveren.iecxmiks", LockActivity.class.getName());

    private final PackageManager mPackageManager = RuntimeEnvironment.getApplication().getPackageManager();

    @Before
    public void noPurgersStarted() {
        // Starts each test with the purger activities disabled.
        ActivityPurger.disableActivityPurgers(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String hint(int id) {
        // Reads a TextView from the custom view of the last toast shown; the hint toasts have a
        // title view and a text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    private static CheckBoxPreference box(PreferencesActivity screen, String key) {
        return (CheckBoxPreference) screen.findPreference(key);
    }

    private static void click(PreferencesActivity screen, String key) {
        // Clicks the checkbox as a tap on the list would, so its change handling runs.
        box(screen, key).performClick(screen.getPreferenceScreen());
    }

    @Test
    public void preferencesOpenOnTheThirdTapAndKeepOneRangeOn() {
        HomeActivity home = home();
        View button = home.findViewById(R.id.preferences);
        button.performClick();
        // The first tap shows a hint toast with text and an empty title, and the second tap starts
        // nothing.
        assertEquals(home.getString(R.string.child_lock_button_hint), hint(R.id.text));
        assertEquals("", hint(R.id.title));
        button.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        button.performClick();
        PreferencesActivity screen = Games.open(shadowOf(home).getNextStartedActivity(), PreferencesActivity.class).get();

        // Unchecking all three ranges: a_h and i_q go off, but r_z is refused and stays on, both
        // on screen and in the stored preferences.
        click(screen, "a_h");
        click(screen, "i_q");
        click(screen, "r_z");
        assertFalse(preferences().getBoolean("a_h", true));
        assertFalse(preferences().getBoolean("i_q", true));
        assertTrue(box(screen, "r_z").isChecked());
        assertTrue(preferences().getBoolean("r_z", false));
    }

    @Test
    public void everyGameScreenOpensThePreferencesFromItsMenu() {
        LearningLettersActivity game = Games.startFromHome(R.id.learning_letters, LearningLettersActivity.class).get();
        RoboMenu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        assertEquals(game.getString(R.string.preferences), menu.getItem(0).getTitle().toString());

        assertTrue(game.onOptionsItemSelected(menu.getItem(0)));
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChildLockTurnedOnHoldsHomeAndBack() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferencesActivity screen = controller.get();
        click(screen, "child_lock_enabled");
        // Clicking the lock box does not check it; it opens the explanation. After OK, the box
        // shows checked only once the preferences screen has paused and resumed.
        assertFalse(box(screen, "child_lock_enabled").isChecked());
        LockExplanationActivity explanation =
                Games.open(shadowOf(screen).getNextStartedActivity(), LockExplanationActivity.class).get();
        explanation.findViewById(R.id.ok_button).performClick();
        assertTrue(explanation.isFinishing());
        controller.pause().resume();
        assertTrue(box(screen, "child_lock_enabled").isChecked());

        HomeActivity home = home();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, mPackageManager.getComponentEnabledSetting(LOCK));
        // The eight purgers start in reverse order, number 8 first, and each name is made from
        // RecentActivity1's class name.
        for (int i = 8; i >= 1; i--) {
            String purger = RecentActivity1.class.getName().replace("1", "" + i);
            assertEquals(purger, shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.more_games).performClick();
        // With the lock on, More games shows the lock hint's title instead of opening the list.
        assertEquals(home.getString(R.string.child_lock_hint_title), hint(R.id.title));

        // Back is counted: the first press shows a hint and the second still leaves the screen and
        // process alone. The third kills the process and disables LockActivity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.child_lock_back_button_hint), hint(R.id.text));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, mPackageManager.getComponentEnabledSetting(LOCK));

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mPackageManager.getComponentEnabledSetting(LOCK));
    }

    @Test
    public void theChildLockTurnedOffLetsHomeGo() {
        // Turns the lock on directly through HomeButtonManager, skipping the explanation, so the
        // preferences screen opens with the box checked.
        HomeButtonManager manager = new HomeButtonManager(RuntimeEnvironment.getApplication());
        manager.savePreferences(true);
        manager.setupHomeReplacement();
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertTrue(box(screen, "child_lock_enabled").isChecked());

        // Unchecking needs no confirmation: the stored setting and LockActivity both go off at
        // once.
        click(screen, "child_lock_enabled");
        assertFalse(box(screen, "child_lock_enabled").isChecked());
        assertFalse(manager.isChildLockEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mPackageManager.getComponentEnabledSetting(LOCK));
    }
}
