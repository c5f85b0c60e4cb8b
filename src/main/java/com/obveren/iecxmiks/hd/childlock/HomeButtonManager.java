/*
 * Manages the child lock's home-screen takeover by enabling or disabling LockActivity and checking
 * which activity answers the HOME intent. mInfo caches that answer. getHomeApp and
 * setupHomeReplacement refresh it, while getHomeActivity reads the cached value. isDefault
 * compares app labels, and hasMultipleChoices spots the system chooser by name. The lock's on/off
 * state is stored separately in the default shared preferences.
 */
package com.obveren.iecxmiks.hd.childlock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

public class HomeButtonManager {

    /**
     * A preference key to store on/off state for the child lock.
     */
    public static final String LOCK_ENABLED_KEY = "child_lock_enabled";

    Context mContext;

    PackageManager mPm;

    ResolveInfo mInfo;

    public HomeButtonManager(Context context) {
        mContext = context;
        mPm = mContext.getPackageManager();
        initialize();
    }

    private void initialize() {
        // MATCH_DEFAULT_ONLY limits matches to activities in CATEGORY_DEFAULT. With no default
        // chosen, the system returns its resolver activity, which hasMultipleChoices detects.
        mInfo = mPm.resolveActivity(createHomeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
    }

    private void removeHomeReplacement(boolean removeApp) {
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                LockActivity.class.getName());
        mPm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                removeApp ? 0 : PackageManager.DONT_KILL_APP);
    }

    public String getHomeActivity() {
        
        return mInfo.activityInfo.toString();
    }

    public String getHomeApp() {
        initialize(); // in case the user changed the default
        
        ApplicationInfo applicationInfo = mInfo.activityInfo.applicationInfo;
        return mPm.getApplicationLabel(applicationInfo).toString();
    }

    public String getAppName() {
        return mPm.getApplicationLabel(mContext.getApplicationInfo()).toString();
    }

    public boolean hasDifferentDefault() {
        // isDefault runs first and refreshes mInfo, so hasMultipleChoices then reads the fresh
        // value.
        return !isDefault() && !hasMultipleChoices();
    }

    public boolean hasMultipleChoices() {
        return getHomeActivity().contains("ResolverActivity");
    }

    public boolean isDefault() {
        // A substring match, so one label that merely contains the other also counts.
        return getHomeApp().contains(getAppName());
    }

    public void removeHomeReplacementAndExit() {
        removeHomeReplacement(true);
    }

    public void removeHomeReplacementKeepRunning() {
        removeHomeReplacement(false);
    }

    public boolean isChildLockEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(LOCK_ENABLED_KEY, false);
    }

    public Intent createHomeIntent() {
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addCategory(Intent.CATEGORY_DEFAULT);
        return mainIntent;
    }

    public void setupHomeReplacement() {
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                LockActivity.class.getName());
        mPm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Re-resolves so later reads see the newly enabled component.
        initialize();
    }

    public void savePreferences(boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(LOCK_ENABLED_KEY, enabled);
        editor.commit();
    }
}
