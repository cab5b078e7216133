/*
 * Receives the outcome of SNSPaymentSendRequest, on that request's background thread.
 */
package com.evsara.snsutils;

public interface SNSPaymentSendListener {

    void onVerifySuccess(boolean isValid, String res);

    void onVerifyFailed(String res);
}
