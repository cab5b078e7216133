package com.dormetix.sdk.reward;

/**
 * The reward of a rewarded video, as the server confirmed it.
 */
public interface HolaRewardItem {

    String getType();

    int getAmount();
}
