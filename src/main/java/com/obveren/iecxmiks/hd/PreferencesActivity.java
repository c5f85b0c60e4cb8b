/*
 * Shows the settings screen from R.xml.preferences, locked to sensor landscape on API level 9 and
 * above, and vets changes to four checkboxes in onPreferenceChange. Turning the child lock on does
 * not change its box directly: it opens LockExplanationActivity, and onResume later copies the
 * real state back from HomeButtonManager. The a_h, i_q and r_z boxes are vetted so that at least
 * one of them stays checked. On three listed manufacturer and model pairs the child lock box is
 * disabled and any home replacement is removed.
 */
package com.obveren.iecxmiks.hd;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.obveren.iecxmiks.R;
import com.obveren.iecxmiks.hd.childlock.HomeButtonManager;
import com.obveren.iecxmiks.hd.childlock.LockExplanationActivity;

public class PreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private HomeButtonManager mHomeButtonManager;
    private CheckBoxPreference mChildLock;
    private CheckBoxPreference mAH;
    private CheckBoxPreference mIQ;
    private CheckBoxPreference mRZ;

    /**
     * Local copies of the platform's sensor-landscape orientation value and of the API level 9
     * number.
     */
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
    public static final int ANDROID_BUILD_GINGERBREAD = 9;

    @SuppressWarnings("deprecation")
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setRequestedOrientation(6) is issued only where the API level is at least 9.
        if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        addPreferencesFromResource(R.xml.preferences);

        mHomeButtonManager = new HomeButtonManager(this);
        // Each key passed to findPreference must exist in R.xml.preferences; otherwise it returns
        // null and the listener call on the next line throws.
        mChildLock = (CheckBoxPreference) findPreference("child_lock_enabled");
        mChildLock.setOnPreferenceChangeListener(this);
        
        mAH = (CheckBoxPreference) findPreference("a_h");
        mAH.setOnPreferenceChangeListener(this);
        mIQ = (CheckBoxPreference) findPreference("i_q");
        mIQ.setOnPreferenceChangeListener(this);
        mRZ = (CheckBoxPreference) findPreference("r_z");
        mRZ.setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs on every resume, including the return from LockExplanationActivity, so the checkbox
        // shows whatever HomeButtonManager stored there.
        if (isHomeButtonLockSupported()) {
            mChildLock.setChecked(mHomeButtonManager.isChildLockEnabled());
        } else {
            mChildLock.setEnabled(false);
            mChildLock.setChecked(false);
            mChildLock.setSummary(R.string.child_lock_not_supported);
            mHomeButtonManager.removeHomeReplacementKeepRunning();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change, so the stored value and the checkbox stay as they
        // were.
        boolean result = false;

        if (preference.getKey().equals("child_lock_enabled")) {
            boolean checked = (Boolean) newValue;

            if (checked) {
                // The result stays false here, so the box remains unchecked until onResume reads
                // the lock state.
                startActivity(new Intent(this , LockExplanationActivity.class));
            } else {
                mHomeButtonManager.removeHomeReplacementKeepRunning();
                mHomeButtonManager.savePreferences(false);
                result = true;
            }
        } else {
            // The count is taken before the change is applied, so unchecking the last checked box
            // is refused. With only a_h checked, unchecking it gives 1 > 1 false and newValue
            // false, so false. With two boxes checked, 2 > 1 allows it. Checking a box is always
            // allowed.
            result = getCheckedRangesCount() > 1 || (Boolean) newValue;
        }

        return result;
    }

    private int getCheckedRangesCount() {
        int result = 0;

        if (mAH.isChecked()) {
            result++;
        }
        if (mIQ.isChecked()) {
            result++;
        }
        if (mRZ.isChecked()) {
            result++;
        }

        return result;
    }

    /**
     * False only when the build matches one of the three manufacturer and model pairs below.
     */
    public boolean isHomeButtonLockSupported() {
        return !isFascinate() && !isCaptivate() && !isEpic4G();
    }

    private boolean isSamsung() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    private boolean isEpic4G() {
        return isSamsung() && android.os.Build.MODEL.equals("SPH-D700");
    }

    private boolean isFascinate() {
        return isSamsung() && android.os.Build.MODEL.equals("SCH-I500");
    }

    private boolean isCaptivate() {
        return isSamsung() && android.os.Build.MODEL.equals("SGH-I897");
    }
}
