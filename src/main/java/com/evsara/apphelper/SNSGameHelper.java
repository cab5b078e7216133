/*
 * Lazily creates one shared helper that answers the game's config lookups and logs ad coins; both
 * calls read SNSConfigManager's singleton, so its init must run first to set the game data
 * listener and activity.
 */
package com.evsara.apphelper;

import com.evsara.snsutils.SNSConfigManager;
import com.norbelor.sdk.HolaAnalysis;

public class SNSGameHelper {
    private static SNSGameHelper sHelper;

    public static SNSGameHelper getHelper() {
        if (sHelper == null) {
            sHelper = new SNSGameHelper();
        }
        return sHelper;
    }

    public String getConfigString(String key) {
        // Forwards to the game's data listener; the key's meaning and the returned value come from
        // the game's side.
        return SNSConfigManager.getConfigManager().getSystemInfoValue(key);
    }

    /** Logs the coins that a video ad gave as the AD_COINS event. */
    public void adCoinsHolaAnalysisNative(int amount) {
        HolaAnalysis.log(SNSConfigManager.getConfigManager().getContext(), "AD_COINS", String.valueOf(amount));
    }
}
