package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The app's interstitial and the pacing of every full-screen ad, from the values that remote
 * config stored in AdsConfigStore (intervals in seconds). One screen at a time registers itself
 * with loadAd; showAd reports to that screen's listener whether or not an ad shows.
 */
public class AdsHelper {
    private static final String LAST_LOAD = "last_time_load_ads";
    private static final String LAST_SHOW_INTERSTITIAL = "last_time_show_ads_is";
    private static final String LAST_SHOW_APP_OPEN = "last_time_show_ads_admob";

    private static InterstitialAd interstitialAd;
    private static boolean isLoading;
    private static Context appContext;
    private static Activity currentActivity;
    private static AdsListener currentListener;

    public static void init(Context context) {
        MobileAds.initialize(context, initializationStatus -> {
        });
    }

    /** Registers the screen and its listener, and loads an interstitial unless one is held. */
    public static void loadAd(Context context, Activity activity, AdsListener listener) {
        appContext = context.getApplicationContext();
        currentActivity = activity;
        currentListener = listener;
        if (interstitialAd != null || isLoading) {
            return;
        }
        isLoading = true;
        String unitId = AdsConfigStore.getInstance(context).getString("ADS_INTERS_X_NOTCH", "");
        InterstitialAd.load(context, unitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                isLoading = false;
                interstitialAd = ad;
                currentListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                isLoading = false;
            }
        });
    }

    /** Shows the held interstitial when the gap allows it; otherwise reports onAdFailed at once. */
    public static void showAd() {
        final AdsListener listener = currentListener;
        if (interstitialAd == null || !gapPassed(appContext, LAST_SHOW_INTERSTITIAL, "ADS_TIME_GAP_IS")) {
            listener.onAdFailed();
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                saveTime(appContext, LAST_SHOW_INTERSTITIAL);
                listener.onAdShown();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                interstitialAd = null;
                listener.onAdFailed();
            }
        });
        interstitialAd.show(currentActivity);
    }

    /** Ads run when remote config gave an app-open ad unit. */
    public static boolean isAdsEnabled(Context context) {
        return !AdsConfigStore.getInstance(context).getString("ADS_OPEN_X_NOTCH", "").isEmpty();
    }

    /** Loads are kept ADS_TIME_LOAD seconds apart, counted from the last request. */
    public static boolean canLoadAd(Context context) {
        return gapPassed(context, LAST_LOAD, "ADS_TIME_LOAD");
    }

    public static void markAdLoadRequested(Context context) {
        saveTime(context, LAST_LOAD);
    }

    /** App-open ads are kept ADS_TIME_GAP_ADMOB seconds apart. */
    public static boolean canShowAd(Context context) {
        return gapPassed(context, LAST_SHOW_APP_OPEN, "ADS_TIME_GAP_ADMOB");
    }

    public static void saveTime(Context context, String key) {
        context.getSharedPreferences("ads_time", Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }

    private static boolean gapPassed(Context context, String timeKey, String gapKey) {
        long last = context.getSharedPreferences("ads_time", Context.MODE_PRIVATE).getLong(timeKey, 0);
        long gap = AdsConfigStore.getInstance(context).getInt(gapKey, 0) * 1000L;
        return System.currentTimeMillis() - last >= gap;
    }
}
