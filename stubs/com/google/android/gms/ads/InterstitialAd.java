// Stand-in for Google Mobile Ads' full-screen ad: it counts as loaded once loadAd was called,
// and show() closes it at once, telling its listener. No ad is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        // Each ad shows once.
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
