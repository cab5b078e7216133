// Stand-in for the Crashlytics crash reporter: a button of p's prompt, which hands the user's
// choice for p's report to Crashlytics.
package com.crashlytics.android;

import android.content.DialogInterface;

abstract class ReportChoiceButton implements DialogInterface.OnClickListener {
    private final p prompt;
    private final String choice;

    ReportChoiceButton(p prompt, String choice) {
        this.prompt = prompt;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        prompt.b.onReportChoice(prompt.a, choice);
    }
}
