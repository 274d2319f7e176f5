/*
 * Robolectric tests that drive NotchCenterService the way the system drives an enabled
 * accessibility service, then check the overlay window, its views and how they draw and hide.
 * connect() creates the service and calls onServiceConnected; windows() reads back the views that
 * were added to the window manager and not yet removed. Each preference is written through prefs()
 * before the service, a view or a reset call reads it. event() feeds the service a window-state
 * change for a package, as the system does when another app's window comes forward. The tests
 * cover the window's lifecycle, the three notch styles, drawn pixels, hiding per app, screen
 * rotation and hiding while an app-open ad shows.
 */
package com.melnerix.ioscenter.notch;

import static com.melnerix.ioscenter.notch.Android.app;
import static com.melnerix.ioscenter.notch.Android.idle;
import static com.melnerix.ioscenter.notch.Android.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.melnerix.ioscenter.notch.controller.app.AppInstance;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;
import com.melnerix.ioscenter.notch.view.notch.iOSNotchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    /** Started as the system starts an enabled accessibility service. */
    static NotchCenterService connect() {
        // setupService creates the service and runs onCreate only; nothing is added to the window
        // manager until onServiceConnected, as the first test's window count shows.
        NotchCenterService service = Robolectric.setupService(NotchCenterService.class);
        service.onServiceConnected();
        return service;
    }

    private static List<View> windows() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow's view list holds each view passed to addView and not yet removed, so its
        // size is the number of overlay windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    static void event(NotchCenterService service, String packageName) {
        // Only the package name is set, because that is all these tests need from the event.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
        // Lets 200 ms of posted work run so that visibility changes have taken effect before a
        // test asserts on them.
        idle(200);
    }

    @Test
    public void connectingAddsTheOverlayWindow() {
        NotchCenterService service = connect();
        // The static instance is set on connect and cleared on destroy, as the assertion after
        // onDestroy shows.
        assertSame(service, NotchCenterService.getInstance());
        assertEquals(1, windows().size());
        View overlay = windows().get(0);
        assertSame(service.notchView, overlay);
        assertSame(overlay.findViewById(R.id.notch_view), service.notchCenterView);
        assertSame(overlay.findViewById(R.id.corner_view), service.cornerView);
        // An accessibility service can add a window of this type without the separate overlay
        // permission.
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, service.layoutParams.type);

        service.onDestroy();
        assertNull(NotchCenterService.getInstance());
        // onDestroy must remove the window as well as clear the instance.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void notchViewOffLeavesNoWindow() {
        prefs().putBoolean("enable_notch_view", false);
        prefs().putBoolean("enable_hide_app", true);
        // The per-app key is the package name followed by "app_hide", so this marks
        // com.example.game as hidden.
        prefs().putBoolean("com.example.gameapp_hide", true);
        NotchCenterService service = connect();
        // With the notch view switched off, connecting adds no window at all.
        assertTrue(windows().isEmpty());
        // Switching to and from a hidden app fades a view that is in no window.
        event(service, "com.example.browser");
        event(service, "com.example.game");
        event(service, "com.example.browser");
        // The events must neither crash nor add a window.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void eachStyleShowsItsNotch() {
        // For each style the service is connected and destroyed again, so each pass starts from a
        // fresh service.
        for (int style = 1; style <= 3; style++) {
            prefs().putInt("enable_notch_style", style);
            NotchCenterService service = connect();
            assertEquals(style, service.cornerView.notchStyle);
            View image = service.notchCenterView.findViewById(R.id.imgViewNotch);
            // The separate notch image is shown only for style 3; styles 1 and 2 leave it GONE.
            assertEquals(style == 3 ? View.VISIBLE : View.GONE, image.getVisibility());
            service.onDestroy();
        }
    }

    @Test
    public void styleTwoPillIsTheSameAfterTheServiceConnectsAgain() {
        // The margin is stored in style 1, then style 2 is chosen and the height set, as on the settings screen.
        NotchCenterService service = connect();
        prefs().putInt("notch_selected_progress_margin_top", 20);
        service.setNotchMarginTop(20);
        prefs().putInt("enable_notch_style", 2);
        // resetAllViews is called so the service picks up the style that was just stored.
        service.resetAllViews();
        prefs().putInt("notch_selected_progress_size_height", 60);
        service.setNotchHeight(60);
        // Both values are read after the changes, so the reconnected service must rebuild them
        // from the stored preferences alone.
        int top = service.cornerView.notchMarginTop;
        int bottom = service.cornerView.notchHeight;
        assertEquals(20, top);
        service.onDestroy();
        service = connect();
        assertEquals(top, service.cornerView.notchMarginTop);
        assertEquals(bottom, service.cornerView.notchHeight);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsTheNotchAndEnabledCornersInTheChosenColour() {
        prefs().putInt("color_with_alpha_edge_control_selected", Color.RED);
        prefs().putBoolean("enable_corner_rb", false);
        iOSNotchView view = new iOSNotchView(app());
        // draw() uses the view's bounds, so it must be laid out at the 400 by 800 bitmap size
        // first.
        view.layout(0, 0, 400, 800);
        Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixels one in from three corners are red, while the bottom-right corner stays
        // transparent because enable_corner_rb is false.
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
        assertEquals(Color.RED, bitmap.getPixel(398, 1));
        assertEquals(Color.RED, bitmap.getPixel(1, 798));
        assertEquals(0, bitmap.getPixel(398, 798));
        // (200, 2) is the top centre, where a style 1 notch hangs from the edge; the middle of the
        // screen stays empty.
        assertEquals(Color.RED, bitmap.getPixel(200, 2));
        assertEquals(0, bitmap.getPixel(200, 400));

        // Turned to -270 the notch hangs from the right edge, a fillet at each of its ends.
        view.setNotchRotation(-270);
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        // 800 * 3 / 5 + 800 / 16 + 1 = 531 and 800 * 2 / 5 - 800 / 16 - 2 = 268, so the points
        // checked lie 51 px past the 3/5 mark and 52 px before the 2/5 mark on the right edge.
        assertEquals(Color.RED, bitmap.getPixel(398, 800 * 3 / 5 + 800 / 16 + 1));
        assertEquals(Color.RED, bitmap.getPixel(398, 800 * 2 / 5 - 800 / 16 - 2));
        // Rotation goes back to 0 so that the style 2 check below looks at the top edge again.
        view.setNotchRotation(0);

        // Style 2 floats below the top margin instead of hanging from the edge.
        prefs().putInt("enable_notch_style", 2);
        // updateStyle re-reads enable_notch_style into the existing view.
        view.updateStyle();
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(200, 2));
        // notchMarginTop + 4 lies inside the pill, just below the gap it leaves at the top.
        assertEquals(Color.RED, bitmap.getPixel(200, view.notchMarginTop + 4));

        // A translucent colour keeps its alpha in all four corners and both fillets.
        prefs().putInt("color_with_alpha_edge_control_selected", 0x800000FF);
        prefs().putBoolean("enable_corner_rb", true);
        prefs().putInt("enable_notch_style", 1);
        // A new view is built so its constructor reads the new colour and the re-enabled
        // bottom-right corner.
        view = new iOSNotchView(app());
        view.layout(0, 0, 400, 800);
        view.setNotchRotation(-270);
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        // The four corners and the two fillet points found above, 531 and 268 on the right edge.
        int[][] points = {{1, 1}, {398, 1}, {1, 798}, {398, 798}, {398, 531}, {398, 268}};
        for (int[] point : points) {
            // Only the alpha is compared: a shape painted twice over the same pixel would give
            // 0x80 + 0x80 * (1 - 0x80/255), about 0xBF, so exactly 0x80 shows each pixel is
            // covered once.
            assertEquals(0x80, Color.alpha(bitmap.getPixel(point[0], point[1])));
        }
    }

    @Test
    public void hidesInAppsMarkedHidden() {
        prefs().putBoolean("enable_hide_app", true);
        prefs().putBoolean("com.example.gameapp_hide", true);
        NotchCenterService service = connect();
        // Starts from a visible app, so the game event is a switch from one app to another.
        event(service, "com.example.browser");
        event(service, "com.example.game");
        assertEquals(View.GONE, service.notchView.getVisibility());
        event(service, "com.example.browser");
        assertEquals(View.VISIBLE, service.notchView.getVisibility());

        // With the master switch off, the per-app flag is ignored and the overlay stays visible.
        prefs().putBoolean("enable_hide_app", false);
        event(service, "com.example.game");
        assertEquals(View.VISIBLE, service.notchView.getVisibility());
    }

    @Test
    public void turnsWithTheScreenAndHidesInLandscapeWhenSet() {
        NotchCenterService service = connect();
        // ROTATION_90 becomes a rotation of -90 on the corner view; ROTATION_270 gives -270
        // further down.
        rotate(service, Surface.ROTATION_90, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(-90, service.cornerView.rotation);
        assertEquals(View.VISIBLE, service.notchView.getVisibility());
        // A new notch size keeps the image turned: the percentage widens it.
        Bitmap decoded = service.notchCenterView.notchBitmap;
        // With a decoded image of, say, 200 by 50, a size of 150 gives a turned bitmap 75 wide (50
        // * 150 / 100) and 200 high.
        service.setNotchSize(150);
        Bitmap turned = ((BitmapDrawable) ((ImageView) service.notchCenterView.findViewById(R.id.imgViewNotch)).getDrawable()).getBitmap();
        assertEquals(decoded.getWidth(), turned.getHeight());
        assertEquals(decoded.getHeight() * 150 / 100, turned.getWidth());
        rotate(service, Surface.ROTATION_0, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(0, service.cornerView.rotation);

        // Only from here on does landscape hide the overlay; the landscape turn above left it
        // visible.
        prefs().putBoolean("enable_hide_notch_view_in_landscape", true);
        rotate(service, Surface.ROTATION_270, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(-270, service.cornerView.rotation);
        assertEquals(View.GONE, service.notchView.getVisibility());
        rotate(service, Surface.ROTATION_0, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, service.notchView.getVisibility());
    }

    @Test
    public void connectingInLandscapeTurnsTheOverlay() {
        // The display is turned before connecting, so the layout must be computed in landscape
        // from the start.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        NotchCenterService service = connect();
        assertEquals(-90, service.cornerView.rotation);
        // Turned on its side, the overlay's width takes the screen height, and it sits against the
        // left edge, centred vertically.
        assertEquals(service.screenHeight, service.layoutParams.width);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, service.layoutParams.gravity);
    }

    private static void rotate(NotchCenterService service, int rotation, int orientation) {
        ShadowDisplay.getDefaultDisplay();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        // Copies the current configuration, changes only the orientation and hands it to the
        // service, which is how the system reports a rotation.
        Configuration config = new Configuration(service.getResources().getConfiguration());
        config.orientation = orientation;
        service.onConfigurationChanged(config);
        idle(200);
    }

    @Test
    public void hidesWhileAnAppOpenAdShows() {
        NotchCenterService service = connect();
        // showAdIfAvailable needs an activity to show the ad over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInstance.AppOpenAdManager manager = ((AppInstance) RuntimeEnvironment.getApplication()).adManager;
        FakeAppOpenAd ad = new FakeAppOpenAd();
        manager.appOpenAd = ad;
        // A loadTime of now makes the held ad fresh enough to count as available.
        manager.loadTime = System.currentTimeMillis();
        boolean[] released = {false};
        // The lambda records when the manager lets the caller go on.
        manager.showAdIfAvailable(activity, () -> released[0] = true);
        assertTrue(ad.shown);
        // While the ad is showing, the overlay is hidden and the caller is still held back.
        assertEquals(View.GONE, service.notchView.getVisibility());
        assertFalse(released[0]);
        // Dismissing the ad must both bring back the overlay and release the caller.
        ad.callback.onAdDismissedFullScreenContent();
        assertEquals(View.VISIBLE, service.notchView.getVisibility());
        assertTrue(released[0]);
    }

    /** An ad that the stand-in SDK never serves: it shows at once. */
    static class FakeAppOpenAd extends AppOpenAd {
        /**
         * Kept so a test can fire the dismiss callback itself.
         */
        FullScreenContentCallback callback;
        boolean shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown = true;
            // Fires the shown callback synchronously, so the manager's shown handling runs before
            // showAdIfAvailable returns.
            callback.onAdShowedFullScreenContent();
        }
    }
}
