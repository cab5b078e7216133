/*
 * Posts a receipt, product id, request id and price to the verification server on a fresh thread,
 * then parses the reply. A reply with code 0 goes to onVerifySuccess together with its data.valid
 * flag. Anything else goes to onVerifyFailed, with the raw body in both cases.
 */
package com.evsara.snsutils;

import com.calsario.channel.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends an Amazon order to the verification server on a new thread.
 */
public class SNSPaymentSendRequest {
    private static final String VERIFY_URL = "https://ssl08.sdk-server.example/pay/amazon_verify";

    private final SNSPaymentSendListener listener;
    private final String receipt;

    public SNSPaymentSendRequest(SNSPaymentSendListener listener, String receipt) {
        this.listener = listener;
        this.receipt = receipt;
    }

    /**
     * Returns at once; the listener is called later on the new thread, never on the caller's.
     */
    public void start(final String productId, final String requestId, final int price) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("receipt", receipt);
                params.put("product_id", productId);
                params.put("request_id", requestId);
                params.put("price", String.valueOf(price));
                // Blocks this worker thread, not the caller; the price is sent as its decimal
                // string.
                String body = HttpClientUtils.post(VERIFY_URL, params);
                // A Boolean rather than a boolean, so null can mark "no usable answer" apart from
                // a server saying valid is false.
                Boolean valid = null;
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing code reads as -1 and counts as failure. A code of 0 whose data has
                    // no valid key gives false through optBoolean, which is still a success.
                    if (json.optInt("code", -1) == 0) {
                        valid = json.getJSONObject("data").optBoolean("valid");
                    }
                } catch (Exception e) {
                    // no answer or not JSON: the verification failed
                }
                // Example: {"code":0,"data":{"valid":true}} calls onVerifySuccess(true, body),
                // while {"code":2} or a body that is not JSON calls onVerifyFailed(body).
                if (valid != null) {
                    listener.onVerifySuccess(valid, body);
                } else {
                    listener.onVerifyFailed(body);
                }
            }
        }).start();
    }
}
