/*
 * Tests the child lock parts. BackButtonManager lets back through only after repeated presses.
 * ActivityPurger launches and enables or disables the RecentActivity1 to RecentActivity8
 * components. HomeButtonManager checks who holds the home intent. LockActivity's behaviour depends
 * on the static HomeActivity.initialized flag. Component states are read back from the package
 * manager through state().
 */
package com.obveren.iecxmiks.hd.childlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obveren.iecxmiks.R;
import com.obveren.iecxmiks.hd.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChildLockTest {

    private final PackageManager mPackageManager = RuntimeEnvironment.getApplication().getPackageManager();

    /**
     * This returns the enabled setting recorded for the given activity's component in this
     * application.
     */
    private int state(Class<?> activity) {
        return mPackageManager.getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), activity.getName()));
    }

    @Test
    public void backIsHeldUntilTwoMorePressesWithinFiveSeconds() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each true means the manager kept the press. Two presses are kept, a gap over five
        // seconds starts the count again, and the third press inside the window goes through.
        BackButtonManager manager = new BackButtonManager(activity, 2, R.string.child_lock_back_button_hint);

        assertTrue(manager.onBackButtonPressed());
        assertTrue(manager.onBackButtonPressed());
        // The manager reads the wall clock.
        Thread.sleep(5001);
        // The 5001 ms sleep is just past five seconds, so the first two presses no longer count.
        assertTrue(manager.onBackButtonPressed());
        assertTrue(manager.onBackButtonPressed());
        assertFalse(manager.onBackButtonPressed());
    }

    @Test
    public void thePurgersAreEnabledAndStartedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Disabling before any start leaves the component in its default state.
        ActivityPurger.disableActivityPurgers(activity);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(RecentActivity8.class));

        // Two calls start only eight activities, from RecentActivity8 down to 1, each in a new
        // task.
        ActivityPurger.startActivityPurgers(activity);
        ActivityPurger.startActivityPurgers(activity);
        for (int i = 8; i >= 1; i--) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The regex keeps only the text after the last dot of the short class name.
            assertEquals("RecentActivity" + i, started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(RecentActivity8.class));
        // A RecentActivity finishes itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(RecentActivity1.class).setup().get().isFinishing());

        ActivityPurger.disableActivityPurgers(activity);
        // After a start, disabling records an explicit disabled state, not the default.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(RecentActivity1.class));
    }

    /** Makes the home intent resolve to {@code className} alone, as the package manager would. */
    private void setHome(String packageName, String className, String label) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = packageName;
        home.activityInfo.name = className;
        home.activityInfo.applicationInfo = new ApplicationInfo();
        home.activityInfo.applicationInfo.packageName = packageName;
        home.activityInfo.applicationInfo.nonLocalizedLabel = label;
        Intent intent = new HomeButtonManager(RuntimeEnvironment.getApplication()).createHomeIntent();
        // Only entries from the fake launcher package are removed, so each call replaces the
        // previous fake and leaves other resolvers of the home intent in place.
        shadowOf(mPackageManager).removeResolveInfosForIntent(intent, "com.example.launcher");
        shadowOf(mPackageManager).addResolveInfoForIntent(intent, home);
    }

    @Test
    public void anotherAppHoldsTheDefaultHomeOnlyWhenNoChooserWouldShow() {
        setHome("com.example.launcher", "com.example.launcher.Launcher", "Launcher");
        // A real launcher counts as a different default, but the system resolver activity that
        // shows the chooser does not.
        assertTrue(new HomeButtonManager(RuntimeEnvironment.getApplication()).hasDifferentDefault());

        setHome("android", "com.android.internal.app.ResolverActivity", "Android System");
        assertFalse(new HomeButtonManager(RuntimeEnvironment.getApplication()).hasDifferentDefault());
    }

    @Test
    public void theHomeReplacementStandsAsideWhileTheAppIsNotUp() {
        // With the app not initialized, LockActivity finishes, disables its own component and
        // hands off to a home intent.
        new HomeButtonManager(RuntimeEnvironment.getApplication()).setupHomeReplacement();
        HomeActivity.initialized = false;
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();

        assertTrue(lock.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(LockActivity.class));
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // This is called again after the run above left LockActivity disabled, and the later check
        // expects it enabled. Once initialized, the lock finishes without starting anything.
        new HomeButtonManager(RuntimeEnvironment.getApplication()).setupHomeReplacement();
        HomeActivity.initialized = true;
        lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertTrue(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(LockActivity.class));
    }
}
