/*
 * Builds and sends one HTTP request over HttpURLConnection with a fluent builder. create() starts
 * it; setUrl, setMethod, addHeader and setBody fill fields; execute() opens the connection,
 * applies timeouts, method and headers, writes any body and hands the connection to an
 * HttpResponse. Any failure, checked ones included, leaves as the original exception without
 * wrapping, and execute disconnects an opened connection before rethrowing.
 */
package com.dormetix.sdk.reward.http;

import com.dormetix.sdk.reward.internal.DebugLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public static String METHOD_GET = "GET";
    public static String METHOD_HEAD = "HEAD";
    public static String METHOD_POST = "POST";

    private URL url;
    private int connectTimeout = 3 * 1000; // default 3000ms
    private int readTimeout = 5 * 1000; // default 5000ms
    private boolean useCaches = false;
    private String method = METHOD_GET;
    /**
     * Keyed by header name, so adding the same name twice keeps only the last value; the order in
     * which headers are sent is unspecified.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body = null;

    /**
     * Kept as a field so the catch block in execute can disconnect a connection that was opened
     * before the failure.
     */
    private HttpURLConnection connection;

    private HttpRequest() {
    }

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest setUrl(String url) {
        try {
            // A malformed string raises MalformedURLException, which rethrow passes up unchanged
            // although this method declares no checked exception.
            this.url = new URL(url);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return this;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpResponse execute() {
        try {
            if (url == null) {
                throw new IOException("URL is empty");
            }

            DebugLog.debug("HttpClient.request: url=" + url.toString());

            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(useCaches);

            /* method must be one of:
             OPTIONS GET HEAD POST PUT DELETE TRACE
             */
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            connection.setDoInput(true); // response 有 Body
            // Matching is exact and case-sensitive; methods other than GET, HEAD and POST leave
            // doOutput at the connection's default.
            if (METHOD_GET.equals(method) || METHOD_HEAD.equals(method)) {
                connection.setDoOutput(false); // request 没有 Body
            } else if (METHOD_POST.equals(method)) {
                connection.setDoOutput(true); // request 有 Body
            }

            if (body != null) {
                DebugLog.debug("HttpClient.request: requestBody=" + body);

                OutputStream output = connection.getOutputStream();
                // String.getBytes() encodes the body with the platform default charset.
                output.write(body.getBytes());
                output.close();
            }

            return new HttpResponse(connection);
        } catch (Throwable e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw rethrow(e);
        }
    }

    // Rethrows any throwable unchecked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the cast is unchecked and the
        // original throwable escapes unchanged; the return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
