/*
 * Wraps a connection opened by HttpRequest.execute so callers can read its status code and its
 * body as text. readBody always disconnects in its finally block, so each response can be read
 * only once. Errors, checked ones included, are rethrown unchanged through rethrow.
 */
package com.dormetix.sdk.reward.http;

import com.dormetix.sdk.reward.internal.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {
    private HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) {
        try {
            if (connection == null) {
                // A null connection is reported as an IOException thrown unchecked, so
                // construction fails instead of a later read.
                throw new IOException("HttpURLConnection is null");
            } else {
                this.connection = connection;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public int getResponseCode() {
        try {
            int code = connection.getResponseCode();
            DebugLog.debug("HttpResponse: code=" + code);
            return code;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public String readBody() {
        try {
            // For error status codes HttpURLConnection throws here; the exception is rethrown
            // after finally has disconnected.
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = is.read(buff)) != -1) {
                bout.write(buff, 0, len);
            }
            // The bytes are decoded with the platform default charset.
            String body = bout.toString();
            is.close();
            bout.close();
            DebugLog.debug("HttpResponse: body=" + body);
            return body;
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            disconnect();
        }
    }

    public void disconnect() {
        try {
            connection.disconnect();
        } catch (Throwable e) {
            // Disconnect failures are printed and swallowed, so readBody's finally never replaces
            // its own result or exception.
            e.printStackTrace();
        }
    }

    // Rethrows any throwable unchecked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
