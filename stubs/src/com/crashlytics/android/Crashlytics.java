// Stand-in for the Crashlytics crash reporter (not served here; p.java is its report prompt):
// the members p, q, r and s use, and a prompt that runs p on the activity's UI thread. A choice
// is kept on the report; nothing is sent anywhere.
package com.crashlytics.android;

import android.app.Activity;
import android.util.Log;

public class Crashlytics {

    /** dp to pixels. */
    static int access$3000(Crashlytics crashlytics, float density, int dp) {
        return (int) (density * dp);
    }

    /** Asks the user, on the activity's UI thread, whether to send the report. */
    public void promptForReport(Activity activity, u_2 report, X strings, com.crashlytics.android.internal.aQ options) {
        activity.runOnUiThread(new p(this, activity, report, strings, options));
    }

    /** The button the user chose for the report: "send", "don't send" or "always send". */
    void onReportChoice(u_2 report, String choice) {
        report.choice = choice;
        Log.i("Crashlytics", "report " + report.id + ": " + choice);
    }
}
