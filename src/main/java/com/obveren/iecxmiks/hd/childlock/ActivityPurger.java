/*
 * Clears the recent-activities list by enabling and launching eight placeholder activities,
 * RecentActivity1 to RecentActivity8, each in a new task and without animation. A static flag
 * guards the two public methods, so a repeated start or disable does nothing until the other one
 * has run. The flag lives only in memory and reads false again in a new process.
 */
package com.obveren.iecxmiks.hd.childlock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ActivityPurger {
    /**
     * Must match the number of RecentActivityN classes. A higher value makes Class.forName fail,
     * and that failure is rethrown as a RuntimeException.
     */
    private static final int STACK_SIZE = 8; // number of purger activities
    private static boolean sPurgersActivated = false;

    private static void disableActivityPurger(Context context, int i) {
        ComponentName componentName = new ComponentName(context.getPackageName(),
                getClassName(i));
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void disableActivityPurgers(Context context) {
        if (sPurgersActivated) {
            for (int i = 1; i <= STACK_SIZE; i++) {
                disableActivityPurger(context, i);
            }
            sPurgersActivated = false;
        }
    }

    private static void enableActivityPurger(Context context, int i) {
        ComponentName componentName = new ComponentName(context.getPackageName(),
                getClassName(i));
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private static String getClassName(int i) {
        // Replaces the first "1" in the qualified name, so i = 3 gives
        // ...childlock.RecentActivity3. This works only because the package name contains no "1".
        return RecentActivity1.class.getName().replaceFirst("1", i + "");
    }

    private static void startActivityPurger(Context context, int i) {
        Intent intent = new Intent();
        String activityClassName;
        try {
            activityClassName = RecentActivity1.class.getName().replace("1", i + "");
            Class<?> activityClass = Class.forName(activityClassName);
            intent.setClass(context, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static void startActivityPurgers(Context context) {
        if (!sPurgersActivated) {
            for (int i = 1; i <= STACK_SIZE; i++) {
                // Enabling comes first because a disabled component cannot be started.
                enableActivityPurger(context, i);
                startActivityPurger(context, i);
            }
            sPurgersActivated = true;
        }
    }
}
