package com.tallevel.voicechanger.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Ad slot
 */
public class AdSlot {
	/** Layout id */
	protected int layoutId;
	/** Ad container */
	protected ViewGroup container;
	/** View shown and hidden together with the banner */
	protected View loadingView;
	/** Fallback layout id */
	protected int fallbackLayoutId;
	/** Fallback on-click listener */
	protected View.OnClickListener fallbackClickListener;

	public AdSlot(int layoutId, ViewGroup container, View loadingView) {
		this.layoutId = layoutId;
		this.container = container;
		this.loadingView = loadingView;
		
		// A fallback id of 0 means no fallback: inflateBanner creates a fallback view only when
		// the id is above 0.
		fallbackLayoutId = 0;
		fallbackClickListener = null;
	}
	
	/**
	 * Sets the fallback view
	 * @param layoutId Layout id
	 * @param clickListener On click listener
	 */
	public void setFallback(int layoutId, View.OnClickListener clickListener) {
		// Call this before attaching the slot, since the fallback view is created only when the
		// banner is inflated.
		fallbackLayoutId = layoutId;
		fallbackClickListener = clickListener;
	}
}
