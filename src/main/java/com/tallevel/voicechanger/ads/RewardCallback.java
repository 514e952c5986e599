package com.tallevel.voicechanger.ads;

/** Reward callback */
public interface RewardCallback {
	/**
	 * Reports if the reward request was succesful or not
	 * @param succesful Was the request succesful?
	 */
	void onResult(boolean succesful);
}
