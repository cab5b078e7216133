/*
 * Full-screen activity that shows a delivery ad already loaded by HolaDeliveryAd. It reads the
 * "name" extra, looks up the instance registered under that name, shows its bitmap, sends the
 * impression log URL and calls onDisplayed. Tapping the image sends the click log URL, opens
 * clickUrl with ACTION_VIEW and calls onClicked; tapping the close view finishes the activity, and
 * onDestroy reports onDismissed. The layout and view ids are looked up by name at runtime rather
 * than through R.
 */
package com.dormetix.sdk.deliveryad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormetix.sdk.deliveryad.internal.Tool;

public class DeliveryAdActivity extends Activity implements View.OnClickListener {
    
    private ImageView closeView,imageView;
    private AdListener listener;
    private DeliveryAdInfo adInfo;
    private HolaDeliveryAd adIns;
    /**
     * Logs the cause and closes the activity; every setup failure goes through here so a blank ad
     * screen is not left open.
     */
    private void error(Throwable ex){
        L.e(ex);
        finish();
    }
    
    /**
     * getIdentifier returns 0 when the host package has no resource with this name and type.
     */
    private int getResId(String type,String name)
    {
        return this.getResources().getIdentifier(name, type, this.getPackageName());
    }

    private void showAdView(){
            // The name is the registry key that HolaDeliveryAd.show puts into the intent.
            String name = getIntent().getStringExtra("name");
            if(TextUtils.isEmpty(name)){
            	error(new Exception("name ad is null"));
            	return;
            }
            // The lookup gives null for an unknown name or for an instance that has already been
            // garbage collected.
            adIns = HolaDeliveryAd.getInstance(name);
            if(adIns == null){
            	error(new Exception("ad instance ad is null"));
            	return;
            }
            Bitmap bitmap = adIns.getBitmap();
            listener = adIns.getListener();
            adInfo = adIns.getAdInfo();
            L.i(adInfo.toString());
            // One catch covers setting the image, the impression log and onDisplayed, so an
            // exception in any of them ends the activity.
            try{
            	imageView.setImageBitmap(bitmap);
            	
            	Tool.sendAdLogEvent(adInfo.impLogUrl);
            	if(listener != null) listener.onDisplayed(adIns);
            }catch(Exception e){
            	L.w(e.getMessage(), new Throwable(e));
            	error(new Exception("delivery ad display failed"));
            }
    }

    @Override
    public void onClick(View v) {
        // The two ids are compared in separate if statements, each one looked up again on every
        // click.
        int id = v.getId();
        if (id == getResId("id", "ad_delivery_ad_close"))
            finish();
        if (id == getResId("id", "ad_delivery_ad_image")){
            	L.i("点击广告，去下载");
                // adInfo was filled in by showAdView; the image only gets this listener once
                // onCreate has reached that call.
                Tool.sendAdLogEvent(adInfo.clickLogUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.clickUrl)));
            	if(listener != null) listener.onClicked(adIns);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SCREEN_ORIENTATION_LOCKED keeps the current orientation, so rotating the device does not
        // recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A missing layout makes getResId return 0; setContentView then throws, and the catch
        // closes the activity.
        try {
            setContentView(getResId("layout", "activity_ad_delivery"));
            closeView = (ImageView) findViewById(getResId("id","ad_delivery_ad_close"));
            imageView = (ImageView) findViewById(getResId("id", "ad_delivery_ad_image"));
            
        } catch (Exception e) {
        	error(new Exception("ad instance ad is null"));
            return;
        }

        // The click listeners are attached before showAdView, which may still call finish if the
        // ad is missing.
        closeView.setOnClickListener(this);
        imageView.setOnClickListener(this);

        showAdView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // listener is only non-null once showAdView has found the ad, so a setup failure that
        // happens earlier reports no dismissal.
        if(listener != null){
        	listener.onDismissed(adIns);
        }
    }

}
