// Stand-in for the QiigameAgent statistics SDK (not served here), EventTracker's fallback when
// HolaAnalysis fails: it only logs the events.
package com.dataflurry.statistics;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

public class QiigameAgent {
    private static final QiigameAgent INSTANCE = new QiigameAgent();

    public static QiigameAgent getInstance() {
        return INSTANCE;
    }

    public void onEvent_immediate(String name) {
        Log.i("QiigameAgent", name);
    }

    public void onEvent_immediate(String name, HashMap[] maps) {
        Log.i("QiigameAgent", name + " " + Arrays.toString(maps));
    }
}
