package com.evsara.snsutils;

/**
 * The game's side of the plug-ins, handed in through SNSConfigManager.init.
 */
public interface SNSGameDataListener {

    void runOnGLThread(Runnable task);

    int getIAPItemPriceInt(String productId);

    void onBuyIAPItem(String productId, int status, String receipt);

    /** type 1: coins */
    void addGameResource(int type, int amount);

    String getSystemInfoValue(String key);
}
