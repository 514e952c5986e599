/*
 * Covers the banner and interstitial ads shown on the main screen once consent is YES.
 * startWithAds builds MainActivity and waits for that consent, because the ads follow it;
 * MobileAds.setFillForTests switches ad loads from failing to filled. The tests check the banner's
 * fallback view, the interval between interstitials with the close action that runs either way,
 * and that a close action is dropped once its activity is destroyed.
 */
package com.tallevel.voicechanger.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.ConsentStatus;
import com.tallevel.voicechanger.activities.MainActivity;
import com.bianyin.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Ads follow the consent answer, so every test waits for YES before checking anything about
     * ads.
     */
    private static ActivityController<MainActivity> startWithAds() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ConsentSDK.getInstance().getStatus() == ConsentStatus.USER_SAID_YES;
            }
        });
        return controller;
    }

    /**
     * The ad container holds the banner as child 0 and the fallback view as child 1.
     */
    private static View fallback(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(1);
    }

    @Test
    public void theBannerFallsBackWithoutFillAndShowsWithIt() throws Exception {
        final MainActivity noFill = startWithAds().get();
        // Without fill the banner load fails asynchronously, after which the fallback view is made
        // visible.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return fallback(noFill).getVisibility() == View.VISIBLE;
            }
        });

        // From here on ad loads fill, so the second activity's banner shows and its fallback stays
        // hidden.
        MobileAds.setFillForTests(true);
        MainActivity filled = startWithAds().get();
        View banner = ((ViewGroup) filled.findViewById(R.id.adContainer)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, fallback(filled).getVisibility());
    }

    @Test
    public void anInterstitialShowsAtMostEveryThreeMinutesAndRunsItsCloseAction() throws Exception {
        MobileAds.setFillForTests(true);
        MainActivity activity = startWithAds().get();
        final AtomicInteger actions = new AtomicInteger();
        Runnable action = new Runnable() {
            public void run() {
                actions.incrementAndGet();
            }
        };

        // true means the interstitial was shown, so the action waits for it to close and has not
        // run yet.
        assertTrue(activity.getActivityHelper().showInterstitialThen(action));
        assertEquals(0, actions.get());
        // The close arrives asynchronously; the action must then run exactly once.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return actions.get() == 1;
            }
        });

        // The next interstitial has loaded, but it is too early to show it: the action runs at once.
        assertFalse(activity.getActivityHelper().showInterstitialThen(action));
        // The false return together with the count of 2 shows the action runs at once whenever no
        // interstitial is shown, so callers never lose it.
        assertEquals(2, actions.get());
    }

    @Test
    public void theCloseActionOfADestroyedActivityIsDropped() throws Exception {
        MobileAds.setFillForTests(true);
        ActivityController<MainActivity> controller = startWithAds();
        final AtomicInteger actions = new AtomicInteger();
        assertTrue(controller.get().getActivityHelper().showInterstitialThen(new Runnable() {
            public void run() {
                actions.incrementAndGet();
            }
        }));
        // The activity is destroyed while the interstitial is still up, and the idle then runs any
        // close callbacks still pending.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        // A close callback that arrives after destroy must not run the action.
        assertEquals(0, actions.get());
    }
}
