// Stand-in for the Crashlytics crash reporter: p's "don't send" button.
package com.crashlytics.android;

final class r extends ReportChoiceButton {
    r(p prompt) {
        super(prompt, "don't send");
    }
}
