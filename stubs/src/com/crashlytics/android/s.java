// Stand-in for the Crashlytics crash reporter: p's "always send" button.
package com.crashlytics.android;

final class s extends ReportChoiceButton {
    s(p prompt) {
        super(prompt, "always send");
    }
}
