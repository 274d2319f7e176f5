/*
 * Runs as an accessibility service that draws a full-screen, non-touchable overlay window holding
 * a NotchCenterView and an iOSNotchView over other apps. onServiceConnected loads preferences,
 * records the portrait screen size, inflates the layout, adds it as an overlay window and turns it
 * to the current display rotation, removing it again if the notch is disabled in settings.
 * Afterwards accessibility events hide or show it per foreground package, configuration changes
 * rotate it and can hide it in landscape, and the static instance lets other code call the
 * setters, which change a child view and then push layoutParams to the window manager. isAppHidden
 * and isLandscape are shared by the two hide paths so neither shows the view while the other wants
 * it hidden.
 */
package com.melnerix.ioscenter.notch.controller.service;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;

import com.melnerix.ioscenter.notch.R;
import com.melnerix.ioscenter.notch.view.notch.NotchCenterView;
import com.melnerix.ioscenter.notch.view.notch.iOSNotchView;

import unnamed.AppPrefs;

public class NotchCenterService extends AccessibilityService {
    /**
     * Root of the overlay; set by setupWindow, attached by addNotchViewToWindow and detached by
     * removeNotchView.
     */
    public View notchView;
    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Portrait height plus one pixel, computed once in setupWindow; screenWidth holds the portrait
     * width.
     */
    public int screenHeight;
    public int screenWidth;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public NotchCenterView notchCenterView;
    public iOSNotchView cornerView;
    /**
     * Package of the last accessibility event seen; null until the first event.
     */
    public String currentPackage = null;
    public AppPrefs settings;
    public boolean isLandscape;
    /**
     * True while the foreground package is on the hide list; keeps a return to portrait from
     * showing the view.
     */
    public boolean isAppHidden;
    public boolean isNotchViewEnabled;
    /**
     * The fade in progress, cancelled before each new fade so two fades do not run against each
     * other.
     */
    public ViewPropertyAnimator fadeAnimator = null;
    public static NotchCenterService instance;
    /**
     * Maps Surface rotation constants to the degrees handed to both child views, for example
     * ROTATION_270 to -270; all four Surface constants are present.
     */
    public static final SparseIntArray rotationMap = new SparseIntArray();

    static {
        rotationMap.append(Surface.ROTATION_0, 0);
        rotationMap.append(Surface.ROTATION_90, -90);
        rotationMap.append(Surface.ROTATION_180, -180);
        rotationMap.append(Surface.ROTATION_270, -270);
    }

    public static NotchCenterService getInstance() {
        return NotchCenterService.instance;
    }

    public void fadeOutNotchView() {
        if (fadeAnimator != null) fadeAnimator.cancel();
        fadeAnimator = notchView.animate()
                .alpha(0f)
                .setDuration(50)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // GONE is set only after the fade ends, and updateViewLayout makes the
                        // window manager apply the change to the overlay while it is in a window.
                        NotchCenterService.this.notchView.setVisibility(View.GONE);
                        if (NotchCenterService.this.notchView.getParent() != null)
                            NotchCenterService.this.windowManager.updateViewLayout(NotchCenterService.this.notchView, NotchCenterService.this.layoutParams);
                    }
                });
        fadeAnimator.start();
    }

    /**
     * Sets VISIBLE when the animation starts, then raises alpha to 1 over 50 ms from whatever
     * value it had, typically 0 after a fade-out.
     */
    public void fadeInNotchView() {
        if (fadeAnimator != null) fadeAnimator.cancel();
        fadeAnimator = notchView.animate()
                .alpha(1f)
                .setDuration(50)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        NotchCenterService.this.notchView.setVisibility(View.VISIBLE);
                        if (NotchCenterService.this.notchView.getParent() != null)
                            NotchCenterService.this.windowManager.updateViewLayout(NotchCenterService.this.notchView, NotchCenterService.this.layoutParams);
                    }
                });
        fadeAnimator.start();
    }

    public void updateVisibilityForPackage(String packageName) {
        // Null packages and this app's own package leave the state unchanged, so opening this app
        // does not hide or show the overlay.
        if (packageName == null || packageName.equals(context.getPackageName())) return;

        // Check if we should hide for the current app
        if (settings.getBoolean("enable_hide_app", false)) {
            // The per-app key is the package name followed directly by app_hide; it is only
            // consulted while enable_hide_app is on.
            boolean shouldBeHidden = settings.getBoolean(packageName + "app_hide", false);
            if (shouldBeHidden) {
                isAppHidden = true;
                if (notchView != null && notchView.getVisibility() == View.VISIBLE) {
                    fadeOutNotchView();
                }
                return;
            } else {
                isAppHidden = false;
                if (notchView != null && notchView.getVisibility() == View.GONE) {
                    // Only show if not hidden by package AND not hidden by landscape
                    if (!isLandscape || !settings.getBoolean("enable_hide_notch_view_in_landscape", false)) {
                        fadeInNotchView();
                    }
                }
            }
        } else {
            isAppHidden = false;
            if (notchView != null && notchView.getVisibility() == View.GONE) {
                // Only show if not hidden by landscape
                if (!isLandscape || !settings.getBoolean("enable_hide_notch_view_in_landscape", false)) {
                    fadeInNotchView();
                }
            }
        }
    }

    public void removeNotchView() {
        // Removing a view that is not attached throws, so only an attached overlay is removed.
        if (notchView.getParent() != null) {
            windowManager.removeView(notchView);
        }
    }

    public void hideNotchView() {
        // Immediate hide with no fade and no change to alpha, used around full-screen ads; a
        // detached view makes updateViewLayout throw, which is caught here.
        try {
            if (notchView != null) {
                notchView.setVisibility(View.GONE);
                windowManager.updateViewLayout(notchView, layoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupWindow() {
        NotchCenterService.instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point point = new Point();
        display.getRealSize(point);

        // Example: a 1080 × 2340 display yields width 1080 and height 2341 whether the device is
        // upright or turned, since at 90 and 270 the real size arrives as 2340 × 1080.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                // Height and width are the portrait values whatever the current rotation: in
                // 90/270 the axes are swapped back. The extra 1 pixel goes on the height in both
                // branches.
                screenHeight = point.y + 1;
                screenWidth = point.x;
                break;
            default:
                screenHeight = point.x + 1;
                screenWidth = point.y;
                break;
        }

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            try {
                // Inflating with a null parent drops the XML root's layout params; the window size
                // comes from layoutParams instead.
                notchView = layoutInflater.inflate(R.layout.control_center, null);
                notchView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                notchView.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setNotchBarColor(int color) {
        try {
            if (notchCenterView != null) {
                notchCenterView.setNotchBarColor(color);
            }
            if (this.cornerView != null) {
                this.cornerView.setNotchColor(color);
            }
            windowManager.updateViewLayout(notchView, layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRotation(int rotation) {
        // Any exception, such as a missing child view, is printed and the remaining steps are
        // skipped.
        try {
            notchCenterView.setNotchRotation(rotationMap.get(rotation));
            cornerView.setNotchRotation(rotationMap.get(rotation));
            switch (rotation) {
                // Turned: width 2341 and height 1081 for the example display, anchored to the left
                // edge; upright: 1080 × 2341 anchored to the top. Other rotation values leave the
                // size unchanged.
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    layoutParams.width = screenHeight;
                    layoutParams.height = screenWidth + 1;
                    layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_0:
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenHeight;
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
            }
            notchCenterView.setColor();
            notchCenterView.invalidate();
            windowManager.updateViewLayout(notchView, layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addNotchViewToWindow() {
        try {
            notchCenterView = notchView.findViewById(R.id.notch_view);
            cornerView = notchView.findViewById(R.id.corner_view);
            layoutParams = new WindowManager.LayoutParams();
            // The type set here is replaced below by the API check: TYPE_ACCESSIBILITY_OVERLAY
            // exists from API 22, and older versions get TYPE_SYSTEM_OVERLAY.
            layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
            // Not focusable and not touchable keep keys and touches going to the app below;
            // in-screen and no-limits let the window cover the status bar area and extend past the
            // screen; show-when-locked keeps it over the lock screen.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            layoutParams.x = 0;
            // With gravity TOP, y = -1 starts the window one pixel above the screen, and the extra
            // pixel of height makes it still reach the bottom edge.
            layoutParams.y = -1;
            if (notchCenterView != null) {
                notchCenterView.setColor();
            }
            // If adding fails, the error is printed and the view stays detached, so later
            // updateViewLayout calls throw and are caught.
            windowManager.addView(notchView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotchView() {
        // Immediate counterpart of hideNotchView; it ignores isAppHidden and the landscape
        // setting.
        try {
            if (notchView != null) {
                notchView.setVisibility(View.VISIBLE);
                windowManager.updateViewLayout(notchView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCornerSize(int size) {
        try {
            cornerView.setCornerSize(size);
            windowManager.updateViewLayout(notchView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("WrongConstant")
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        CharSequence packageName = event.getPackageName();
        // Events without a package are ignored; the first package is only recorded, and later
        // events act only when the package changes.
        if (packageName == null) {
            return;
        }
        if (currentPackage == null) {
            currentPackage = packageName.toString();
        }
        if (!currentPackage.equals(packageName.toString())) {
            currentPackage = packageName.toString();
            updateVisibilityForPackage(currentPackage);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation is read from the display because rotationMap and updateRotation use Surface
        // constants, not Configuration orientation.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        updateRotation(rotation);
        // When the preference is off, isLandscape keeps its last value and the view is neither
        // hidden nor shown here.
        if (settings.getBoolean("enable_hide_notch_view_in_landscape", false)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
                if (notchView != null && notchView.getVisibility() == View.VISIBLE && !isAppHidden) {
                    fadeOutNotchView();
                }
            } else {
                isLandscape = false;
                // Returning to portrait shows the view again only when the current package is not
                // hidden.
                if (notchView != null && notchView.getVisibility() == View.GONE && !isAppHidden) {
                    fadeInNotchView();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // The instance is cleared first so the ad manager stops calling into the service while the
        // overlay goes away.
        NotchCenterService.instance = null;
        removeNotchView();
    }

    @Override
    public void onInterrupt() {
        // The overlay is not added back after an interrupt; only onServiceConnected adds it.
        removeNotchView();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        context = this;
        settings = new AppPrefs(this);
        isNotchViewEnabled = settings.getBoolean("enable_notch_view", true);
        setupWindow();
        addNotchViewToWindow();
        // Connecting in landscape turns the overlay as a later rotation would.
        updateRotation(windowManager.getDefaultDisplay().getRotation());
        // When disabled, the window is added and then removed, so the instance and child views
        // exist and the setters act on a detached view, with their updateViewLayout calls landing
        // in the catch blocks.
        if (!isNotchViewEnabled) {
            removeNotchView();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void resetCornerView() {
        try {
            cornerView.updateCorners();
            windowManager.updateViewLayout(notchView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resetAllViews() {
        try {
            cornerView.updateStyle();
            notchCenterView.updateStyleVisibility();
            windowManager.updateViewLayout(notchView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNotchMarginTop(int marginTop) {
        try {
            cornerView.setNotchMarginTop(marginTop);
            windowManager.updateViewLayout(notchView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike the other setters, this has no try/catch and no window relayout, so an exception
     * reaches the caller.
     */
    public void resetNotchView() {
        notchCenterView.updateViewVisibility();
        cornerView.updateVisibility();
    }

    public void updateNotchCenterView() {
        try {
            notchCenterView.loadNotchImage();
            windowManager.updateViewLayout(notchView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNotchHeight(int height) {
        try {
            // The height is also applied as the notch scale; setNotchSize does the same with the
            // width, so whichever ran last sets the scale.
            notchCenterView.setNotchScale(height);
            cornerView.setNotchHeight(height);
            windowManager.updateViewLayout(notchView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNotchSize(int size) {
        try {
            notchCenterView.setNotchScale(size);
            cornerView.setNotchWidth(size);
            windowManager.updateViewLayout(notchView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
