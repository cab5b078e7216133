/*
 * Builds and shows an alert dialog over the given activity, and is meant to be run as a Runnable.
 * The title, the scrollable body text and the button labels come from dialogStrings, and the two
 * flags in dialogOptions decide whether the negative and positive buttons appear. The button
 * handlers q, r and s each receive this instance, so they can reach the fields b and a.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.internal.aQ;

final class p
  implements Runnable
{
  private Activity activity;
  final Crashlytics b;
  final u_2 a;
  private aQ dialogOptions;
  private X dialogStrings;

  p(Crashlytics crashlytics, Activity activity, u_2 crashReport, X dialogStrings, aQ dialogOptions)
  {
    this.b = crashlytics;
    this.activity = activity;
    this.a = crashReport;
    this.dialogStrings = dialogStrings;
    this.dialogOptions = dialogOptions;
  }

  public final void run()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    float density = this.activity.getResources().getDisplayMetrics().density;
    // Each padding value comes from Crashlytics.access$3000, fed the screen density and a small
    // number; the scroll view's four paddings below are computed the same way.
    int padding = Crashlytics.access$3000(this.b, density, 5);
    TextView textView = new TextView(this.activity);
    // Linkify.ALL makes any web address, email address, phone number or map address in the body
    // clickable.
    textView.setAutoLinkMask(Linkify.ALL);
    textView.setText(this.dialogStrings.b());
    textView.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium);
    textView.setPadding(padding, padding, padding, padding);
    textView.setFocusable(false);
    ScrollView scrollView = new ScrollView(this.activity);
    scrollView.setPadding(Crashlytics.access$3000(this.b, density, 14), Crashlytics.access$3000(this.b, density, 2), Crashlytics.access$3000(this.b, density, 10), Crashlytics.access$3000(this.b, density, 12));
    scrollView.addView(textView);
    // Because setCancelable(false) ignores the back key and touches outside the dialog, the
    // neutral button is the one exit that is always present.
    builder.setView(scrollView).setTitle(this.dialogStrings.a()).setCancelable(false).setNeutralButton(this.dialogStrings.c(), new q(this));
    // Both extra buttons are optional; when both flags are false, only the neutral button is
    // shown.
    if (this.dialogOptions.d)
    {
      builder.setNegativeButton(this.dialogStrings.e(), new r(this));
    }
    if (this.dialogOptions.f)
    {
      builder.setPositiveButton(this.dialogStrings.d(), new s(this));
    }
    builder.show();
  }
}
