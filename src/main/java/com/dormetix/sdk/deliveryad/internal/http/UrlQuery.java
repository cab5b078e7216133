/*
 * Collects query pairs and appends them, URL-encoded, to a URL in the order they were added; a
 * repeated key is kept as a separate pair.
 */
package com.dormetix.sdk.deliveryad.internal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters in the order they were added.
 */
public class UrlQuery {
    private final List<String[]> params = new ArrayList<String[]>();

    public UrlQuery add(String key, String value) {
        // A null value is stored as "", so appendToUrl never has to encode null.
        params.add(new String[] { key, value == null ? "" : value });
        return this;
    }

    public String appendToUrl(String url) {
        StringBuilder sb = new StringBuilder(url);
        // e.g. "path?x=1" with add("k", "a b") gives "path?x=1&k=a+b"; without a "?" the first
        // pair starts with "?".
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (String[] p : params) {
                sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1], "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
