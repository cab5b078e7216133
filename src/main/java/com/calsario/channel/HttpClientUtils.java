/*
 * Sends form-encoded POST requests for the channel code through HttpRequest and turns every
 * failure into a null result, which ChannelProvider.post treats like an empty answer.
 */
package com.calsario.channel;

import com.dormetix.sdk.reward.http.HttpRequest;

import java.net.URLEncoder;
import java.util.Map;

public class HttpClientUtils {
	private static final String TAG = "Channel_Http";

	/**
	 * Form-encoded POST. Returns the response body, or null on any failure.
	 */
	public static String post(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// An & goes before every pair but the first, in the map's iteration order; a null
				// value is sent empty, e.g. {a=1, b=null} becomes a=1&b=.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			return HttpRequest.create().setUrl(url).setMethod(HttpRequest.METHOD_POST)
					.addHeader("Content-Type", "application/x-www-form-urlencoded").setBody(form.toString())
					.execute().readBody();
		} catch (Throwable e) {
			LogUtil.d(TAG, "post " + url + " failed: " + e);
			return null;
		}
	}
}
