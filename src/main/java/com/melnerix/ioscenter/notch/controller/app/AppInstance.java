/*
 * Shows an app-open ad when the process returns to the foreground. onCreate starts the Mobile Ads
 * SDK, registers this object for activity callbacks and process lifecycle events, then creates the
 * AppOpenAdManager. onActivityStarted remembers the started activity unless an ad is on screen,
 * and the process ON_START event hands that activity to showAdIfAvailable. The manager holds at
 * most one ad, loads only when AdsHelper allows, treats an ad as usable for four hours, and after
 * a dismissal or failed show drops it, starts a new load and asks NotchCenterService to show its
 * overlay again.
 */
package com.melnerix.ioscenter.notch.controller.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Date;

import unnamed.AdsHelper;
import unnamed.AdsConfigStore;

public class AppInstance extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Created at the end of onCreate; onActivityStarted and onMoveToForeground read it without a
     * null check.
     */
    public AppOpenAdManager adManager;
    public static Context appContext;
    /**
     * Last activity started while no ad was showing; stays null until the first activity starts.
     */
    public Activity currentActivity;


    /**
     * The listener fires when the ad closes or fails, or at once when no usable ad exists or the
     * show gate refuses, but not when an ad is already showing or the activity is finishing or
     * destroyed.
     */
    public void showAppOpenAd(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
        adManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so secondary dex files are available before onCreate or any other app
        // code runs.
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // An app-open ad runs in its own activity; skipping updates while it shows keeps
        // currentActivity pointing at the app's activity for the next foreground show.
        if (!adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }


    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/melnerix/ioscenter/notch/controller/app/AppInstance;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        // Assigned before super.onCreate and before the SDK and the manager are set up, so the
        // static helpers that receive appContext get a context.
        appContext = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new AdsInitListener(this));
        // The process-wide ON_START arrives when the app becomes visible after having no visible
        // activity, and it triggers onMoveToForeground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        adManager = new AppOpenAdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Each return to the foreground either shows the held ad or starts a load for the next
        // one.
        adManager.showAdIfAvailable(currentActivity);
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public class AppOpenAdManager {
        /**
         * Set while a request is in flight and cleared by either load callback, so overlapping
         * loadAd calls start one request.
         */
        public boolean isLoadingAd = false;
        /**
         * True from show() until the dismiss or failed-show callback; blocks nested shows and
         * currentActivity updates.
         */
        public boolean isShowingAd = false;
        public AppOpenAd appOpenAd = null;
        public long loadTime = 0;
        public String adUnitId = "";

        public void loadAd(Context context) {
            // The unit id is read again on every call, before the early returns, so a changed
            // config value is used by the next real load.
            adUnitId = AdsConfigStore.getInstance(appContext).getString("ADS_OPEN_X_NOTCH", "");
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            if (!AdsHelper.canLoadAd(appContext)) {return;
            }
            // The request is recorded before loading starts, whatever the outcome of the load.
            AdsHelper.markAdLoadRequested(appContext);
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                    loadTime = new Date().getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isLoadingAd = false;
                }
            });
        }

        public void showAdIfAvailable(@NonNull final Activity activity) {
            showAdIfAvailable(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }



        /**
         * Order matters: the callback is set before the canShowAd and visibility check, so a held
         * ad stays loaded when that check fails; the listener is then called at once.
         */
        public void showAdIfAvailable(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
            // An ad already on screen or a finishing or destroyed activity ends the call without
            // invoking the listener.
            if (isShowingAd) {return;}
            if (activity.isFinishing() || activity.isDestroyed())
                return;
            // The listener is told first, then a load begins so a later foreground event can show
            // the result.
            if (!isAdAvailable()) {
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // appOpenAd must be cleared before loadAd, otherwise isAdAvailable
                            // would still be true and loadAd would return without requesting.
                            appOpenAd = null;
                            isShowingAd = false;
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                            if (NotchCenterService.getInstance() != null) {
                                NotchCenterService.getInstance().showNotchView();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                            if (NotchCenterService.getInstance() != null) {
                                NotchCenterService.getInstance().showNotchView();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            if (NotchCenterService.getInstance() != null) {
                                // Hides the notch overlay while the ad covers the screen; both
                                // closing callbacks show it again.
                                NotchCenterService.getInstance().hideNotchView();
                            }
                        }
                    });

            if (!AdsHelper.canShowAd(appContext) || !activity.getWindow().getDecorView().isShown()) {
                onShowAdCompleteListener.onShowAdComplete();
                return;
            }
            // Set before show() so that activity starts and foreground events during the ad
            // neither retarget currentActivity nor re-enter this method.
            isShowingAd = true;
            // Saves the time of this show through AdsHelper under the given key before the ad
            // appears.
            AdsHelper.saveTime(appContext, "last_time_show_ads_admob");
            appOpenAd.show(activity);
        }

        public boolean isAdAvailable() {
            return appOpenAd != null && wasLoadedWithinHours(4);
        }

        public boolean wasLoadedWithinHours(long hours) {
            // Example: loaded at 10:00 and checked at 13:59 gives 14,340,000 ms, below 4 ×
            // 3,600,000 = 14,400,000, so true; at 14:00 the difference equals the limit and the
            // result is false.
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * hours));
        }
    }
}
