// Stand-in for the Crashlytics crash reporter: p's "send" button.
package com.crashlytics.android;

final class q extends ReportChoiceButton {
    q(p prompt) {
        super(prompt, "send");
    }
}
