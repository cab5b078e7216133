/*
 * Reward handed to the user's onRewarded, holding the type and positive amount that the server
 * returned rather than the values the platform reported.
 */
package com.dormetix.sdk.reward.internal;

import com.dormetix.sdk.reward.HolaRewardItem;

class RewardItemImpl implements HolaRewardItem {
	final RewardVerifyTask task;
	final String type;
	final int amount;

	RewardItemImpl(RewardVerifyTask task, String type, int amount) {
		this.task = task;
		this.type = type;
		this.amount = amount;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int getAmount() {
		return amount;
	}
}
