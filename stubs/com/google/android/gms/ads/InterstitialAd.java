// Stand-in for the Google Mobile Ads SDK (not served; no ad service here): loads at once, without network,
// and shows a plain full-screen placeholder with its unit id and a Close button; closing it calls onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and no ad unit id is checked. The Mobile Ads SDK throws when loadAd
     * runs before a unit id is set.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }

    public void show() {
        final Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(ad.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView unit = new TextView(ad.getContext());
        unit.setText("Ad " + adUnitId);
        layout.addView(unit);
        Button close = new Button(ad.getContext());
        close.setText("Close");
        close.setOnClickListener(v -> ad.dismiss());
        layout.addView(close);
        ad.setContentView(layout);
        ad.setOnDismissListener(d -> listener.onAdClosed());
        ad.show();
    }
}
