/*
 * Runs the notch settings screen. onCreate reads the notch, corner and color preferences from
 * AppPrefs into fields, and initViews draws them on switch images and seek bars. Each user change
 * is written back to prefs and, when NotchCenterService.getInstance() is non-null, pushed to the
 * running service. Opening the notch, wallpaper or hide-app screen goes through an interstitial
 * ad: a click stores pendingTarget and shows the ad, and adListener opens the stored screen when
 * the ad closes or fails. A native ad is loaded into nativeAdLayout once the AppLovin SDK finishes
 * initializing, and it is destroyed in onDestroy.
 */
package com.melnerix.ioscenter.notch.controller.activity;

import android.app.Activity;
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
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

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
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.safedk.android.utils.Logger;

import unnamed.AdsHelper;
import unnamed.AdsListener;
import unnamed.AppPrefs;
import unnamed.PermissionUtils;
import unnamed.PolicyLauncher;

public class SettingsActivity extends AppCompatActivity {

    public ImageView btBack;

    public LinearLayout llNotchView;
    public LinearLayout llBackgroundView;
    public LinearLayout llHideAppView;
    public SeekBar notchSizeSeekBar, notchHeightSeekBar, notchMarginTopSeekBar, cornerSizeSeekBar;
    public ColorSeekBar notchColorBar;

    public ImageView imgNotchImage, imgHideNotchLandscape, imgNotch13, imgNotch14;
    /**
     * Index order is fixed by initViews: 0 is left-top, 1 right-top, 2 left-bottom and 3
     * right-bottom. cornerEnabled uses the same indices, and applyCornerEnabled maps each index to
     * its own pref key.
     */
    public ImageView[] cornerImages = new ImageView[4];
    public boolean[] cornerEnabled = new boolean[4];

    public LinearLayout llEmailFeedback;
    public LinearLayout llPolicy;
    public LinearLayout llRate;

    public AppPrefs prefs;

    /**
     * These five progress and style fields mirror prefs. onCreate loads them before initViews so
     * the seek bars and switches start from saved values, and each listener updates the field and
     * the pref together.
     */
    public int notchSizeProgress;
    public int notchHeightProgress;
    public int notchMarginTopProgress;
    public int cornerSizeProgress;
    /**
     * Values 1, 2 and 3 light imgNotch13, imgNotch14 and imgNotchImage respectively; any other
     * value leaves all three switch images unchanged.
     */
    public int notchStyle;
    public boolean hideNotchInLandscape;

    /**
     * Matched against the request code in onActivityResult to decide which permission dialog to
     * show next.
     */
    private static final int ACCESSIBILITY_REQ_CODE = 8, OVERLAY_REQ_CODE = 15;

    public Context context;
    public Activity activity;

    /**
     * Zero means no screen is waiting; otherwise it holds one of the three view-type values below,
     * which are all non-zero so they never collide with the empty state.
     */
    public int pendingTarget = 0;
    public int notchViewType = 1, wallpaperViewType = 2, hideAppViewType = 3;

    /**
     * Shows a non-cancelable prompt, so only ALLOW or DENY dismiss it. The message depends on
     * whether NotchCenterService is already running, and ALLOW opens the system accessibility
     * settings.
     */
    public final void showAccessibilityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage(PermissionUtils.isServiceRunning(context, NotchCenterService.class) ? "Click Allows to disable the app" : "This app need this permission to detect home screen\n(Allows the app to work)");
        builder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchAccessibilitySettings();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public final void showOverlayDialog() {
        // Returns before building the dialog when overlay drawing is already allowed, so the
        // prompt appears only while the permission is missing.
        if (PermissionUtils.canDrawOverlays(context))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage("Allow this app to display on top of other apps you're using\n(Allows the app to work)");
        builder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                startOverlayPermissionRequest();
            }
        });
        builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Both a closed and a failed ad lead to openPendingActivity, so navigation happens whether or
     * not the ad is actually seen. onAdShown does nothing because the screen must wait until the
     * ad is dismissed.
     */
    public AdsListener adListener = new AdsListener() {
        @Override
        public void onAdClosed() {
            openPendingActivity();
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdFailed() {
            openPendingActivity();
        }
    };

    /**
     * Needs prefs and the preference fields set first: the switch images, seek bar positions and
     * color bar positions are all taken from them here.
     */
    public final void initViews() {
        llEmailFeedback = findViewById(R.id.ll_email_feedback);
        llPolicy = findViewById(R.id.ll_policy);
        llRate = findViewById(R.id.ll_rate);

        btBack = findViewById(R.id.bt_back);

        llNotchView = findViewById(R.id.ll_notch_view);
        llBackgroundView = findViewById(R.id.ll_background_view);
        notchSizeSeekBar = findViewById(R.id.seekbar_notch_size);
        notchHeightSeekBar = findViewById(R.id.seekbar_notch_size_height);
        notchMarginTopSeekBar = findViewById(R.id.seekbar_notch_margin_top);
        cornerSizeSeekBar = findViewById(R.id.seekbar_corner_size);

        llHideAppView = findViewById(R.id.ll_change_hide_app_view);
        imgHideNotchLandscape = findViewById(R.id.cb_enable_hide_notch_in_landscape);
        imgNotchImage = findViewById(R.id.cb_enable_notch_image);
        imgNotch13 = findViewById(R.id.cb_enable_notch_13);
        imgNotch14 = findViewById(R.id.cb_enable_notch_14);

        cornerImages[0] = findViewById(R.id.cb_enable_corner_lt);
        cornerImages[1] = findViewById(R.id.cb_enable_corner_rt);
        cornerImages[2] = findViewById(R.id.cb_enable_corner_lb);
        cornerImages[3] = findViewById(R.id.cb_enable_corner_rb);

        // Same style-to-switch mapping as applyNotchStyle, but used only to draw the loaded value
        // without persisting it or touching the service.
        switch (notchStyle) {
            case 1:
                imgNotch13.setImageResource(R.drawable.switch_on);
                imgNotch14.setImageResource(R.drawable.switch_off);
                imgNotchImage.setImageResource(R.drawable.switch_off);
                break;

            case 2:
                imgNotch13.setImageResource(R.drawable.switch_off);
                imgNotch14.setImageResource(R.drawable.switch_on);
                imgNotchImage.setImageResource(R.drawable.switch_off);
                break;

            case 3:
                imgNotch13.setImageResource(R.drawable.switch_off);
                imgNotch14.setImageResource(R.drawable.switch_off);
                imgNotchImage.setImageResource(R.drawable.switch_on);
                break;
        }

        if (hideNotchInLandscape)
            imgHideNotchLandscape.setImageResource(R.drawable.switch_on);
        else
            imgHideNotchLandscape.setImageResource(R.drawable.switch_off);

        // Draws each corner switch from cornerEnabled, using the same indices as cornerImages.
        for (int i = 0; i < 4; i++) {
            if (cornerEnabled[i])
                cornerImages[i].setImageResource(R.drawable.switch_on);
            else
                cornerImages[i].setImageResource(R.drawable.switch_off);
        }

        btBack.setOnClickListener(clickListener);

        llNotchView.setOnClickListener(clickListener);
        llBackgroundView.setOnClickListener(clickListener);

        imgNotchImage.setOnClickListener(clickListener);
        imgNotch13.setOnClickListener(clickListener);
        imgNotch14.setOnClickListener(clickListener);

        imgHideNotchLandscape.setOnClickListener(clickListener);
        llHideAppView.setOnClickListener(clickListener);

        cornerImages[0].setOnClickListener(clickListener);
        cornerImages[1].setOnClickListener(clickListener);
        cornerImages[2].setOnClickListener(clickListener);
        cornerImages[3].setOnClickListener(clickListener);

        llEmailFeedback.setOnClickListener(clickListener);
        llPolicy.setOnClickListener(clickListener);
        llRate.setOnClickListener(clickListener);

        // The progress is set before the listener is attached. Each listener also ignores changes
        // that are not fromUser, so restoring saved values never writes back to prefs or the
        // service.
        notchSizeSeekBar.setProgress(notchSizeProgress);
        notchSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    notchSizeProgress = seekBar.getProgress();
                    // The value is persisted even when the service is not running, so it is kept
                    // for later.
                    prefs.putInt("notch_selected_progress_size", notchSizeProgress);
                    if (NotchCenterService.getInstance() != null)
                        NotchCenterService.getInstance().setNotchSize(notchSizeProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        notchHeightSeekBar.setProgress(notchHeightProgress);
        notchHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    notchHeightProgress = seekBar.getProgress();
                    prefs.putInt("notch_selected_progress_size_height", notchHeightProgress);
                    if (NotchCenterService.getInstance() != null)
                        NotchCenterService.getInstance().setNotchHeight(notchHeightProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        notchMarginTopSeekBar.setProgress(notchMarginTopProgress);
        notchMarginTopSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    notchMarginTopProgress = seekBar.getProgress();
                    prefs.putInt("notch_selected_progress_margin_top", notchMarginTopProgress);
                    if (NotchCenterService.getInstance() != null)
                        NotchCenterService.getInstance().setNotchMarginTop(notchMarginTopProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        cornerSizeSeekBar.setProgress(cornerSizeProgress);
        cornerSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    cornerSizeProgress = seekBar.getProgress();
                    prefs.putInt("corner_selected_progress_size", cornerSizeProgress);
                    if (NotchCenterService.getInstance() != null)
                        NotchCenterService.getInstance().setCornerSize(cornerSizeProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        notchColorBar = findViewById(R.id.seekbar_color_notch);
        // Falls back to 250 for the color position and 0 for alpha when nothing is saved; the
        // listener is attached only after both positions are set.
        notchColorBar.setColorBarPosition(prefs.getInt("color_notch_selected", 250));
        notchColorBar.setAlphaBarPosition(prefs.getInt("alpha_notch_selected", 0));
        notchColorBar.setOnColorChangeListener(colorChangeListener);
    }

    /**
     * Routes every clickable view by id. The three screen rows only record a target and trigger an
     * ad, the switch images toggle settings in place, and the last three rows open email, the
     * policy URL and the rating flow.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    onBackPressed();
                    break;

                case R.id.ll_notch_view:
                    storePendingTarget(notchViewType);
                    break;

                case R.id.ll_background_view:
                    storePendingTarget(wallpaperViewType);
                    break;

                case R.id.ll_change_hide_app_view:
                    storePendingTarget(hideAppViewType);
                    // Besides queuing the hide-app screen, this also sets notch style 1 and
                    // persists it.
                    applyNotchStyle(1);
                    break;

                case R.id.cb_enable_hide_notch_in_landscape:
                    applyHideNotchInLandscape();
                    break;

                case R.id.cb_enable_notch_image:
                    applyNotchStyle(3);
                    break;

                case R.id.cb_enable_notch_13:
                    applyNotchStyle(1);
                    break;

                case R.id.cb_enable_notch_14:
                    applyNotchStyle(2);
                    break;

                case R.id.cb_enable_corner_lt:
                    applyCornerEnabled(0);
                    break;

                case R.id.cb_enable_corner_rt:
                    applyCornerEnabled(1);
                    break;

                case R.id.cb_enable_corner_lb:
                    applyCornerEnabled(2);
                    break;

                case R.id.cb_enable_corner_rb:
                    applyCornerEnabled(3);
                    break;

                case R.id.ll_email_feedback:
                    composeFeedbackEmail();
                    break;

                case R.id.ll_policy:
                    launchUrl(getResources().getString(R.string.link_policy));
                    break;

                case R.id.ll_rate:
                    PolicyLauncher.rateApp(context);
                    break;
            }
        }
    };

    /**
     * Stores three values from one change: the combined jumpedColor under the edge-control key,
     * and the bar position and alpha under the keys initViews reads back. Only jumpedColor is
     * forwarded to the service.
     */
    public ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChangeListener(int progress, int alpha, int jumpedColor) {
            prefs.putInt("color_with_alpha_edge_control_selected", jumpedColor);
            prefs.putInt("color_notch_selected", progress);
            prefs.putInt("alpha_notch_selected", alpha);
            applyNotchAlpha(jumpedColor);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // context and activity both refer to this instance; they are kept as fields for the
        // anonymous listeners and the ad helpers.
        context = this;
        activity = this;

        prefs = new AppPrefs(this);

        // Defaults apply on first run: 100 for notch size, height and corner size, 8 for top
        // margin, style 1, landscape hiding off and all four corners on.
        notchSizeProgress = prefs.getInt("notch_selected_progress_size", 100);
        notchHeightProgress = prefs.getInt("notch_selected_progress_size_height", 100);
        notchMarginTopProgress = prefs.getInt("notch_selected_progress_margin_top", 8);
        cornerSizeProgress = prefs.getInt("corner_selected_progress_size", 100);
        notchStyle = prefs.getInt("enable_notch_style", 1);
        hideNotchInLandscape = prefs.getBoolean("enable_hide_notch_view_in_landscape", false);
        cornerEnabled[0] = prefs.getBoolean("enable_corner_lt", true);
        cornerEnabled[1] = prefs.getBoolean("enable_corner_rt", true);
        cornerEnabled[2] = prefs.getBoolean("enable_corner_lb", true);
        cornerEnabled[3] = prefs.getBoolean("enable_corner_rb", true);
        // Called only after every preference field is loaded, since initViews draws from them.
        initViews();

        AdsHelper.init(context);
        // The interstitial is loaded here and again in onResume, so an ad is ready whenever a
        // screen row is tapped.
        AdsHelper.loadAd(context, activity, adListener);

        nativeAdLayout = findViewById(R.id.native_ad_layout);

        AppLovinSdk.getInstance( context ).setMediationProvider( "max" );
        // The native ad loads only inside the initialization callback, because the MAX loader is
        // created after the SDK reports ready.
        AppLovinSdk.initializeSdk( context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                loadNativeAd();
            }
        } );
    }

    // The chosen screen is opened from the ad listener callbacks
    public final void storePendingTarget(int value) {
        pendingTarget = value;
        AdsHelper.showAd();
    }

    /**
     * Opens the screen matching pendingTarget and then resets it to 0, so a later ad close without
     * a new click opens nothing. For example, tapping the background row sets pendingTarget to 2;
     * when the ad closes, WallpaperViewActivity starts and pendingTarget goes back to 0.
     */
    public final void openPendingActivity() {
        if (pendingTarget == notchViewType)
            openActivity(NotchViewActivity.class);
        else if (pendingTarget == wallpaperViewType)
            openActivity(WallpaperViewActivity.class);
        else if (pendingTarget == hideAppViewType)
            openActivity(HideAppSettingsActivity.class);
        pendingTarget = 0;
    }

    public final void openActivity(Class<?> clz) {
        startActivitySafely(this,new Intent(context, clz));
    }

    public final void applyCornerEnabled(int index) {
        cornerEnabled[index] = !cornerEnabled[index];
        if (index == 0)
            prefs.putBoolean("enable_corner_lt", cornerEnabled[index]);
        else if (index == 1)
            prefs.putBoolean("enable_corner_rt", cornerEnabled[index]);
        else if (index == 2)
            prefs.putBoolean("enable_corner_lb", cornerEnabled[index]);
        else if (index == 3)
            prefs.putBoolean("enable_corner_rb", cornerEnabled[index]);

        if (cornerEnabled[index])
            cornerImages[index].setImageResource(R.drawable.switch_on);
        else
            cornerImages[index].setImageResource(R.drawable.switch_off);
        if (NotchCenterService.getInstance() != null) {
            NotchCenterService.getInstance().resetCornerView();
        }
    }

    /**
     * Toggles landscape hiding, persists it and redraws the switch; unlike the other toggles, it
     * sends nothing to the service.
     */
    public final void applyHideNotchInLandscape() {
        hideNotchInLandscape = !hideNotchInLandscape;
        prefs.putBoolean("enable_hide_notch_view_in_landscape", hideNotchInLandscape);
        if (hideNotchInLandscape)
            imgHideNotchLandscape.setImageResource(R.drawable.switch_on);
        else
            imgHideNotchLandscape.setImageResource(R.drawable.switch_off);
    }

    /**
     * Persists the style before redrawing the switches and tells a running service to reset all of
     * its views. A style outside 1 to 3 is still saved, but it leaves the switch images as they
     * were.
     */
    public final void applyNotchStyle(int style) {
        notchStyle = style;
        prefs.putInt("enable_notch_style", notchStyle);
        switch (notchStyle) {
            case 1:
                imgNotch13.setImageResource(R.drawable.switch_on);
                imgNotch14.setImageResource(R.drawable.switch_off);
                imgNotchImage.setImageResource(R.drawable.switch_off);
                break;

            case 2:
                imgNotch13.setImageResource(R.drawable.switch_off);
                imgNotch14.setImageResource(R.drawable.switch_on);
                imgNotchImage.setImageResource(R.drawable.switch_off);
                break;

            case 3:
                imgNotch13.setImageResource(R.drawable.switch_off);
                imgNotch14.setImageResource(R.drawable.switch_off);
                imgNotchImage.setImageResource(R.drawable.switch_on);
                break;
        }

        if (NotchCenterService.getInstance() != null) {
            NotchCenterService.getInstance().resetAllViews();
        }
    }

    /**
     * Does nothing when the service is not running; the color has already been saved by the
     * caller, so it is not lost.
     */
    public final void applyNotchAlpha(int color) {
        if (NotchCenterService.getInstance() != null) {
            NotchCenterService.getInstance().setNotchBarColor(color);
        }
    }

    /**
     * Logs the call first, then returns quietly on a null intent instead of starting anything.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Same pattern as startActivitySafely, but it starts the activity for a result so that
     * onActivityResult receives requestCode.
     */
    public static void startActivityForResultSafely(FragmentActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the URL through ACTION_VIEW, so whichever app handles that URI is chosen by the
     * system.
     */
    public final void launchUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivitySafely(this,intent);
    }

    public final void launchAccessibilitySettings() {
        Intent accessibilitySettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivitySafely(this,accessibilitySettings);
    }

    /**
     * Does nothing below API 23 or when overlay drawing is already allowed. Otherwise it opens
     * this package's overlay-permission page.
     */
    public final void startOverlayPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The result of this request leads on to the accessibility prompt
                startActivityForResultSafely(this,intent, ACCESSIBILITY_REQ_CODE);
            }
        }
    }

    /**
     * Opens a mail composer addressed to the feedback address from resources, using a mailto URI
     * with ACTION_SENDTO.
     */
    public final void composeFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:" + getResources().getString(R.string.acc_email_feedback)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(this,intent);
    }

    /**
     * Chains the permission prompts: returning with ACCESSIBILITY_REQ_CODE shows the accessibility
     * dialog, and OVERLAY_REQ_CODE shows the overlay dialog, which returns at once if the
     * permission is already granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACCESSIBILITY_REQ_CODE) {
            showAccessibilityDialog();
        } else if (requestCode == OVERLAY_REQ_CODE) {
            showOverlayDialog();
        }
    }

    /**
     * Forwards the lifecycle to IronSource and reloads the interstitial, so an ad is available
     * again after returning from an opened screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(activity);
        AdsHelper.loadAd(context, activity, adListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * nativeAd holds the currently displayed ad so it can be destroyed when it is replaced or when
     * the activity ends; nativeAdLoader stays null until the SDK callback runs.
     */
    public MaxAd         nativeAd;
    public MaxNativeAdLoader nativeAdLoader;
    public FrameLayout   nativeAdLayout;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before SDK initialization created the
        // loader. The current ad is destroyed before the loader itself.
        if (nativeAdLoader != null) {
            if (nativeAd != null) nativeAdLoader.destroy(nativeAd);
            nativeAdLoader.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates the loader, attaches a listener and starts one load. On success, any previous ad is
     * destroyed before the new one is kept. A failed load leaves nativeAdLayout unchanged.
     */
    public final void loadNativeAd() {
        nativeAdLoader = new MaxNativeAdLoader( "YOUR_AD_UNIT_ID", context );
        nativeAdLoader.setNativeAdListener( new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                if ( nativeAd != null )
                {
                    nativeAdLoader.destroy( nativeAd );
                }
                nativeAd = ad;
                // Clears the container first so it only ever holds the newest ad view, then makes
                // it visible.
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView( nativeAdView );
                nativeAdLayout.setVisibility( View.VISIBLE );
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) { }

            @Override
            public void onNativeAdClicked(final MaxAd ad) { }
        } );

        nativeAdLoader.loadAd();
    }
}
