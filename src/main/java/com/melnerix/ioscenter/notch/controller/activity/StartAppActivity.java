/*
 * Splash screen that plays a slide-in animation on the welcome text and, when it ends, either
 * shows the policy view (when no "first_use_app" value is stored) or moves on. Moving on, from the
 * animation or from onPolicyAccepted, shows a translucent loading dialog for five seconds when ads
 * are enabled and the policy is accepted, then asks the application to show an app-open ad;
 * otherwise it goes straight to navigateNext. navigateNext opens ICenterActivity only when overlay
 * drawing is allowed and NotchCenterService runs, and opens the permission screen otherwise.
 * Meanwhile onCreate starts a remote config fetch whose completion copies ad settings into
 * AdsConfigStore.
 */
package com.melnerix.ioscenter.notch.controller.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.melnerix.ioscenter.notch.R;
import com.melnerix.ioscenter.notch.controller.app.AppInstance;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;
import com.melnerix.ioscenter.notch.view.textview.TextViewBold;
import com.safedk.android.utils.Logger;

import unnamed.AdsConfigStore;
import unnamed.AdsHelper;
import unnamed.AppPrefs;
import unnamed.PermissionUtils;
import unnamed.PolicyLauncher;
import unnamed.RemoteConfig;
import unnamed.RemoteConfigSettings;

public class StartAppActivity extends Activity implements LayoutPolicy.StartCallback {
    LayoutPolicy layoutPolicy;
    private AppPrefs preferences;

    private FrameLayout frameLayout;

    private Context context;
    private Dialog loadingDialog;
    private CountDownTimer loadingTimer;

    TextViewBold welcomeText;
    /**
     * Stored "first_use_app" value, -1 when the key is absent; -1 is the only value that sends the
     * animation end handler to the policy view.
     */
    private int firstUse;

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Settings and XML defaults are applied before fetch() is called; the fetch is asynchronous
     * and nothing on the navigation path waits for it.
     */
    private void initRemoteConfig() {
        // Initialize Remote Config
        remoteConfig = RemoteConfig.getInstance();
        // Define Remote Config Settings.
        RemoteConfigSettings.Builder settingsBuilder = new RemoteConfigSettings.Builder();
        settingsBuilder.setFetchInterval(600L);
        RemoteConfigSettings configSettings = settingsBuilder.build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Registered with this activity, so under the Tasks API the listener is dropped once the
        // activity stops. It runs on success and failure alike because the task result is not
        // checked, copying whatever values remoteConfig returns at that moment.
        remoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                AdsConfigStore.
                        getInstance(context).
                        setString("ADS_OPEN_X_NOTCH", remoteConfig.getString("ADS_OPEN_X_NOTCH"));
                AdsConfigStore.
                        getInstance(context).
                        setString("ADS_INTERS_X_NOTCH", remoteConfig.getString("ADS_INTERS_X_NOTCH"));
                // The long is narrowed with a cast, so a value above Integer.MAX_VALUE wraps; for
                // example 4294967296 becomes 0.
                AdsConfigStore.
                        getInstance(context).
                        setInt("ADS_TIME_LOAD", (int) remoteConfig.getLong("ADS_TIME_LOAD"));
                AdsConfigStore.
                        getInstance(context).
                        setInt("ADS_TIME_SHOW", (int) remoteConfig.getLong("ADS_TIME_SHOW"));
                AdsConfigStore.
                        getInstance(context).
                        setInt("ADS_TIME_GAP_ADMOB", (int) remoteConfig.getLong("ADS_TIME_GAP_ADMOB"));
                AdsConfigStore.
                        getInstance(context).
                        setInt("ADS_TIME_GAP_IS", (int) remoteConfig.getLong("ADS_TIME_GAP_IS"));
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app);
        // Assigned first because LayoutPolicy, AppPrefs and the fetch listener all read this
        // field.
        this.context = this;
        welcomeText = findViewById(R.id.tv_welcome);
        frameLayout = findViewById(R.id.frame_layout);
        // Passing this as the StartCallback is how onPolicyAccepted gets called back here.
        layoutPolicy = new LayoutPolicy(context, this);
        preferences = new AppPrefs(context);
        firstUse = preferences.getInt("first_use_app", -1);
        initRemoteConfig();
        startWelcomeAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown so onFinish cannot dismiss the dialog or start an activity
        // after destruction; the timer is null when showLoadingAd never ran.
        if (loadingTimer != null) loadingTimer.cancel();
    }

    @Override
    public void onPolicyAccepted() {
        // Removes the policy view, then takes the same branch the animation end handler uses for
        // returning users.
        frameLayout.removeAllViews();
        if (AdsHelper.isAdsEnabled(context) && PolicyLauncher.isPolicyAccepted(context)) {
            showLoadingAd(5);
        } else {
            navigateNext();
        }
    }

    private void startWelcomeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_show_left_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Example: on a fresh install firstUse is -1, so the policy view is added and the
                // flow continues only through onPolicyAccepted; any other stored value goes
                // straight to the ad-or-navigate check.
                if (firstUse == -1) {
                    frameLayout.addView(layoutPolicy);
                } else {
                    if (AdsHelper.isAdsEnabled(context) && PolicyLauncher.isPolicyAccepted(context)) {
                        showLoadingAd(5);
                    } else {
                        navigateNext();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        welcomeText.setAnimation(animation);
        welcomeText.startAnimation(animation);
    }

    /**
     * The argument is in seconds: 5 gives a 5000 ms countdown with 1000 ms ticks that do nothing.
     * A failure while creating or showing the dialog is only printed, and the timer still starts.
     */
    private void showLoadingAd(long second) {
        try {
            loadingDialog = new Dialog(context, R.style.Theme_AppCompat_Translucent);
            loadingDialog.setContentView(R.layout.dialog_loading_ads_fullscreen);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingTimer = new CountDownTimer(second * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                Application application = getApplication();
                // When the application object is not an AppInstance no app-open ad is requested,
                // so navigation happens at once.
                if (!(application instanceof AppInstance)) {
                    navigateNext();
                    return;
                }
                ((AppInstance) application).showAppOpenAd(StartAppActivity.this, new AppInstance.OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                        navigateNext();
                    }
                });
            }
        }.start();
    }

    private RemoteConfig remoteConfig;

    /**
     * CLEAR_TOP plus finish() keeps the splash off the back stack, so Back from the next screen
     * does not return here.
     */
    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(this, intent);
        finish();
    }


    private boolean arePermissionsGranted() {
        // Both checks must pass; a missing overlay permission or a stopped NotchCenterService
        // sends navigateNext to the permission screen.
        return (PermissionUtils.canDrawOverlays(context) && PermissionUtils.isServiceRunning(context, NotchCenterService.class));
    }

    private void navigateNext(){
        openActivity(
                arePermissionsGranted() ? ICenterActivity.class : StartAppPermissionActivity.class
        );
    }
}
