// Stand-in for Facebook Audience Network's NativeAd: no ad network is reached. A load with a
// placement id reports loaded, on the main thread, an ad whose texts name that placement and whose
// images are plain colour placeholders; an empty placement id reports an error. Views registered
// for interaction report clicks.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError(1001, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdBody() {
        return "Native ad of placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Install Now";
    }

    public Image getAdIcon() {
        return new Image(0xFF1E88E5);
    }

    public Image getAdCoverImage() {
        return new Image(0xFFFB8C00);
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageDrawable(new ColorDrawable(image.color));
    }

    public void registerViewForInteraction(View container, List<View> views) {
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }
}
