package com.tallevel.voicechanger.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.ConsentStatus;
import com.tallevel.permission.PermissionHelper;
import com.tallevel.voicechanger.DrawerAdapter;
import com.tallevel.voicechanger.DrawerItem;
import com.tallevel.voicechanger.EffectUnlocker;
import com.tallevel.voicechanger.StoragePaths;
import com.tallevel.voicechanger.VoiceToonerPromo;
import com.tallevel.voicechanger.activities.base.BaseActivity;
import com.tallevel.voicechanger.ads.AdManager;
import com.tallevel.voicechanger.ads.AdSlot;
import com.tallevel.voicechanger.unlockeffects.UnlockEffectsDialog;
import com.tallevel.voicechanger.widgets.LoadingDialog;
import com.bianyin.voice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a menu of the app's screens, the consent request and the ad banner.
 */
public class MainActivity extends BaseActivity {
    protected PermissionHelper permissionHelper;
    protected LoadingDialog cleanupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        permissionHelper = new PermissionHelper(findViewById(R.id.mainLayout), R.string.settings);

        final List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(R.string.realtime, android.R.drawable.ic_btn_speak_now));
        items.add(new DrawerItem(R.string.saved_recordings, android.R.drawable.ic_menu_save));
        items.add(new DrawerItem(R.string.settings, android.R.drawable.ic_menu_preferences));
        final DrawerItem unlockItem = new DrawerItem(R.string.unlock_effects, R.drawable.icon_ghost, true)
                .setVisible(!EffectUnlocker.getEffects(this).isEmpty());
        items.add(unlockItem);

        ListView menuList = (ListView) findViewById(R.id.menuListView);
        final DrawerAdapter menuAdapter = new DrawerAdapter(this, items);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(items.get(position).getTitleRes());
            }
        });

        // Every unlock ends with the unlock dialog going away: the entry then follows the unlocker.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                if (f instanceof UnlockEffectsDialog) {
                    unlockItem.setVisible(!EffectUnlocker.getEffects(MainActivity.this).isEmpty());
                    menuAdapter.notifyDataSetChanged();
                }
            }
        }, false);

        AdSlot adSlot = new AdSlot(R.layout.ad_banner, (ViewGroup) findViewById(R.id.adContainer), findViewById(R.id.adLoadingView));
        adSlot.setFallback(R.layout.ad_fallback, null);
        activityHelper.attachSlot(adSlot);
        activityHelper.setRewardedUnitId(getString(R.string.admob_rewarded_unit_id));

        ConsentSDK.getInstance().requestConsent(this, new ConsentSDK.DialogCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStatus(ConsentStatus status) {
                AdManager.setPersonalization(getPersonalizationState());
                activityHelper.refreshAds();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public boolean shouldShowDialog() {
                return true;
            }
        });

        new StoragePaths.TempFileCleaner() {
            @Override
            protected void onCleanupStart() {
                cleanupDialog = LoadingDialog.create(MainActivity.this, null, getString(R.string.loading) + "...", true);
                cleanupDialog.show();
            }

            @Override
            protected void onCleanupDone() {
            }

            @Override
            protected void onCleanupCancelled() {
                if (cleanupDialog != null) {
                    cleanupDialog.dismiss();
                }
            }
        }.startCleanup(this);

        VoiceToonerPromo.decrementPromoCount(this);
        if (VoiceToonerPromo.shouldShowPromo(this)) {
            VoiceToonerPromo.showPromoDialog(this, null);
        }
    }

    protected void openMenuItem(int titleRes) {
        switch (titleRes) {
            case R.string.realtime:
                requestThenStart(Manifest.permission.RECORD_AUDIO, R.string.rationale_record_audio, RealtimeActivity.class);
                break;
            case R.string.saved_recordings:
                requestThenStart(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.rationale_storage, SavedRecordingsPreferenceActivity.class);
                break;
            case R.string.settings:
                startActivity(new Intent(this, MainPreferenceActivity.class));
                break;
            case R.string.unlock_effects:
                new UnlockEffectsDialog().show(getSupportFragmentManager(), "unlock_effects");
                break;
        }
    }

    private void requestThenStart(String permission, int rationale, final Class<?> screen) {
        PermissionHelper.PermissionRequest request = new PermissionHelper.PermissionRequest(permission);
        request.setRationale(getString(rationale));
        request.setOnGranted(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
        permissionHelper.requestPermissions(this, request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        permissionHelper.dismissOnTouchOutside(event);
        return super.dispatchTouchEvent(event);
    }
}
