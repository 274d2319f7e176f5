/*
 * Permission walkthrough that offers its two steps only in order: first overlay drawing, then the
 * accessibility step, which counts as granted when NotchCenterService is running.
 * updatePermissionUi runs on create and on every resume. It first gives both rows the small
 * disabled look, then enlarges and enables only the first missing step; when both checks pass it
 * sets allGranted and gives the start button a blue background. onCreate also starts loading an ad
 * whose close or failure callback opens ICenterActivity, so tapping start with everything granted
 * reaches the main screen through that ad. The overlay request also starts a thread that reopens
 * this screen once the permission appears.
 */
package com.melnerix.ioscenter.notch.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melnerix.ioscenter.notch.R;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;
import com.ironsource.mediationsdk.IronSource;
import com.safedk.android.utils.Logger;

import unnamed.AdsHelper;
import unnamed.AdsListener;
import unnamed.PermissionUtils;

public class StartAppPermissionActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private Activity activity;
    /**
     * Set true only at the end of updatePermissionUi after both checks pass, and cleared by
     * resetPermissionUi; the start button reads it.
     */
    private boolean allGranted;

    /**
     * Pixel width of the display; every button size is a ratio of it.
     */
    private int screenWidth;


    private TextView appearOnTopTitle;
    private TextView appearOnTopDetail;
    private TextView accessibilityTitle;
    private TextView accessibilityDetail;

    private ImageView appearOnTopButton;
    private ImageView accessibilityButton;

    private ImageView appearOnTopState;
    private ImageView accessibilityState;

    /**
     * The buttons' own layout params objects, resized in place by applyScaledSize and reapplied
     * with setLayoutParams so the change is laid out.
     */
    private ViewGroup.LayoutParams appearOnTopParams;
    private ViewGroup.LayoutParams accessibilityParams;

    private boolean hasAccessibilityPermission;
    private boolean hasOverlayPermission;

    private String packageName;

    private TextView startButtonText;

    /**
     * Drawable resource ids, passed to setBackgroundResource.
     */
    private int enabledBackground;
    private int disabledBackground;

    /**
     * Resolved color ints rather than resource ids, so they go straight to setTextColor.
     */
    private int disabledTextColor;
    private int enabledTextColor;

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_permission);
        this.context = this;
        this.activity = this;
        this.allGranted = false;
        packageName = this.getPackageName();
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        enabledBackground = R.drawable.ripple_click_able_tv_permission;
        disabledBackground = R.drawable.bg_no_select_permission;
        disabledTextColor = ContextCompat.getColor(context, R.color.text_title_splash);
        enabledTextColor = ContextCompat.getColor(context, R.color.colorTextNotyWhite);
        bindViews();
        AdsHelper.init(context);
        // permissionCallback is a field initializer, so it is already set when this runs inside
        // onCreate.
        AdsHelper.loadAd(context, activity, permissionCallback);
        updatePermissionUi();
    }

    /**
     * Closing the ad and failing to show it both open ICenterActivity, so the user moves on either
     * way; a loaded ad is shown only when the start button is tapped.
     */
    private AdsListener permissionCallback = new AdsListener() {
        @Override
        public void onAdClosed() {
            openActivity(ICenterActivity.class);
        }

        @Override
        public void onAdFailed() {
            openActivity(ICenterActivity.class);
        }

        @Override
        public void onAdLoaded() {

        }
    };

    protected void onResume() {
        super.onResume();
        // Re-reads both permissions on return from the system settings screens, so the highlighted
        // step reflects what the user changed there.
        updatePermissionUi();
        IronSource.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    /**
     * Returns the view's current layout params object; the value passed in is replaced before use.
     */
    public ViewGroup.LayoutParams layoutParamsOf(ViewGroup.LayoutParams params, ImageView imageView){
        params = imageView.getLayoutParams();
        return params;
    }

    private void bindViews() {
        appearOnTopButton = findViewById(R.id.bt_appear_on_top);
        accessibilityButton = findViewById(R.id.bt_accessibility);

        appearOnTopState = findViewById(R.id.im_state_appear_on_top);
        accessibilityState = findViewById(R.id.im_state_accessibility);

        appearOnTopTitle = findViewById(R.id.tv_appear_on_top);
        accessibilityTitle = findViewById(R.id.tv_accessibility);

        appearOnTopDetail = findViewById(R.id.tv_detail_appear_on_top);
        accessibilityDetail = findViewById(R.id.tv_detail_accessibility);

        startButtonText = findViewById(R.id.txt_start_app);

        appearOnTopParams = layoutParamsOf(appearOnTopParams, appearOnTopButton);
        accessibilityParams = layoutParamsOf(accessibilityParams, accessibilityButton);

        appearOnTopButton.setOnClickListener(this);
        accessibilityButton.setOnClickListener(this);

        startButtonText.setOnClickListener(this);
    }

    /**
     * Order matters: the accessibility step is offered only once overlay drawing is allowed.
     * Example: overlay granted and service not running gives a granted-style overlay row and an
     * enlarged, enabled accessibility row, with allGranted left false.
     */
    private void updatePermissionUi() {
        refreshPermissionState();
        resetPermissionUi();

        if (!hasOverlayPermission) {
            enableAppearOnTopStep();
            return;
        }

        if (!hasAccessibilityPermission) {
            enableAccessibilityStep();
            return;
        }

        allGranted = true;
        startButtonText.setBackground(context.getDrawable(R.drawable.background_boder_radius_blue));
    }

    /**
     * Puts both rows in the disabled state at a height of 0.15 of the screen width. Any row whose
     * permission is already held is then restyled with the granted background and enabled text
     * color, and its button stays disabled.
     */
    private void resetPermissionUi() {
        allGranted = false;
        startButtonText.setBackgroundResource(disabledBackground);
        appearOnTopButton.setEnabled(false);
        accessibilityButton.setEnabled(false);

        appearOnTopDetail.setVisibility(View.GONE);
        accessibilityDetail.setVisibility(View.GONE);

        appearOnTopTitle.setTextColor(disabledTextColor);
        accessibilityTitle.setTextColor(disabledTextColor);

        appearOnTopTitle.setTextSize(18);
        accessibilityTitle.setTextSize(18);

        appearOnTopButton.setBackgroundResource(disabledBackground);
        accessibilityButton.setBackgroundResource(disabledBackground);

        appearOnTopParams = applyScaledSize(appearOnTopParams, 0.15f);
        accessibilityParams = applyScaledSize(accessibilityParams, 0.15f);

        appearOnTopButton.setLayoutParams(appearOnTopParams);
        accessibilityButton.setLayoutParams(accessibilityParams);

        if (hasOverlayPermission) {
            appearOnTopButton.setBackgroundResource(R.drawable.ripple_granted_tv_permission);
            appearOnTopTitle.setTextColor(enabledTextColor);
        }
        if (hasAccessibilityPermission) {
            accessibilityButton.setBackgroundResource(R.drawable.ripple_granted_tv_permission);
            accessibilityTitle.setTextColor(enabledTextColor);
        }
    }

    private void enableAppearOnTopStep() {
        appearOnTopButton.setEnabled(true);
        appearOnTopDetail.setVisibility(View.VISIBLE);
        appearOnTopButton.setBackgroundResource(enabledBackground);
        appearOnTopParams = applyScaledSize(appearOnTopParams, 0.21f);
        appearOnTopButton.setLayoutParams(appearOnTopParams);
        appearOnTopTitle.setTextColor(enabledTextColor);
        appearOnTopTitle.setTextSize(20);
        appearOnTopState.setBackgroundResource(R.drawable.ic_appear);
    }

    private void enableAccessibilityStep() {
        accessibilityButton.setEnabled(true);
        accessibilityDetail.setVisibility(View.VISIBLE);
        accessibilityButton.setBackgroundResource(enabledBackground);
        accessibilityParams = applyScaledSize(accessibilityParams, 0.21f);
        accessibilityButton.setLayoutParams(accessibilityParams);
        accessibilityTitle.setTextColor(enabledTextColor);
        accessibilityTitle.setTextSize(20);
        accessibilityState.setBackgroundResource(R.drawable.ic_accessibility);
    }

    /**
     * Sets width to 0.9 and height to heightRatio of the screen width, truncated to int. Example
     * with 1080 px: width 972, height 162 at 0.15 or 226 at 0.21 (226.8 truncated). It changes and
     * returns the same object.
     */
    private ViewGroup.LayoutParams applyScaledSize(ViewGroup.LayoutParams params,float heightRatio){
        params.width = (int) (0.9 * screenWidth);
        params.height = (int) (heightRatio * screenWidth);
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_appear_on_top:
                requestOverlayPermission();
                break;
            case R.id.bt_accessibility:
                openAccessibilitySettings();
                break;
            case R.id.txt_start_app:
                // The ad is shown here, but navigation happens in permissionCallback; without all
                // permissions only a toast appears.
                if (allGranted) {
                    AdsHelper.showAd();
                } else {
                    Toast.makeText(context, "Please grant all permission to start", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * setFlags replaces any earlier flags with NEW_TASK; NO_HISTORY and EXCLUDE_FROM_RECENTS then
     * keep the settings screen out of the back stack and the recents list. The same intent object
     * is changed and returned.
     */
    private Intent addPermissionFlags(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    private void openAccessibilitySettings() {
        Intent accessibilitySettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivitySafely(this, addPermissionFlags(accessibilitySettingsIntent));
    }

    /**
     * Does nothing below API 23 or when overlay drawing is already allowed.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName));
                addPermissionFlags(intent);
                // Waits until the overlay permission is granted, then reopens this screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the worker thread, so openActivity below is called
                        // from that thread rather than the main thread.
                        while (!PermissionUtils.canDrawOverlays(context)) {
                        }
                        openActivity(StartAppPermissionActivity.class);
                    }
                }).start();
                startActivitySafely(this, intent);
            }
    }

    private void refreshPermissionState() {
        hasOverlayPermission = PermissionUtils.canDrawOverlays(context);
        // Accessibility counts as granted when PermissionUtils reports NotchCenterService running.
        hasAccessibilityPermission = PermissionUtils.isServiceRunning(context, NotchCenterService.class);
    }

    /**
     * CLEAR_TOP followed by finish() removes this screen from the stack; when cls is this class,
     * as from the polling thread, a new instance of this screen is started.
     */
    private <T> void openActivity(Class<T> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(this, intent);
        finish();
    }
}
