/*
 * Fetches the ad inventory and sends tracking requests over HTTP. getAdInfoList builds the request
 * URL with Helper, reads the whole body and parses a JSON envelope into a list of DeliveryAdInfo.
 * sendAdLogEvent fires a request on a new thread and only logs the outcome.
 */
package com.dormetix.sdk.deliveryad.internal;

import android.content.Context;

import com.dormetix.sdk.deliveryad.DeliveryAdInfo;
import com.dormetix.sdk.deliveryad.Helper;
import com.dormetix.sdk.deliveryad.L;
import com.dormetix.sdk.reward.http.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tool {

    /**
     * placement and offerType go straight into the request URL. Network and JSON errors are thrown to the
     * caller, not returned as null.
     */
    public static List<DeliveryAdInfo> getAdInfoList(Context ctx, String placement, String offerType) throws IOException, JSONException {
        String url = Helper.getAdInfoUrl(ctx, placement, offerType);
        L.d("url: " + url);
        return getDeliveryAdInfos(url);
    }

    private static List<DeliveryAdInfo> getDeliveryAdInfos(String url) throws IOException, JSONException {
        String body = HttpRequest.create().setUrl(url).execute().readBody();
        L.d("body: " + body);

        JSONObject json = new JSONObject(body);
        // optInt returns 0 for a missing or non-numeric code, so such a response is accepted and
        // parsing goes on to data.
        int code = json.optInt("code");
        if (code != 0) {
            throw new IOException("server api response code is " + code);
        }
        // getJSONArray throws if data is absent, so a response with an accepted code but no data
        // still fails the fetch.
        JSONArray data = json.getJSONArray("data");
        int count = data.length();
        List<DeliveryAdInfo> retAdInfos = new ArrayList<DeliveryAdInfo>();
        L.d("count: " + String.valueOf(count));

        for (int i = 0; i < count; ++i) {
            // Every field is read with a throwing getter. One entry missing any key, or holding a
            // non-numeric layout, comments or rate, fails the whole list instead of skipping that
            // entry.
            JSONObject j = data.getJSONObject(i);
            DeliveryAdInfo info = new DeliveryAdInfo();
            info.adId = j.getString("id");
            info.imgUrl = j.getString("img");
            info.iconUrl = j.getString("icon");
            info.adTitle = j.getString("title");
            info.description = j.getString("desc");
            info.buttonText = j.getString("cta");
            info.packageName = j.getString("packageName");
            info.clickUrl = j.getString("clkUrl");
            info.impLogUrl = j.getString("impLog");
            info.clickLogUrl = j.getString("clkLog");
            info.layoutType = j.getInt("layout");
            info.commentCount = j.getInt("comments");
            info.rate = j.getDouble("rate");
            retAdInfos.add(info);
        }

        return retAdInfos;
    }

    public static void sendAdLogEvent(final String url) {
        // The caller is never told whether the request succeeded; a failure only shows up as a
        // warning in the log.
        Helper.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    L.i("response: " + HttpRequest.create().setUrl(url).execute().readBody());
                } catch (Exception e) {
                    L.w("sendAdLogEvent fail", new Throwable(e));
                }
            }
        });
    }
}
