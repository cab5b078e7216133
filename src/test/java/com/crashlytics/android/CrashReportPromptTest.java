/*
 * Checks the crash report prompt that Crashlytics.promptForReport shows under Robolectric: its
 * title, its message, that it cannot be cancelled, which of its three buttons appear for each
 * options object, and the choice each button passes to the report. Every prompt call builds a
 * fresh Crashlytics and reads back the newest AlertDialog. click then idles the main looper, so
 * the effect of the click is visible before the assertion.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.internal.aQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportPromptTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final X texts = new X("Crash", "Send the crash report?", "Send", "Always send", "Don't send");

    /**
     * Relies on ShadowAlertDialog's latest-dialog record, so each call returns the dialog that
     * this prompt just showed.
     */
    private AlertDialog prompt(u_2 report, aQ options) {
        new Crashlytics().promptForReport(activity, report, texts, options);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs whatever the click posted to the main looper, so the report's choice is already set
        // when the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePromptOffersItsButtonsAndHandsTheChoiceToTheReporter() {
        u_2 report = new u_2("r1");
        AlertDialog dialog = prompt(report, new aQ(false, false));
        assertEquals("Crash", shadowOf(dialog).getTitle());
        // The message is expected as the first child of a ScrollView that serves as the dialog's
        // custom view.
        TextView message = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("Send the crash report?", message.getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // With aQ(false, false) only the neutral Send button is visible; the negative and positive
        // buttons are GONE.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("Send", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("send", report.getChoice());

        // The same report is prompted again; each click overwrites its previous choice.
        dialog = prompt(report, new aQ(true, true));
        assertEquals("Don't send", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("don't send", report.getChoice());
        // aQ(false, true) shows the positive Always send button but still hides the negative one.
        dialog = prompt(report, new aQ(false, true));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Always send", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("always send", report.getChoice());
    }
}
