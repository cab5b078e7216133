/*
 * A sample game activity that supplies the game-side answers the SDK layer asks for: config values
 * by key, item prices, purchase and reward notices, and a way to run work on the GL thread.
 * onCreate hands itself to SNSConfigManager first and then sets up the analytics, purchase, ad and
 * Chartboost helpers in turn. The lifecycle and back-press methods pass their events on to the
 * Chartboost and ad helpers. Granted coins and bought product ids are kept in fields that
 * ExampleGameRun reads back.
 */
package example;

import android.os.Bundle;

import com.evsara.snsutils.AdHelperHola;
import com.evsara.snsutils.SNSAmazonIapActivity;
import com.evsara.snsutils.SNSAmazonIapManager;
import com.evsara.snsutils.SNSChartBoostHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSGameDataListener;
import com.norbelor.sdk.HolaAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An example game's activity: it does the game's part for the SDK layer and no more.
 */
public class ExampleGameActivity extends SNSAmazonIapActivity implements SNSGameDataListener {
    /**
     * Source for getSystemInfoValue; any key not in this map comes back as null.
     */
    final Map<String, String> systemInfo = new HashMap<>(Map.of(
            "kHolaVideoRewardValue", "5000",
            "kChartBoostAppID", "example-chartboost-app",
            "kChartBoostAppSig", "example-chartboost-signature"));
    /**
     * Prices by product id for getIAPItemPriceInt; Map.of makes the map unmodifiable.
     */
    final Map<String, Integer> prices = Map.of("coins_100", 99, "coins_550", 499);
    /**
     * Each product id passed to onBuyIAPItem is added here, whatever its status; ExampleGameRun
     * checks it after a purchase.
     */
    final List<String> boughtItems = new ArrayList<>();
    /**
     * Only rises through addGameResource with type 1; ExampleGameRun waits for it to go above zero
     * after the rewarded video.
     */
    int coins;
    SNSAmazonIapManager iapManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SNSConfigManager.getConfigManager().init(this, this);
        HolaAnalysis.init(this, "example-product", "example-channel");
        iapManager = new SNSAmazonIapManager(this);
        AdHelperHola.getHelper().init(this);
        SNSChartBoostHelper.getHelper().initSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SNSChartBoostHelper.getHelper().onStart();
    }

    @Override
    protected void onStop() {
        SNSChartBoostHelper.getHelper().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SNSChartBoostHelper.getHelper().onDestroy();
        AdHelperHola.getHelper().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when the Chartboost helper's backPressed() returns
        // false.
        if (!SNSChartBoostHelper.getHelper().backPressed()) {
            super.onBackPressed();
        }
    }

    /** The example has no GL thread of its own: the task runs at once. */
    @Override
    public void runOnGLThread(Runnable task) {
        task.run();
    }

    @Override
    public int getIAPItemPriceInt(String productId) {
        // An unknown id gives 0 instead of a null unboxing failure; e.g. "coins_550" gives 499 and
        // "coins_999" gives 0.
        Integer price = prices.get(productId);
        return price == null ? 0 : price;
    }

    @Override
    public void onBuyIAPItem(String productId, int status, String receipt) {
        boughtItems.add(productId);
    }

    @Override
    public void addGameResource(int type, int amount) {
        // Only type 1 is counted as coins; every other type is dropped.
        if (type == 1) {
            coins += amount;
        }
    }

    @Override
    public String getSystemInfoValue(String key) {
        return systemInfo.get(key);
    }
}
