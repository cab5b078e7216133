// Stand-in for the Crashlytics crash reporter: a crash report, with the user's choice for it.
package com.crashlytics.android;

public class u_2 {
    final String id;
    String choice;

    public u_2(String id) {
        this.id = id;
    }

    public String getChoice() {
        return choice;
    }
}
