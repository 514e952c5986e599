package com.tallevel.voicechanger.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.utils.DialogHelper;
import com.bianyin.voice.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Ads manager
 */
public abstract class AdManager {

	/** Delay before retrying to loading an interstitial */
	private static final int retryDelayMs = AppConfig.SLOW_RETRY ? 15000 : 1000;

	/** Ad slot to setup */
	private AdSlot adSlot;

	/** Banner ad view */
	private AdView bannerView;
	/** Banner fallback view */
	private View fallbackView;
	/** Is banner enabled? */
	private boolean bannerEnabled = true;

	/** Current ads personalization */
	private static AdPersonalization personalization = AdPersonalization.DISABLED;
	/** Are ads enabled? */
	public static boolean isEnabled() {
		// Every mode except DISABLED counts as enabled. Ads stay off until init or
		// setPersonalization sets another mode.
		return (personalization != AdPersonalization.DISABLED);
	}
	
	/** Is the activity paused? */
	private static boolean paused;
	/** Current activity id */ 
	private static Integer activityId;
	/** App context */
	private static Context appContext;
	/** Main handler (for the UI thread) */
	private static Handler mainHandler;
	
	/** Current interstitial unit id */
	private static String interstitialUnitId;
	/** Interstitial ad instance */
	private static InterstitialAd interstitialAd;
	/** Interstitial closed callback */
	private static Runnable pendingAction;
	/** Interstitial activity ID */
	private static Integer pendingActivityId;
	/** Last interstitial time */
	private static Long lastInterstitialTime;
	/** Last orientation used for an interstitial ad */
	private static Integer lastOrientation;
	/** Interstitial is showing */
	private static boolean interstitialShowing;

	/** Rewarded video ad instance */
	private RewardedVideoAd rewardedAd; 
	/** Current rewarded video unit id */
	private String rewardedUnitId;
	/** Rewarded video is loading */
	private boolean rewardedLoading;
	/** Rewarded action */
	private Runnable rewardAction;
	/** Reward callback */
	private RewardCallback rewardCallback;

	/**
	 * Initializes the ad-manager
	 * @param context App context
	 * @param personalization Personalization
	 * @param interstitialUnitId Interstitial unit-id
	 */
	public static void init(Context context, AdPersonalization personalization, String interstitialUnitId) {
		// Call init before any other use: mainHandler and appContext are set only here, and
		// loadInterstitial and onPause use them without a null check.
		MobileAds.initialize(context, context.getString(R.string.admob_app_id));

		AdManager.appContext = context;
		AdManager.personalization = personalization;
		AdManager.paused = false;
		AdManager.activityId = null;

		// The handler is bound to the main looper, so interstitial retries posted from the
		// listener run on the UI thread.
		AdManager.mainHandler = new Handler(AdManager.appContext.getMainLooper());
		
		AdManager.interstitialUnitId = interstitialUnitId;
		// Another init drops any pending close action and restarts the three-minute interstitial
		// gap.
		AdManager.interstitialAd = null;
		AdManager.pendingAction = null;
		AdManager.pendingActivityId = null;
		AdManager.lastInterstitialTime = null;
		AdManager.lastOrientation = null;
		AdManager.interstitialShowing = false;
	}
	
	/** Retrieves the admob AdRequest */
	private static AdRequest buildAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		// A PERSONALIZED request carries no extras.
		if (personalization == AdPersonalization.NOT_PERSONALZIED) {
			//Let Google serve non-personalized ads
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		else if (personalization == AdPersonalization.DESIGNED_FOR_FAMILIES) {
			//Let Google serve ads for families
			Bundle extras = new Bundle();
			extras.putBoolean("is_designed_for_families", true);
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			
			//Enable COPPA
			builder.tagForChildDirectedTreatment(true);
		}
		
		// The fixed ids below are added only when debug logs are on, and so reach every banner,
		// interstitial and rewarded request.
		if (AppConfig.DEBUG_LOGS) {
			builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			builder.addTestDevice("83ED633520614DB255152BDCA48D3664");
			builder.addTestDevice("086FC1F2D04A5E6D6E6253DD63DA1542");
			
			builder.addTestDevice("C23595E74AFD099B061AA5EA7AFE71AB");
			builder.addTestDevice("68E738F791F23F3FDB9A21CAB0107CAE");
			builder.addTestDevice("B3FB01401548DB331B4DE0CAA43FD1C4");
	        builder.addTestDevice("1BBEAAC661929A7B154ADC2883994CF1");
	        builder.addTestDevice("9EEE70D3C6BD29DCB1DFE4C295D2C430");
	        builder.addTestDevice("46FE666023D4A42CBBAA0CC287FF84BD");
	        builder.addTestDevice("FA13FFBA3D7CC29008CA91BBE1DE31F9");
	        
	        builder.addTestDevice("255ADBFBA43AE2AC8ABF2A9038368F40");
		}
		// A fresh request is built for each load, so a personalization change applies from the
		// next load.
		return builder.build();
    }
	
	/** Admob banner listener */
	private AdListener bannerListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Banner ad loaded " + activityId);
			}

			// The fallback shows only between a failed banner load and the next successful one.
			if (fallbackView != null && fallbackView.getVisibility() != View.GONE) {
				fallbackView.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Banner ad failed to load " + activityId);
			}
			
			// The fallback replaces a failed banner until a later load succeeds or the banner is
			// hidden.
			if (fallbackView != null && fallbackView.getVisibility() != View.VISIBLE) {
				fallbackView.setVisibility(View.VISIBLE);
			}
		}
	};

	/** Admob interstitial listener */
	private static AdListener interstitialListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Interstitial ad loaded " + activityId);
			}
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Interstitial ad failed to load " + activityId);
			}

			// Removing before posting keeps at most one retry queued. No retry is queued while
			// paused; onResume restarts loading through refreshAds.
			if (isEnabled() && !paused) {
				mainHandler.removeCallbacks(interstitialLoader);
				mainHandler.postDelayed(interstitialLoader, retryDelayMs);
			}
		}
		
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Interstitial ad closed " + activityId);
			}
    		// Both fields are cleared before loadInterstitial below, which would otherwise keep
    		// the closed ad or return early.
    		interstitialAd = null;
    		interstitialShowing = false;
    		
    		// The action runs once, and only if onDestroy has not dropped it for its activity.
    		if (pendingAction != null) {
    			pendingAction.run();
    			pendingAction = null;
    			pendingActivityId = null;
    		}
    		
			loadInterstitial();
		}
	};

	/** Interstitial loader runnable */
	private static Runnable interstitialLoader = new Runnable() {
		@Override
		public void run() {
			loadInterstitial();
		}
	};

	/** Rewarded video ad listener */
	private RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {
				
		@Override
		public void onRewardedVideoAdLeftApplication() {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> onRewardedVideoAdLeftApplication");
			}
		}
		
		@Override
		public void onRewardedVideoAdClosed() {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> onRewardedVideoAdClosed");
			}
			
			// A new video is preloaded after closing only on Wi-Fi, with no callback.
			if (isOnWifi()) {
				loadRewarded(null);
			}
		}
		
		@Override
		public void onRewardedVideoStarted() {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> onRewardedVideoStarted");
			}
		}
		
		@Override
		public void onRewardedVideoAdOpened() {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> onRewardedVideoAdOpened");
			}
		}
		
		@Override
		public void onRewardedVideoCompleted() {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> onRewardedVideoCompleted");
			}
		}
		
		@Override
		public void onRewarded(RewardItem reward) {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> onRewarded");
			}
			
			// The action is cleared after running, so a repeated reward event does not run it
			// twice.
			if (rewardAction != null) {
				rewardAction.run();
				rewardAction = null;
			}
		}
		
		@Override
		public void onRewardedVideoAdLoaded() {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> onRewardedVideoAdLoaded");
			}
			
			// Clearing the flag lets the next loadRewarded start a load. The callback is one-shot.
			rewardedLoading = false;

			if (rewardCallback != null) {
				rewardCallback.onResult(true);
				rewardCallback = null;
			}
		}
		
		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> onRewardedVideoAdFailedToLoad");
			}

			// Failure also clears the flag, so the next loadRewarded retries, and it reports false
			// once.
			rewardedLoading = false;

			if (rewardCallback != null) {
				rewardCallback.onResult(false);
				rewardCallback = null;
			}
		}
	};

	/** Gets the current activity */
	protected abstract Activity currentActivity();

	/**
	 * Attaches an ad-slot
	 * @param slot Ad slot
	 */
	public void attachSlot(AdSlot slot) {
		adSlot = slot;
		if (adSlot != null) {
			// setFallback must be called on the slot before this for a fallback view to be
			// created.
			inflateBanner();
		}
	}
	
	/** Inflates the ad banner */
	private void inflateBanner() {
		if (adSlot != null) {
			Context context = adSlot.container.getContext();
			// Clearing the container first leaves only the new banner and fallback when a slot is
			// reattached or recreated.
			adSlot.container.removeAllViews();
			bannerView = (AdView)LayoutInflater.from(context).inflate(adSlot.layoutId, null);
			bannerView.setAdListener(bannerListener);
			adSlot.container.addView(bannerView);
			
			if (adSlot.fallbackLayoutId > 0) {
				fallbackView = LayoutInflater.from(context).inflate(adSlot.fallbackLayoutId, null);
				fallbackView.setVisibility(View.GONE);
				fallbackView.setOnClickListener(adSlot.fallbackClickListener);
				// An explicit size is needed because a view inflated with a null parent loses its
				// root layout params. Width is the full display width.
				adSlot.container.addView(fallbackView, new ViewGroup.LayoutParams(DialogHelper.getDisplayMetrics(context).widthPixels, 
								AdSize.SMART_BANNER.getHeightInPixels(context)));
			}
		}
	}

	/** Refreshes the banner ad */
	private void refreshBanner() {
		if (isEnabled() && bannerEnabled) {
			showBanner();
		}
		else {
			hideBanner();
		}
	}
	
	/** Shows the banner ad */
	private void showBanner() {
		if (adSlot != null) {
			if (adSlot.loadingView != null && adSlot.loadingView.getVisibility() != View.VISIBLE) {
				adSlot.loadingView.setVisibility(View.VISIBLE);
			}
		}
		
		// A load is requested only when the banner goes from hidden to visible, so repeated
		// refreshAds calls do not reload a shown banner.
		if (bannerView != null && bannerView.getVisibility() != View.VISIBLE) {
			bannerView.setVisibility(View.VISIBLE);
			bannerView.loadAd(buildAdRequest());
			
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Loading banner ad... " + activityId);
			}
		}
	}
	
	/** Hides the banner ad */
	private void hideBanner() {
		if (adSlot != null) {
			if (adSlot.loadingView != null && adSlot.loadingView.getVisibility() != View.GONE) {
				adSlot.loadingView.setVisibility(View.GONE);
			}
		}
		
		// Hiding leaves the banner GONE, so the next showBanner issues a new load.
		if (bannerView != null && bannerView.getVisibility() != View.GONE) {
			bannerView.setVisibility(View.GONE);
		}
		
		if (fallbackView != null && fallbackView.getVisibility() != View.GONE) {
			fallbackView.setVisibility(View.GONE);
		}
	}
	
	/** Sets the activity */
	public void setActivity(Activity activity) {
		// Only the hash code is stored. onDestroy compares it with the destroyed activity to drop
		// that activity's pending interstitial action.
		activityId = activity.hashCode();
	}

	/** On-Pause handler */
	public void onPause(Activity activity) {
		// paused is set first, so an interstitial failure reported now does not queue a retry.
		// Retries already queued are removed below.
		paused = true;
		if (bannerView != null) {
			bannerView.pause();
		}
		if (rewardedAd != null) {
			rewardedAd.pause(activity);
		}
        mainHandler.removeCallbacks(interstitialLoader);
	}

	/** On-Resume handler */
	public void onResume(Activity activity) {
		// paused is cleared before refreshAds, so load failures during the refresh can schedule
		// retries.
		paused = false;
		if (bannerView != null) {
			bannerView.resume();
		}
		if (rewardedAd != null) {
			rewardedAd.resume(activity);
		}
		refreshAds();
	}
	
	/** On-configuration-change handler */
	public void onConfigurationChanged(Configuration configuration) {
		if (AppConfig.DEBUG_LOGS) {
			Log.v("VOICE_CHANGER", "AdmobAds -> onCofigurationChanged " + activityId);
		}

		//Recreate the banner view
		if (bannerView != null) {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Recreating banner... " + activityId);
			}

			((ViewGroup)bannerView.getParent()).removeView(bannerView);
			bannerView.destroy();
			// The new banner is inflated under the new configuration, and refreshAds below applies
			// the current enabled state to it.
			inflateBanner();
		}
		
		refreshAds();
	}

	/** On-Destroy handler */
	public void onDestroy(Activity activity) {
		if (bannerView != null) {
			bannerView.destroy();
		}
		
		if (rewardedAd != null) {
			rewardedAd.destroy(activity);
		}

		// The pending action is dropped only when it belongs to this activity, so the close
		// callback never runs it for a destroyed one.
		if (activity != null && pendingActivityId != null) {
			if (activity.hashCode() == pendingActivityId) {
				pendingAction = null;
				pendingActivityId = null;
			}
		}
	}

	/** Refreshes the ads */
	public void refreshAds() {
		if (AppConfig.DEBUG_LOGS) {
			Log.v("VOICE_CHANGER", "AdmobAds -> " +  (isEnabled() ? "Ads enabled " : "Ads disabled ") + activityId);
		}

		refreshBanner();
		reloadInterstitial();
		reloadRewarded();
	}

	/** Sets the ads personalization */
	public static void setPersonalization(AdPersonalization personalization) {
		if (AppConfig.DEBUG_LOGS) {
			Log.v("VOICE_CHANGER", "AdMobAds -> setAdsEnabled: " + personalization.toString());
		}
		
		// This only stores the mode. Call refreshAds to show or hide ads accordingly.
		AdManager.personalization = personalization;
	}
	
	/** Reloads the interstitial */
	private void reloadInterstitial() {
		if (isEnabled()) {
			loadInterstitial();
		}
	}

	/** Loads an interstitial unit */
	private static void loadInterstitial() {
		// Any queued retry is removed first, so a direct call and a retry never both start a load.
		mainHandler.removeCallbacks(interstitialLoader);
		// Nothing loads while an interstitial is on screen, because the close listener loads the
		// next one.
		if (!isEnabled() || interstitialUnitId == null || interstitialShowing) {
			return;
		}

		int orientation = appContext.getResources().getConfiguration().orientation;
		
		//If there is a loaded or loading ad on the same orientation, do nothing
		if (lastOrientation != null && orientation == lastOrientation && interstitialAd != null && 
				(interstitialAd.isLoaded() || interstitialAd.isLoading())) {
			return;
		}

		//Otherwise, prepare a new one
		if (interstitialAd != null) {
			// The replaced ad is detached so its late callbacks cannot null the new ad or queue
			// retries.
			interstitialAd.setAdListener(null);
		}
		interstitialAd = new InterstitialAd(appContext);
		interstitialAd.setAdUnitId(interstitialUnitId);
		interstitialAd.setAdListener(interstitialListener);
		interstitialAd.loadAd(buildAdRequest());

		// The orientation is recorded so a rotation makes the next call load a new ad instead of
		// reusing the old one.
		lastOrientation = orientation;
		
		if (AppConfig.DEBUG_LOGS) {
			Log.v("VOICE_CHANGER", "AdmobAds -> Loading interstitial ad (" + orientation + ")... " + activityId);
		}
	}

	/** Tries to show an interstitial */
	public boolean showInterstitial() {
		return showInterstitialThen(null);
	}
	
	/** Tries to show an interstitial, and executes the action on close */
	public boolean showInterstitialThen(Runnable action) {
		if (isEnabled() && interstitialUnitId != null) {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Trying to show interstitial ad... " + activityId);
			}

			if (interstitialAd != null && interstitialAd.isLoaded()) {
				
				// At most one interstitial every 180000 ms. For example, one shown at t allows the
				// next at t + 180000. Null means none has been shown since init.
				if (lastInterstitialTime == null ||
						(System.currentTimeMillis() >= lastInterstitialTime + 180000L)) {

					// The gap is measured from when showing starts, not from when the ad closes.
					lastInterstitialTime = System.currentTimeMillis();
					interstitialAd.show();
					// The action is stored for the close listener, tagged with the requesting
					// activity.
					pendingAction = action;
					pendingActivityId = activityId;
					
					if (AppConfig.DEBUG_LOGS) {
						Log.v("VOICE_CHANGER", "AdmobAds -> Interstitial ad shown " + activityId);
					}
					
					interstitialShowing = true;
					return true;
				}
				else {
					if (AppConfig.DEBUG_LOGS) {
						Log.v("VOICE_CHANGER", "AdmobAds -> It's too early to show an interstitial " + activityId);
					}
				}
			}
			else {
				if (AppConfig.DEBUG_LOGS) {
					Log.v("VOICE_CHANGER", "AdmobAds -> Interstitial ad not loaded " + activityId);
				}
			}
		}
		
		// When no ad is shown, the action runs right away. It therefore runs now or on close,
		// unless onDestroy or a new init drops it.
		if (action != null) {
			action.run();
		}
		return false;
	}

	/** Sets the rewarded video unit id */
	public void setRewardedUnitId(String unitId) {
		rewardedUnitId = unitId;
		reloadRewarded();
	}
	
	/** Is the rewarded video available? */
	public boolean isRewardedAvailable() {
		// True does not mean a video is loaded. showRewarded does nothing if none is ready.
		return isEnabled() && rewardedUnitId != null;
	}
	
	/** Reloads the rewarded video unit */
	private void reloadRewarded() {
		// Background preloads happen only on Wi-Fi. A direct loadRewarded call loads on any
		// network.
		if (isEnabled() && rewardedUnitId != null  && isOnWifi()) {
			loadRewarded(null);
		}
	}

	/**
	 * Checks if a rewarded video is ready to show, otherwise loads the ad
	 * @param rewardCallback Reward callback
	 */
	public void loadRewarded(RewardCallback rewardCallback) {
		if (!isEnabled() || rewardedUnitId == null) {
			return;
		}
		
		//If the rewarded video is already loaded, execute the provided callback and get some sleep
		if (rewardedAd != null && rewardedAd.isLoaded()) {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Rewarded video was already loaded...");
			}

			// Any stored callback is cleared so a later load event cannot call a stale one. The
			// new callback gets true at once.
			this.rewardCallback = null;
			if (rewardCallback != null) {
				rewardCallback.onResult(true);
			}
			return;
		}
		
		// Only one callback is kept. A newer call replaces an earlier caller's callback, even
		// while a load is in progress.
		this.rewardCallback = rewardCallback;
		
		if (rewardedAd == null) {
			// The instance is created once, from the activity current at the first load, and then
			// reused.
			rewardedAd = MobileAds.getRewardedVideoAdInstance(currentActivity());
			rewardedAd.setRewardedVideoAdListener(rewardedListener);
		}
		
		//Avoid reloading the ad if it's already loading
		if (rewardedLoading) {
			return;
		}
		
		//Load the rewarded video unit
		rewardedAd.loadAd(rewardedUnitId, buildAdRequest());
		// The flag stays set until the loaded or failed listener clears it.
		rewardedLoading = true;
		
		if (AppConfig.DEBUG_LOGS) {
			Log.v("VOICE_CHANGER", "AdmobAds -> Loading rewarded video...");
			
		}
	}

	/** Clears the reward callback */
	public void clearRewardCallback() {
		rewardCallback = null;
	}
	
	/** Tries to show the rewarded video ad, and execute an action on completion */
	public void showRewarded(Runnable action) {
		if (isEnabled() && rewardedUnitId != null) {
			if (AppConfig.DEBUG_LOGS) {
				Log.v("VOICE_CHANGER", "AdmobAds -> Trying to show rewarded video ad... " + activityId);
			}

			if (rewardedAd != null && rewardedAd.isLoaded()) {
				// The action is stored before showing so the reward listener can find it. If no
				// video is loaded, the action never runs.
				rewardAction = action;
				rewardedAd.show();
				if (AppConfig.DEBUG_LOGS) {
					Log.v("VOICE_CHANGER", "AdmobAds -> Rewarded video ad shown " + activityId);
				}
			}
			else {
				if (AppConfig.DEBUG_LOGS) {
					Log.v("VOICE_CHANGER", "AdmobAds -> Rewarded video ad not loaded " + activityId);
				}
			}
		}
	}

	/** Gets if the device is connected using WIFI connection */
	private boolean isOnWifi() {
        // Before init, this reports no Wi-Fi, so no background rewarded preload happens.
        if (appContext != null) {
			ConnectivityManager connManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
	        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
	    		return false;
	 		}
	        
	        // A Wi-Fi network that is still connecting also counts.
	        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        
        return false;
	}
	
	
}
