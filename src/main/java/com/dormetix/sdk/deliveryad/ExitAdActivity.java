/*
 * Full-screen activity that shows an exit ad found through the "name" extra; unlike
 * DeliveryAdActivity, it uses compile-time R ids. When it is created, it shows the HolaExitAd
 * bitmap, sends the impression log URL and calls onDisplayed. Tapping the image sends the click
 * log URL, opens clickUrl and calls onClicked; tapping close finishes the activity; onDestroy
 * reports onDismissed.
 */
package com.dormetix.sdk.deliveryad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormetix.sdk.deliveryad.internal.Tool;

public class ExitAdActivity extends Activity implements View.OnClickListener {

    private ImageView mImageView;
    private HolaExitAd adIns;
    private AdListener listener;

    /**
     * Logs the cause and finishes; it is used when no exit ad is registered under the given name.
     */
    private void error(Throwable ex){
    	L.e(ex);
    	finish();
    }
    
    private int getResId(String type,String name)
    {
        return this.getResources().getIdentifier(name, type, this.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ad_exit);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }

        adIns = HolaExitAd.getInstance(getIntent().getStringExtra("name"));
        // A null result ends the activity before any view is wired or any event is reported.
        if (adIns == null) {
            error(new Exception("exit ad is null"));
            return;
        }
        mImageView = (ImageView) findViewById(R.id.ad_exit_ad_image);
        mImageView.setOnClickListener(this);
        findViewById(R.id.ad_exit_ad_close).setOnClickListener(this);
        mImageView.setImageBitmap(adIns.getBitmap());
        listener = adIns.getListener();
        // The impression URL is sent before the listener hears onDisplayed.
        Tool.sendAdLogEvent(adIns.getAdInfo().impLogUrl);
        if (listener != null) listener.onDisplayed(adIns);
    }

    @Override
    public void onClick(View v) {
        // The close and image branches are exclusive, and taps on any other view do nothing.
        if (v.getId() == R.id.ad_exit_ad_close) {
            finish();
        } else if (v.getId() == R.id.ad_exit_ad_image) {
            Tool.sendAdLogEvent(adIns.getAdInfo().clickLogUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adIns.getAdInfo().clickUrl)));
            if (listener != null) listener.onClicked(adIns);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // listener stays null when the activity ended early for lack of an ad, so no dismissal is
        // reported then.
        if (listener != null) {
            listener.onDismissed(adIns);
        }
    }

}
