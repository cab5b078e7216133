/*
 * Collects an event name and string parameters through a fluent builder. save then logs them at
 * debug level and sends them to an analytics library, and falls back to a second agent if that
 * call throws. Null names, keys and values are stored as empty strings.
 */
package com.dormetix.sdk.reward.internal;

import android.content.Context;

import com.dataflurry.statistics.QiigameAgent;
import com.norbelor.sdk.HolaAnalysis;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    private String eventName;
    /**
     * Stays null until putParam is first called, and that null selects the calls without
     * parameters in save.
     */
    private HashMap<String, String> params = null;

    private EventTracker() {
    }

    public static EventTracker create() {
        return new EventTracker();
    }


    public EventTracker setEventName(String eventName) {
        this.eventName = eventName == null ? "" : eventName;
        return this;
    }

    public EventTracker putParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        key = key == null ? "" : key;
        value = value == null ? "" : value;
        // A repeated key overwrites its earlier value.
        this.params.put(key, value);
        return this;
    }


    public void save(Context ctx) {
        RewardUtils.logDebug("Tracking:save:\n" + eventName);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                RewardUtils.logDebug(e.getKey() + ": " + e.getValue());
            }
        }

        // Without a context nothing is sent; only the debug lines above are written.
        if (ctx != null) {
            try {
                if (params == null) {
                    HolaAnalysis.log(ctx, eventName);
                } else {
                    HolaAnalysis.log(ctx, eventName, params);
                }
            } catch (Throwable e1) {
                // Any Throwable from the first call, including a missing-class error, switches to
                // the fallback agent, which takes the map wrapped in a one-element array.
                try {
                    if (params == null) {
                        QiigameAgent.getInstance().onEvent_immediate(eventName);
                    } else {
                        HashMap[] maps = {params};
                        QiigameAgent.getInstance().onEvent_immediate(eventName, maps);
                    }
                } catch (Throwable e2) {
                    RewardUtils.logWarn("HolaAnalysis.log failed. \n"
                            + e1.getMessage() + "\n" + e2.getMessage());
                }
            }
        }
    }
}
