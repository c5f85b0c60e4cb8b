/*
 * Checks the home buttons that start their screen only on the third tap, and what the screens they
 * open do. Each test gets a fresh HomeActivity from the field initializer.
 */
package com.obveren.iecxmiks.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obveren.iecxmiks.R;
import com.obveren.iecxmiks.hd.childlock.HomeButtonManager;
import com.obveren.iecxmiks.hd.childlock.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HomeLinksTest {

    private final HomeActivity mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();

    /**
     * Asserts that nothing starts after two taps and returns what the third tap started, or null
     * if it started nothing.
     */
    private Intent tapThreeTimes(int id) {
        View button = mHome.findViewById(id);
        button.performClick();
        button.performClick();
        assertNull(shadowOf(mHome).getNextStartedActivity());
        button.performClick();
        return shadowOf(mHome).getNextStartedActivity();
    }

    @Test
    public void moreGamesLeaveTheChildLockAndLinkEachRowToTheStore() {
        // Turns the home replacement on first so that opening More games can be seen to turn it
        // off: once the list is open, LockActivity is disabled.
        new HomeButtonManager(mHome).setupHomeReplacement();
        MoreGamesActivity list = Games.open(tapThreeTimes(R.id.more_games), MoreGamesActivity.class).get();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mHome.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(mHome, LockActivity.class)));

        ViewGroup related = list.findViewById(R.id.related_apps);
        // The list's two groups hold six and seven rows. In each row the store button is tagged
        // with an app's package name, and tapping it starts an ACTION_VIEW intent for that app's
        // store page.
        assertEquals(6, related.getChildCount());
        assertEquals(7, ((ViewGroup) list.findViewById(R.id.other_apps)).getChildCount());
        View first = related.getChildAt(0);
        assertEquals("ABC Letters", ((TextView) first.findViewWithTag("title")).getText().toString());

        first.findViewWithTag("com.obveren.kids.abc.letters").performClick();
        Intent link = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.obveren.kids.abc.letters", link.getDataString());
    }

    @Test
    public void theNextStepOpensOnTheThirdTapAndItsButtonClosesIt() {
        NextStepActivity next = Games.open(tapThreeTimes(R.id.next_step), NextStepActivity.class).get();

        next.findViewById(R.id.ok_button).performClick();
        assertTrue(next.isFinishing());
    }

    @Test
    public void tapsMoreThanThreeAndAHalfSecondsAfterTheHintStartOver() throws InterruptedException {
        View button = mHome.findViewById(R.id.next_step);
        button.performClick();
        button.performClick();
        // The guard reads the wall clock.
        Thread.sleep(3600);
        button.performClick();
        assertNull(shadowOf(mHome).getNextStartedActivity());

        button.performClick();
        button.performClick();
        assertEquals(NextStepActivity.class.getName(),
                shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }
}
