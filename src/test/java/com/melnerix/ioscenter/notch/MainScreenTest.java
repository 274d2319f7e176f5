/*
 * Drives ICenterActivity under Robolectric and checks that its switches write the notch and corner
 * preferences, reach the running NotchCenterService, and open the right dialogs and system
 * settings. State is set through the Android helper. Each dialog is found as the latest one
 * Robolectric recorded, and started activities are read in order from the screen's shadow.
 */
package com.melnerix.ioscenter.notch;

import static com.melnerix.ioscenter.notch.Android.app;
import static com.melnerix.ioscenter.notch.Android.grant;
import static com.melnerix.ioscenter.notch.Android.idle;
import static com.melnerix.ioscenter.notch.Android.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.melnerix.ioscenter.notch.controller.activity.ICenterActivity;
import com.melnerix.ioscenter.notch.controller.activity.SettingsActivity;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static int icon(ICenterActivity screen, int id) {
        // Returns the resource id the ImageView's drawable was created from, so a switch's on or
        // off icon can be compared with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling with zero time runs the work the click posted to the main looper before the test
        // checks its effects.
        idle(0);
    }

    @Test
    public void notchAndCornerRowsAskBeforeSwitchingOff() {
        // The connected service is kept so the test can see its cornerView flags follow the
        // switches.
        NotchCenterService service = OverlayServiceTest.connect();
        ICenterActivity screen = Robolectric.buildActivity(ICenterActivity.class).setup().get();
        assertEquals(R.drawable.switch_on, icon(screen, R.id.cb_enable_notch_center));

        screen.findViewById(R.id.ll_enable_notch_center).performClick();
        // Cancelling leaves both the preference and the icon as they were.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("enable_notch_view", true));
        assertEquals(R.drawable.switch_on, icon(screen, R.id.cb_enable_notch_center));

        screen.findViewById(R.id.ll_enable_notch_center).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("enable_notch_view", true));
        assertEquals(R.drawable.switch_off, icon(screen, R.id.cb_enable_notch_center));
        // Confirming writes false, swaps the icon and reaches the service's view without a
        // restart.
        assertFalse(service.cornerView.notchViewEnabled);

        // Switching on needs no confirmation.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.ll_enable_notch_center).performClick();
        // The latest dialog is the same object before and after the click, which proves that no
        // dialog was shown.
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs().getBoolean("enable_notch_view", false));
        assertTrue(service.cornerView.notchViewEnabled);

        screen.findViewById(R.id.ll_enable_corner_center).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("enable_corner_view", true));
        assertEquals(R.drawable.switch_off, icon(screen, R.id.cb_enable_corner_center));
        assertFalse(service.cornerView.cornerViewEnabled);
        // Switching the corner row back on also skips the dialog and turns the service's flag on
        // again.
        screen.findViewById(R.id.ll_enable_corner_center).performClick();
        assertTrue(service.cornerView.cornerViewEnabled);
    }

    @Test
    public void serviceSwitchOpensAccessibilitySettings() {
        // The overlay is granted in both passes, so only the accessibility state changes the icon
        // and the dialog message.
        for (boolean enabled : new boolean[]{false, true}) {
            grant(true, enabled);
            ICenterActivity screen = Robolectric.buildActivity(ICenterActivity.class).setup().get();
            assertEquals(enabled ? R.drawable.switch_on : R.drawable.switch_off, icon(screen, R.id.bt_enable_service));
            screen.findViewById(R.id.bt_enable_service).performClick();
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            String message = ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            assertEquals(enabled ? "Click Allows to disable the application" : "Click Allows to enable the application", message);
            // In both cases, the positive button opens accessibility settings.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void settingsButtonOpensSettingsWithoutAnAd() {
        ICenterActivity screen = Robolectric.buildActivity(ICenterActivity.class).setup().get();
        screen.findViewById(R.id.bt_setting).performClick();
        // No idle runs before the intent is read, so the settings screen must start on the click
        // itself, with no ad step in between.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void resultsOpenTheirDialogsAndTheChannelExists() {
        grant(false, false);
        ICenterActivity screen = Robolectric.buildActivity(ICenterActivity.class).setup().get();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // The notification channel exists after setup alone.
        assertNotNull(notifications.getNotificationChannel(app().getString(R.string.default_notification_channel_id)));

        // Request code 8 with no permissions granted opens one dialog; code 15 then opens a second
        // one.
        screen.onActivityResult(8, 0, null);
        androidx.appcompat.app.AlertDialog service = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        service.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        screen.onActivityResult(15, 0, null);
        androidx.appcompat.app.AlertDialog overlay = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // overlay != service proves that code 15 made its own dialog rather than reusing the
        // first.
        assertTrue(overlay != service && overlay.isShowing());
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button of the overlay dialog opens the system screen for the overlay
        // permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).getNextStartedActivity().getAction());

        // With the overlay already allowed, result 15 shows nothing.
        grant(true, false);
        // The latest dialog staying the same and an empty started-activity queue together show
        // that nothing happened.
        screen.onActivityResult(15, 0, null);
        assertEquals(overlay, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
