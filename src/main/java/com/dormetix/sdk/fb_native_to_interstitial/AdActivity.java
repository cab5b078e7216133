/*
 * Full-screen activity that renders a Facebook native ad as an interstitial. onCreate finds the
 * FbNativeInterstitialAd named by the Intent extra and goes on only if isLoaded() is true. It then
 * binds views looked up by resource name, fills them from the NativeAd, registers the clickable
 * ones with Facebook and reports onDisplayed; onDestroy reports onDismissed. Any setup failure
 * shows a toast, logs the error and finishes.
 */
package com.dormetix.sdk.fb_native_to_interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormetix.sdk.deliveryad.AdListener;
import com.dormetix.sdk.deliveryad.L;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdActivity extends Activity implements View.OnClickListener {

    private FbNativeInterstitialAd adIns;

    private RelativeLayout containerView;
    private NativeAd nativeAd;
    private ImageView imageView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private Button yesView;
    private Button noView;
    private TextView actionView;
    private ImageView closeView;

    private AdListener listener;

    /**
     * Shared bail-out for onCreate. Each caller returns right after it, because finish() does not
     * stop the rest of onCreate from running.
     */
    private void error(Throwable e){
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        L.e(e);
        finish();
    }

    /**
     * Resources are looked up by name at run time, so the layout and ids only have to exist in the
     * host app's package; getIdentifier gives 0 when a name is missing.
     */
    private int getResId(String type, String name){
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * Only the no and close buttons dismiss the ad. The yes button is also wired to this listener,
     * but a click on it matches neither id and does nothing here.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == getResId("id", "fb_native_to_in_no") || viewId == getResId("id", "fb_native_to_in_close")){
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //锁定当前屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above and these flags are applied before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        //获取传进来的参数
        String adName = getIntent().getStringExtra("name");
        if(TextUtils.isEmpty(adName)){
            error(new Exception("name ad is null"));
            return;
        }

        adIns = FbNativeInterstitialAd.getInstance(adName);

        if(adIns == null){
            error(new Exception("ad instance ad is null"));
            return;
        }

        if(!adIns.isLoaded()){
            error(new Exception("ad is not ready"));
            return;
        }
        nativeAd = adIns.getNativeAd();
        // The listener is read before layout binding. So if binding fails below, onDestroy still
        // sends onDismissed even though onDisplayed was never sent.
        listener = adIns.getListener();

        try {
            int resLayoutId = getResId("layout", "activity_fb_native_to_interstitial");
            setContentView(resLayoutId);

            containerView = (RelativeLayout) findViewById(getResId("id", "fb_native_to_in_container"));

            imageView = (ImageView) findViewById(getResId("id", "fb_native_to_in_image"));
            iconView = (ImageView) findViewById(getResId("id", "fb_native_to_in_ad_icon"));
            titleView = (TextView) findViewById(getResId("id", "fb_native_to_in_title"));
            descView = (TextView) findViewById(getResId("id", "fb_native_to_in_desc"));
            yesView = (Button) findViewById(getResId("id", "fb_native_to_in_yes"));
            closeView = (ImageView)findViewById(getResId("id", "fb_native_to_in_close"));

        } catch (Exception e) {
            error(new Exception("ad instance ad is null"));
            return;
        }
        yesView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        String title = nativeAd.getAdTitle();
        String desc = nativeAd.getAdBody();
        String action = nativeAd.getAdCallToAction();
        NativeAd.Image iconImg = nativeAd.getAdIcon();
        //下载图片并填充到预先定义的ImageView中
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), imageView);
        NativeAd.downloadAndDisplayImage(iconImg, iconView);
        titleView.setText(title);
        descView.setText(desc);

        //告诉Facebook哪些控件可点击
        List<View> clickableViews = new ArrayList<>();
        // These views become clickable for the ad; containerView is passed with them to
        // registerViewForInteraction as the root.
        clickableViews.add(imageView);
        clickableViews.add(iconView);
        clickableViews.add(titleView);
        clickableViews.add(descView);
        clickableViews.add(yesView);
        // The orientation was locked at the top of onCreate, so the layout branch chosen here
        // stays valid for the activity's life.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            //横屏设置yesView显示文字
            yesView.setText(action);
        }else {
            //竖屏设置noView和actionView
            noView = (Button) findViewById(getResId("id", "fb_native_to_in_no"));
            // The no button and action text are looked up only in portrait. Landscape puts the
            // call-to-action text on the yes button instead.
            actionView = (TextView)findViewById(getResId("id", "fb_native_to_in_action"));
            actionView.setText(action);

            clickableViews.add(actionView);
            clickableViews.add(actionView);

            noView.setOnClickListener(this);
        }

        nativeAd.registerViewForInteraction(containerView, clickableViews);

        if(listener != null){
            listener.onDisplayed(adIns);
        }
    }

    @Override
    protected void onDestroy() {
        if(listener != null){
            listener.onDismissed(adIns);
        }
        super.onDestroy();
    }
}
