/*
 * Drives SettingsActivity as a user would, by dragging seek bars, touching the colour bar and
 * clicking switches and rows, and checks where each change lands: the preferences read through
 * prefs(), the switch icons on screen and, where a NotchCenterService is connected through
 * OverlayServiceTest.connect(), the fields of its notch and corner views. Every test builds a
 * fresh activity with open(), and the tests that inspect the overlay connect the service before
 * opening the screen. Started activities are read back from Robolectric's shadow queue, one intent
 * per getNextStartedActivity call, so each click is checked before the next.
 */
package com.melnerix.ioscenter.notch;

import static com.melnerix.ioscenter.notch.Android.app;
import static com.melnerix.ioscenter.notch.Android.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melnerix.ioscenter.notch.controller.activity.HideAppSettingsActivity;
import com.melnerix.ioscenter.notch.controller.activity.NotchViewActivity;
import com.melnerix.ioscenter.notch.controller.activity.SettingsActivity;
import com.melnerix.ioscenter.notch.controller.activity.WallpaperViewActivity;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The runner executes these tests on the JVM against Robolectric's Android framework, so
 * activities and views are real objects whose shadows can be inspected.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are bound
     * and its listeners installed before a test touches them.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** What a user's drag reports: the new progress, from the user. */
    private static void drag(SettingsActivity screen, int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        bar.setProgress(progress);
        // setProgress on its own reports the change as not coming from the user, so the registered
        // listener is also called directly with fromUser true, as a drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static int icon(SettingsActivity screen, int id) {
        // Tells switch_on from switch_off by the resource id the shown drawable was created from,
        // which works only when the ImageView was given a resource drawable.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String next(SettingsActivity screen) {
        // Each call takes one intent off the queue, so it must follow each click; if nothing was
        // started, or the intent names no component, this throws NullPointerException.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void defaultsBeforeAnythingIsStored() {
        // With empty preferences the screen falls back on its built-in defaults, and these
        // assertions fix those values.
        SettingsActivity screen = open();
        assertEquals(100, ((SeekBar) screen.findViewById(R.id.seekbar_notch_size)).getProgress());
        assertEquals(8, ((SeekBar) screen.findViewById(R.id.seekbar_notch_margin_top)).getProgress());
        assertEquals(R.drawable.switch_on, icon(screen, R.id.cb_enable_notch_13));
        assertEquals(R.drawable.switch_off, icon(screen, R.id.cb_enable_notch_14));
        assertEquals(R.drawable.switch_off, icon(screen, R.id.cb_enable_hide_notch_in_landscape));
        assertEquals(R.drawable.switch_on, icon(screen, R.id.cb_enable_corner_rb));
    }

    @Test
    public void seekBarsAreStoredAndReachTheOverlay() {
        NotchCenterService service = OverlayServiceTest.connect();
        // Style 2 is stored and the overlay's views are rebuilt before the screen opens, so every
        // later check is made against the overlay in that style.
        prefs().putInt("enable_notch_style", 2);
        service.resetAllViews();
        SettingsActivity screen = open();

        drag(screen, R.id.seekbar_notch_size, 150);
        assertEquals(150, prefs().getInt("notch_selected_progress_size", 0));
        // notchCenterView keeps the raw progress, while the corner view gets a derived size: in
        // style 2, progress 150 gives notchWidth 90.
        assertEquals(150, service.notchCenterView.notchProgressSize);
        assertEquals(90, service.cornerView.notchWidth);

        // Height is checked only as growth over its value before the drag, not as an exact number.
        int before = service.cornerView.notchHeight;
        drag(screen, R.id.seekbar_notch_size_height, 200);
        assertEquals(200, prefs().getInt("notch_selected_progress_size_height", 0));
        assertTrue(service.cornerView.notchHeight > before);

        drag(screen, R.id.seekbar_notch_margin_top, 20);
        assertEquals(20, prefs().getInt("notch_selected_progress_margin_top", 0));
        // The top margin reaches the corner view unchanged: progress 20 gives notchMarginTop 20.
        assertEquals(20, service.cornerView.notchMarginTop);

        drag(screen, R.id.seekbar_corner_size, 50);
        assertEquals(50, prefs().getInt("corner_selected_progress_size", 0));
        // Corner progress 50 gives cornerRadius 30.
        assertEquals(30, service.cornerView.cornerRadius);
    }

    @Test
    public void colourBarStoresColourAndAlphaAndRecolours() {
        NotchCenterService service = OverlayServiceTest.connect();
        SettingsActivity screen = open();
        ColorSeekBar bar = screen.findViewById(R.id.seekbar_color_notch);
        // With nothing saved the bar shows what the service draws: opaque black.
        assertEquals(0xFF000000, bar.getColor());
        // A view made in a test has no size until it is laid out; 700 by 100 puts the split
        // between the upper colour bar and the lower alpha bar at y 50.
        bar.layout(0, 0, 700, 100);
        long now = SystemClock.uptimeMillis();
        // y 10 is in the upper half, so this touches the colour bar; x 0 gives colour position 0,
        // red, and the untouched alpha position 0 keeps it opaque.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        assertEquals(0, prefs().getInt("color_notch_selected", -1));
        assertEquals(0, prefs().getInt("alpha_notch_selected", -1));
        // The combined key holds the colour with its alpha, so opaque red equals Color.RED.
        assertEquals(Color.RED, prefs().getInt("color_with_alpha_edge_control_selected", 0));
        assertEquals(Color.RED, service.cornerView.notchColor);

        // y 90 picks the lower alpha bar; x 350 of 700 is fraction 0.5, and round(0.5 * 255) =
        // round(127.5) = 128.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 350, 90, 0));
        int colour = prefs().getInt("color_with_alpha_edge_control_selected", 0);
        assertEquals(128, prefs().getInt("alpha_notch_selected", 0));
        // The top byte is 255 minus the alpha position, here 127, so a higher alpha position is
        // more transparent; >>> keeps the shifted byte positive.
        assertEquals(255 - 128, colour >>> 24);
        assertEquals(colour, service.cornerView.notchColor);
    }

    @Test
    public void styleLandscapeAndCornerSwitches() {
        NotchCenterService service = OverlayServiceTest.connect();
        SettingsActivity screen = open();
        // The notch image is looked up in the overlay's notch view, not in the settings screen.
        View notchImage = service.notchCenterView.findViewById(R.id.imgViewNotch);

        // The two style switches act as one choice: turning on 14 stores 2 and turns 13 off.
        screen.findViewById(R.id.cb_enable_notch_14).performClick();
        assertEquals(2, prefs().getInt("enable_notch_style", 0));
        assertEquals(R.drawable.switch_on, icon(screen, R.id.cb_enable_notch_14));
        assertEquals(R.drawable.switch_off, icon(screen, R.id.cb_enable_notch_13));
        assertEquals(2, service.cornerView.notchStyle);
        assertEquals(View.GONE, notchImage.getVisibility());

        // The image switch gives overlay style 3 and shows the image; clicking 13 afterwards
        // stores style 1 again.
        screen.findViewById(R.id.cb_enable_notch_image).performClick();
        assertEquals(3, service.cornerView.notchStyle);
        assertEquals(View.VISIBLE, notchImage.getVisibility());
        screen.findViewById(R.id.cb_enable_notch_13).performClick();
        assertEquals(1, prefs().getInt("enable_notch_style", 0));

        screen.findViewById(R.id.cb_enable_hide_notch_in_landscape).performClick();
        assertTrue(prefs().getBoolean("enable_hide_notch_view_in_landscape", false));
        assertEquals(R.drawable.switch_on, icon(screen, R.id.cb_enable_hide_notch_in_landscape));

        // ids and keys are in the same order, so index i pairs each switch with its preference.
        int[] ids = {R.id.cb_enable_corner_lt, R.id.cb_enable_corner_rt, R.id.cb_enable_corner_lb, R.id.cb_enable_corner_rb};
        String[] keys = {"enable_corner_lt", "enable_corner_rt", "enable_corner_lb", "enable_corner_rb"};
        for (int i = 0; i < 4; i++) {
            screen.findViewById(ids[i]).performClick();
            // Reading with a default of true means a missing key fails, so each click must
            // actually store false.
            assertFalse(keys[i], prefs().getBoolean(keys[i], true));
            assertEquals(R.drawable.switch_off, icon(screen, ids[i]));
        }
        // After all four clicks the overlay draws no corner.
        assertFalse(service.cornerView.cornerTopLeftEnabled || service.cornerView.cornerTopRightEnabled
                || service.cornerView.cornerBottomLeftEnabled || service.cornerView.cornerBottomRightEnabled);
    }

    @Test
    public void rowsOpenTheirScreensAndLinks() {
        SettingsActivity screen = open();
        screen.findViewById(R.id.ll_notch_view).performClick();
        assertEquals(NotchViewActivity.class.getName(), next(screen));
        screen.findViewById(R.id.ll_background_view).performClick();
        assertEquals(WallpaperViewActivity.class.getName(), next(screen));
        // Style 3 is stored first because the test expects the hide-app row to put the style back
        // to 1.
        prefs().putInt("enable_notch_style", 3);
        screen.findViewById(R.id.ll_change_hide_app_view).performClick();
        assertEquals(HideAppSettingsActivity.class.getName(), next(screen));
        assertEquals(1, prefs().getInt("enable_notch_style", 0));

        screen.findViewById(R.id.ll_email_feedback).performClick();
        // The mail and policy intents name no component, so they are read whole instead of through
        // next().
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + app().getString(R.string.acc_email_feedback)), mail.getData());

        screen.findViewById(R.id.ll_policy).performClick();
        assertEquals(Uri.parse(app().getString(R.string.link_policy)), shadowOf(screen).getNextStartedActivity().getData());

        screen.findViewById(R.id.ll_rate).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the URI is checked, so any store address before details?id= passes.
        assertTrue(store.getDataString().endsWith("details?id=" + app().getPackageName()));

        screen.findViewById(R.id.bt_back).performClick();
        // isFinishing turns true once the back button has called finish().
        assertTrue(screen.isFinishing());
    }
}
