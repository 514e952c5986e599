package com.tallevel.voicechanger.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.ads.AdManager;
import com.tallevel.voicechanger.ads.AdPersonalization;
import com.bianyin.voice.R;

/**
 * Buys the item named by the extra IabPurchaseActivity.extra.item through Google Play billing.
 * RESULT_OK once paid; otherwise an error message and RESULT_CANCELED.
 */
public class IabPurchaseActivity extends Activity {
    private static final String SKU_REMOVE_ADS = "remove_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("IabPurchaseActivity.item.removeAds".equals(getIntent().getStringExtra("IabPurchaseActivity.extra.item"))) {
            new IabHelper().launchPurchaseFlow(this, SKU_REMOVE_ADS, new IabHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(boolean paid) {
                    if (paid) {
                        AppSettings.setAdFlagArb(IabPurchaseActivity.this, true);
                        AdManager.setPersonalization(AdPersonalization.DISABLED);
                        setResult(RESULT_OK);
                    } else {
                        Toast.makeText(IabPurchaseActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
