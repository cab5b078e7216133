// Stand-in for the Crashlytics crash reporter: which buttons the prompt offers beside "send".
package com.crashlytics.android.internal;

public class aQ {
    /** offer "don't send" */
    public boolean d;
    /** offer "always send" */
    public boolean f;

    public aQ(boolean d, boolean f) {
        this.d = d;
        this.f = f;
    }
}
