// Stand-in for the Crashlytics crash reporter: the prompt's texts.
package com.crashlytics.android;

public class X {
    private final String title;
    private final String message;
    private final String send;
    private final String alwaysSend;
    private final String dontSend;

    public X(String title, String message, String send, String alwaysSend, String dontSend) {
        this.title = title;
        this.message = message;
        this.send = send;
        this.alwaysSend = alwaysSend;
        this.dontSend = dontSend;
    }

    /** title */
    public String a() {
        return title;
    }

    /** message */
    public String b() {
        return message;
    }

    /** send button */
    public String c() {
        return send;
    }

    /** always-send button */
    public String d() {
        return alwaysSend;
    }

    /** don't-send button */
    public String e() {
        return dontSend;
    }
}
