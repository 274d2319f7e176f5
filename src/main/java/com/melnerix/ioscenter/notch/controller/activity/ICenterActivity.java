/*
 * Runs the main screen where the user turns the notch and corner views on or off and starts the
 * accessibility service setup, with an ad shown through AdsHelper before settings open and an
 * AppLovin MAX native ad. onCreate sets the context fields, then initViews reads both flags from
 * AppPrefs and attaches one shared click listener to the four controls. That listener and the two
 * toggle methods keep the boolean fields, the stored preferences and the switch icons in step.
 * After each change they ask NotchCenterService to reset its view when an instance exists. The
 * native ad is requested once the AppLovin SDK reports it is initialized, and the loader and last
 * ad are released in onDestroy.
 */
package com.melnerix.ioscenter.notch.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.melnerix.ioscenter.notch.R;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;
import com.ironsource.mediationsdk.IronSource;

import unnamed.AdsHelper;
import unnamed.AdsListener;
import unnamed.PermissionUtils;
import unnamed.AppPrefs;

public class ICenterActivity extends AppCompatActivity{

    public Context context;
    public Activity activity;

    public AppPrefs prefs;
    public LinearLayout notchCenterLayout, cornerCenterLayout;
    public ImageView settingsButton, serviceSwitchIcon, notchSwitchIcon, cornerSwitchIcon;
    public boolean notchViewEnabled,cornerViewEnabled;
    // app lovin native
    public FrameLayout nativeAdContainer;
    public MaxNativeAdLoader nativeAdLoader;
    public MaxAd nativeAd;
    /**
     * Passed to AdsHelper.loadAd in onCreate and again on every onResume, so each reload uses
     * these same callbacks.
     */
    public AdsListener settingsListener = new AdsListener() {
        @Override
        public void onAdClosed() {
            startActivity(new Intent(context, SettingsActivity.class));
        }

        @Override
        public void onSkip() {

        }

        @Override
        public void onAdFailed() {
            startActivity(new Intent(context, SettingsActivity.class));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 reopens the service dialog; requestOverlayPermission also launches with
        // code 8, so returning from the overlay settings screen lands in that branch too. Codes
        // not listed here are ignored.
        switch (requestCode) {
            case 8:
                // service
                showServiceDialog();
                break;
            case 15:
                // overlay
                showOverlayPermissionDialog();
                break;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icenter);
        // init vars
        context = this;
        activity = this;
        // init views
        initViews();
        // init ads
        AdsHelper.init(context);
        // onResume repeats this load each time the screen comes back to the foreground.
        AdsHelper.loadAd(context, activity, settingsListener);
        // container
        nativeAdContainer = findViewById(R.id.native_ad_layout);
        // app lovin init
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        // requestNativeAd runs only from this callback, so the loader is built after the SDK has
        // initialized; the container is looked up above so it is ready when an ad arrives.
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                requestNativeAd();
            }
        });
        // add notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not reset its importance, so
            // repeating this on every onCreate keeps any change the user made to the channel.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last loaded ad is destroyed before its loader; the null check covers the case where
        // the SDK never finished initializing and no loader was created.
        if (nativeAdLoader != null) {
            if (nativeAd != null) nativeAdLoader.destroy(nativeAd);
            nativeAdLoader.destroy();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // update status
        if(PermissionUtils.isServiceRunning(context, NotchCenterService.class)){
            serviceSwitchIcon.setImageResource(R.drawable.switch_on);
        }else{
            serviceSwitchIcon.setImageResource(R.drawable.switch_off);
        }
        IronSource.onResume(this);
        AdsHelper.loadAd(context, activity, settingsListener);
    }

    /** corner view Confirmation Dialog */
    public final AlertDialog createCornerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Disable Corner View");
        builder.setMessage("Are you sure you want to disable Corner View?");

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                toggleCornerView();
                // The null check skips the reset when getInstance returns null; the flag change is
                // stored either way.
                if (NotchCenterService.getInstance() != null)
                    NotchCenterService.getInstance().resetNotchView();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        return builder.create();
    }
    /** Notch view Confirmation Dialog */
    public final AlertDialog createNotchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Disable Notch View");
        builder.setMessage("Are you sure you want to disable Notch View?");

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                toggleNotchView();
                // Same pattern as the corner dialog: flip and store the flag first, then let the
                // service redraw if it is available.
                if (NotchCenterService.getInstance() != null)
                    NotchCenterService.getInstance().resetNotchView();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        return builder.create();
    }
    /** Logic Toggle notch */
    public final void toggleNotchView(){
        // The field, the stored "enable_notch_view" value and the icon must change together,
        // because clickListener reads the field to decide whether a confirmation dialog is needed.
        notchViewEnabled = ! notchViewEnabled;
        prefs.putBoolean("enable_notch_view", notchViewEnabled);
        if(notchViewEnabled){
            notchSwitchIcon.setImageResource(R.drawable.switch_on);
        }else{
            notchSwitchIcon.setImageResource(R.drawable.switch_off);
        }
    }
    /** Logic Toggle corner */
    public final void toggleCornerView(){
        // Mirrors toggleNotchView for the corner view, stored under "enable_corner_view".
        cornerViewEnabled = ! cornerViewEnabled;
        prefs.putBoolean("enable_corner_view", cornerViewEnabled);
        if(cornerViewEnabled){
            cornerSwitchIcon.setImageResource(R.drawable.switch_on);
        }else{
            cornerSwitchIcon.setImageResource(R.drawable.switch_off);
        }
    }

    public final void requestNativeAd() {
        // Load failures and clicks are ignored, so a failed load leaves the container as it was.
        nativeAdLoader = new MaxNativeAdLoader("YOUR_MAX_NATIVE_AD_UNIT_ID", context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // The previous ad is destroyed before nativeAd is overwritten, and removeAllViews
                // clears its view, so the container holds exactly one ad view.
                if (nativeAd != null)
                    nativeAdLoader.destroy(nativeAd);

                // Save ad for cleanup.
                nativeAd = ad;

                // Add ad view to view.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
                nativeAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {}

            @Override
            public void onNativeAdClicked(MaxAd ad) {}
        });
        nativeAdLoader.loadAd();
    }

    /**
     * One listener serves all four controls and dispatches on the view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            AlertDialog dialog;
            switch (v.getId()){
                case R.id.bt_setting:
                    // The settings screen opens when the ad closes or cannot be shown. Skipping
                    // the ad opens nothing.
                    AdsHelper.showAd();
                    break;
                case R.id.bt_enable_service:
                    showServiceDialog();
                    break;
                case R.id.ll_enable_notch_center:
                    // Only disabling asks for confirmation. For example, with notchViewEnabled
                    // true a tap shows the dialog and OK makes it false, stores false, switches
                    // the icon off and resets the service view; with it false the tap enables it
                    // at once.
                    if(notchViewEnabled){
                        dialog = createNotchDialog();
                        dialog.show();
                    }else{
                        toggleNotchView();
                        if (NotchCenterService.getInstance() != null)
                            NotchCenterService.getInstance().resetNotchView();
                    }
                    break;
                case R.id.ll_enable_corner_center:
                    if(cornerViewEnabled){
                        dialog = createCornerDialog();
                        dialog.show();
                    }else{
                        toggleCornerView();
                        if (NotchCenterService.getInstance() != null)
                            NotchCenterService.getInstance().resetNotchView();
                    }
                    break;
            }
        }
    };

    public final void initViews() {
        // prefs
        prefs = new AppPrefs(this);
        // Both flags default to true when nothing is stored, so the views start enabled on a fresh
        // install.
        notchViewEnabled = prefs.getBoolean("enable_notch_view", true);
        cornerViewEnabled = prefs.getBoolean("enable_corner_view", true);
        // toggles
        serviceSwitchIcon = findViewById(R.id.bt_enable_service);
        notchCenterLayout = findViewById(R.id.ll_enable_notch_center);
        cornerCenterLayout = findViewById(R.id.ll_enable_corner_center);
        notchSwitchIcon = findViewById(R.id.cb_enable_notch_center);
        cornerSwitchIcon = findViewById(R.id.cb_enable_corner_center);
        // Settings button
        settingsButton = findViewById(R.id.bt_setting);
        // update states
        if(cornerViewEnabled){
            cornerSwitchIcon.setImageResource(R.drawable.switch_on);
        }else{
            cornerSwitchIcon.setImageResource(R.drawable.switch_off);
        }
        if(notchViewEnabled){
            notchSwitchIcon.setImageResource(R.drawable.switch_on);
        }else{
            notchSwitchIcon.setImageResource(R.drawable.switch_off);
        }
        // attach click listeners
        notchCenterLayout.setOnClickListener(clickListener);
        cornerCenterLayout.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        serviceSwitchIcon.setOnClickListener(clickListener);
        // update state service
        if(PermissionUtils.isServiceRunning(context, NotchCenterService.class)){
            serviceSwitchIcon.setImageResource(R.drawable.switch_on);
        }else{
            serviceSwitchIcon.setImageResource(R.drawable.switch_off);
        }
    }

    /// handle logic start Service
    public final void startAccessibilitySettings() {
        // Open Accessibility Settings
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intent);
    }

    public final void showServiceDialog(){
        // ask to start Accessibility
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ICenterActivity.this);
        String message = "Click Allows to enable the application";
        if(PermissionUtils.isServiceRunning(context, NotchCenterService.class)){
            message = "Click Allows to disable the application";
        }
        builder.setMessage(message);
        builder.setPositiveButton("ALLOW", (dialogInterface, i) -> {
            startAccessibilitySettings();
            dialogInterface.cancel();
        });
        builder.setNegativeButton("DENY", (dialogInterface, i) -> {
            dialogInterface.cancel();
        });
        // With cancelable false, back or an outside tap cannot close the dialog, so one of the two
        // buttons must be pressed.
        builder.setCancelable(false);
        builder.show();
    }

    /// handle logic overlay Permission
    public final void requestOverlayPermission() {
        // Below API 23 (M) overlay permission needs no runtime grant, so nothing is launched; on
        // newer versions the settings screen opens only when permission is missing, for this app's
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 8);
            }
        }
    }

    public final void showOverlayPermissionDialog(){
        // Returns at once when the overlay permission is already granted, so the dialog never
        // shows then.
        if(PermissionUtils.canDrawOverlays(context)){
            return;
        }
        // ask to enable overlay popup
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ICenterActivity.this);
        String message = "Allow this app to display on top of other apps you're using\n(Allows the app to work)";
        builder.setMessage(message);
        builder.setPositiveButton("ALLOW", (dialogInterface, i) -> {
            dialogInterface.cancel();
            requestOverlayPermission();
        });
        builder.setNegativeButton("DENY", (dialogInterface, i) -> {
            dialogInterface.cancel();
        });
        builder.setCancelable(false);
        builder.show();
    }
}
