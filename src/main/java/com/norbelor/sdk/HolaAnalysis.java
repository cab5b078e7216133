/*
 * Static facade over the ChannelS analytics singleton. init comes first: it sets up ChannelS with
 * the product id, channel id and app version code, and sets the checkin key. It then switches on
 * debug mode when a file named hola_analysis_debug exists at the root of external storage, and
 * fetches the config. The log overloads forward an event alone, with one string, with a map or
 * with a list of maps, and count and setExtra forward the same way.
 */
package com.norbelor.sdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calsario.channel.ChannelS;
import com.calsario.channel.Util;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HolaAnalysis {
    public static void init(Context context, String product_id, String submc_channel_id) {
        ChannelS.getInstance().init(context, product_id, submc_channel_id, Util.getVersionCode(context));
        ChannelS.getInstance().setCheckinKey(context, "_CI");
        File debugFile = new File(Environment.getExternalStorageDirectory() + "/hola_analysis_debug");
        // Only the file's existence matters; its contents are never read.
        boolean debug = debugFile.exists();
        if (debug) {
            Log.w("Channel_Warring", "发现hola_analysis_debug文件，转为debug模式！！！");
        }
        // Debug mode is settled before getConfig is called, so the config request runs in the mode
        // that was chosen.
        ChannelS.getInstance().setDebug(debug);
        ChannelS.getInstance().getConfig(context);
    }

    public static void log(Context context, String event) {
        ChannelS.getInstance().onEvent(context, event);
    }

    public static void log(Context context, String event, String parameter) {
        ChannelS.getInstance().onEvent(context, event, parameter);
    }

    public static void log(Context context, String event, Map<String, String> parameterValue) {
        ChannelS.getInstance().onEvent(context, event, parameterValue);
    }

    public static void log(Context context, String event, List<Map<String, String>> parameterList) {
        ChannelS.getInstance().onEvent(context, event, parameterList);
    }

    public static void count(Context context, String event) {
        // Goes to onCountEvent, a separate ChannelS call from the log overloads, which go to
        // onEvent.
        ChannelS.getInstance().onCountEvent(context, event);
    }

    public static void setExtra(Context context, Map<String, String> extra) {
        ChannelS.getInstance().setExtra(context, extra);
    }
}
