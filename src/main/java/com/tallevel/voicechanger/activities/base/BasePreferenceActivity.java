/*
 * Gives preference screens the same ad-manager wiring as the compat base. onCreate binds a helper
 * whose currentActivity() returns this activity, and the pause, resume, configuration and destroy
 * callbacks forward to it. There is no getter here, so only subclasses reach activityHelper, and
 * only after super.onCreate.
 */
package com.tallevel.voicechanger.activities.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.tallevel.voicechanger.ads.BaseAdManager;

public abstract class BasePreferenceActivity extends AppCompatPreferenceActivity {
    protected BaseAdManager activityHelper;

    private class PreferenceActivityHelper extends BaseAdManager{
        @Override
        protected Activity currentActivity() {
            return BasePreferenceActivity.this;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityHelper = new PreferenceActivityHelper();
        activityHelper.setActivity(this);
    }

    @Override
    protected void onPause() {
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

        // Resources are refreshed with the new configuration before the helper is told, so
        // anything it reads through getResources() already reflects newConfig.
        getResources().updateConfiguration(newConfig, Resources.getSystem().getDisplayMetrics());

        activityHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        activityHelper.onDestroy(this);

        super.onDestroy();
    }

}
