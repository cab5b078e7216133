package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.internal.aQ;

final class p
  implements Runnable
{
  private Activity c;
  final Crashlytics b;
  final u_2 a;
  private aQ e;
  private X d;

  p(Crashlytics paramCrashlytics, Activity paramActivity, u_2 paramCrashReport, X paramDialogStrings, aQ paramDialogOptions)
  {
    this.b = paramCrashlytics;
    this.c = paramActivity;
    this.a = paramCrashReport;
    this.d = paramDialogStrings;
    this.e = paramDialogOptions;
  }

  public final void run()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.c);
    q localNeutralButtonListener = new q(this);
    float f = this.c.getResources().getDisplayMetrics().density;
    int i = Crashlytics.access$3000(this.b, f, 5);
    TextView localTextView = new TextView(this.c);
    localTextView.setAutoLinkMask(15);
    localTextView.setText(this.d.b());
    localTextView.setTextAppearance(this.c, 16973892);
    localTextView.setPadding(i, i, i, i);
    localTextView.setFocusable(false);
    ScrollView localScrollView = new ScrollView(this.c);
    localScrollView.setPadding(Crashlytics.access$3000(this.b, f, 14), Crashlytics.access$3000(this.b, f, 2), Crashlytics.access$3000(this.b, f, 10), Crashlytics.access$3000(this.b, f, 12));
    localScrollView.addView(localTextView);
    localBuilder.setView(localScrollView).setTitle(this.d.a()).setCancelable(false).setNeutralButton(this.d.c(), localNeutralButtonListener);
    if (this.e.d)
    {
      r localNegativeButtonListener = new r(this);
      localBuilder.setNegativeButton(this.d.e(), localNegativeButtonListener);
    }
    if (this.e.f)
    {
      s localPositiveButtonListener = new s(this);
      localBuilder.setPositiveButton(this.d.d(), localPositiveButtonListener);
    }
    localBuilder.show();
  }
}
