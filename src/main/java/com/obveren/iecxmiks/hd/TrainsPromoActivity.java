/*
 * Supplies the trains promo's settings to the inherited PromoActivity behaviour through overrides:
 * a preference key, a background drawable, an event label prefix, and the package names of the
 * paid and the free app. Each getter returns a fixed constant.
 */
package com.obveren.iecxmiks.hd;

import com.obveren.iecxmiks.R;

/**
 * Promo activity for ABC Trains.
 */
public class TrainsPromoActivity extends PromoActivity {

    static final String PREFERENCE_KEY = "promo_trains_showable";
    static final String PAID_PACKAGE_NAME = "com.intellijoy.abc.trains";
    static final String FREE_PACKAGE_NAME = "com.intellijoy.abc.trains.lite";

    @Override
    public String getPreferenceKey() {
        return PREFERENCE_KEY;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.promo_trains;
    }

    @Override
    protected String getEventPrefix() {
        return "Promo Trains";
    }

    @Override
    public String getPaidAppPackageName() {
        return PAID_PACKAGE_NAME;
    }

    @Override
    public String getFreeAppPackageName() {
        return FREE_PACKAGE_NAME;
    }
}
