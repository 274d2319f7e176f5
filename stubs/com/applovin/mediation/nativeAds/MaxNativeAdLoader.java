// Stand-in for the AppLovin MAX SDK (not rebuilt here): there is no ad server, so every load
// answers "no ad".
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onNativeAdLoadFailed(adUnitId, new MaxError() {
        });
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
    }
}
