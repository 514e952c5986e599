/*
 * Base for the app's compat activities. onCreate builds an ad manager whose currentActivity()
 * returns this activity, and each later lifecycle callback forwards to it. The helper is null
 * until onCreate has run, so subclasses must call super.onCreate before using activityHelper or
 * getActivityHelper(). getPersonalizationState turns the ad setting, the family flag and the
 * consent status into an AdPersonalization value.
 */
package com.tallevel.voicechanger.activities.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.ConsentStatus;
import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.ads.AdPersonalization;
import com.tallevel.voicechanger.ads.BaseAdManager;

public abstract class BaseActivity extends AppCompatActivity {
    protected BaseAdManager activityHelper;

    public BaseAdManager getActivityHelper() {
        return activityHelper;
    }

    /**
     * Inner class, so currentActivity() reaches the enclosing instance without holding a separate
     * reference.
     */
    private class BaseActivityHelper extends BaseAdManager{
        @Override
        protected Activity currentActivity() {
            return BaseActivity.this;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityHelper = new BaseActivityHelper();
        activityHelper.setActivity(this);
    }

    /**
     * With ads switched off the result is DISABLED. Otherwise family mode wins over any consent
     * answer, and a consent status other than the three checked falls through to DISABLED as well.
     */
    protected AdPersonalization getPersonalizationState(){
        if (AppSettings.shouldShowAds(this)) {
            if (AppConfig.FAMILY_MODE)
                return AdPersonalization.DESIGNED_FOR_FAMILIES;
            else if (ConsentSDK.getInstance().getStatus() == ConsentStatus.UNKNOWN)
                return AdPersonalization.DISABLED;
            else if (ConsentSDK.getInstance().getStatus() == ConsentStatus.USER_SAID_YES)
                return AdPersonalization.PERSONALIZED;
            else if (ConsentSDK.getInstance().getStatus() == ConsentStatus.USER_SAID_NO)
                return AdPersonalization.NOT_PERSONALZIED;
        }

        return AdPersonalization.DISABLED;
    }

    @Override
    protected void onPause() {
        // The helper is paused before super.onPause and, in onResume, resumed after
        // super.onResume, so its active span sits inside the activity's.
        activityHelper.onPause(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        activityHelper.onResume(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getResources().updateConfiguration(newConfig, Resources.getSystem().getDisplayMetrics());

        activityHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        activityHelper.onDestroy(this);

        super.onDestroy();
    }
}
