/*
 * Walks StartAppActivity and StartAppPermissionActivity under Robolectric through first use, the
 * terms dialog, later launches and the two permission steps. Time moves only through Android.idle:
 * 1500 ms brings the terms view or the loading dialog, and 5000 ms more ends the loading wait.
 * nextScreen takes the next intent from the shadow's queue, so each call consumes one, and null
 * means nothing started.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnerix.ioscenter.notch.controller.activity.ICenterActivity;
import com.melnerix.ioscenter.notch.controller.activity.LayoutPolicy;
import com.melnerix.ioscenter.notch.controller.activity.StartAppActivity;
import com.melnerix.ioscenter.notch.controller.activity.StartAppPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdsConfigStore;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private StartAppActivity launch() {
        return Robolectric.buildActivity(StartAppActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Class<?> nextScreen(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Resolves the class by name so tests can compare classes; returns null when no activity
        // was started.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void firstUseShowsWelcomeThenTheTermsView() throws Exception {
        StartAppActivity splash = launch();
        assertEquals(app().getString(R.string.welcome), text(splash, R.id.tv_welcome));
        assertNotNull(splash.findViewById(R.id.tv_welcome).getAnimation());
        idle(1500);
        FrameLayout frame = splash.findViewById(R.id.frame_layout);
        // After 1500 ms the frame holds the policy view as its first child, titled with the terms
        // text.
        assertTrue(frame.getChildAt(0) instanceof LayoutPolicy);
        assertEquals(app().getString(R.string.terms_service), text(splash, R.id.txt_title));
        assertEquals(app().getString(R.string.terms_service_text), text(splash, R.id.txt_body));
        assertNull(nextScreen(splash));
    }

    @Test
    public void termsMustBeAcceptedBeforeStartRoutesOn() throws Exception {
        StartAppActivity splash = launch();
        idle(1500);
        // Pressing Start before accepting opens the terms dialog instead of routing on.
        splash.findViewById(R.id.txt_start_message).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertNull(nextScreen(splash));

        TextView accept = terms.findViewById(R.id.txt_accept);
        CheckBox box = terms.findViewById(R.id.cb_accept);
        // Accept stays unclickable until the box is checked; checking tints it with the accent
        // color, and unchecking turns it black again.
        assertFalse(accept.isClickable());
        box.setChecked(true);
        assertEquals(app().getColor(R.color.colorAccent), accept.getCurrentTextColor());
        box.setChecked(false);
        assertEquals(app().getColor(R.color.colorBlack), accept.getCurrentTextColor());
        assertFalse(accept.isClickable());

        terms.findViewById(R.id.txt_decline).performClick();
        assertFalse(terms.isShowing());
        // Declining closes the dialog and leaves first_use_app unset at -1, so the terms are asked
        // for again.
        assertEquals(-1, prefs().getInt("first_use_app", -1));

        splash.findViewById(R.id.txt_start_message).performClick();
        box.setChecked(true);
        accept.performClick();
        assertFalse(terms.isShowing());
        // Accepting stores first_use_app = 1, the value PolicyLauncher.isPolicyAccepted checks,
        // and the view switches to its finish text.
        assertEquals(1, prefs().getInt("first_use_app", -1));
        assertEquals(app().getString(R.string.almost_done), text(splash, R.id.txt_title));
        assertEquals(app().getString(R.string.finish_default), text(splash, R.id.txt_body));

        // Start now calls back: the view goes, the ad wait runs, then routing.
        splash.findViewById(R.id.txt_start_message).performClick();
        // The frame is empty right after the click, which shows the removal is not delayed.
        assertEquals(0, ((FrameLayout) splash.findViewById(R.id.frame_layout)).getChildCount());
        idle(6000);
        // grant is not called in this test, so after the 6000 ms wait routing picks the permission
        // screen.
        assertEquals(StartAppPermissionActivity.class, nextScreen(splash));
    }

    @Test
    public void policyLinkOpensThePrivacyPolicy() {
        StartAppActivity splash = launch();
        idle(1500);
        splash.findViewById(R.id.txt_policy).performClick();
        // The link is read from the application's shadow, and its data must equal the
        // privacy_policy string parsed as a URI.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(app().getString(R.string.privacy_policy)), browser.getData());
    }

    @Test
    public void laterLaunchWithAdsWaitsForTheLoadingDialogAndTheAppOpenAd() throws Exception {
        // A stored 1 skips the terms, and both permissions are granted so that routing can reach
        // the main screen.
        prefs().putInt("first_use_app", 1);
        grant(true, true);
        StartAppActivity splash = launch();
        idle(1500);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // At 1500 ms the loading dialog is up and nothing has started yet.
        assertNull(nextScreen(splash));

        idle(5000);
        assertFalse(loading.isShowing());
        assertEquals(ICenterActivity.class, nextScreen(splash));
        // After 5000 ms more, the dialog is closed, the main screen has started and the splash is
        // finishing.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchesRouteByThePermissions() throws Exception {
        // Each pair is overlay, then accessibility; only both true leads to ICenterActivity, and
        // every other pair leads to StartAppPermissionActivity.
        boolean[][] states = {{false, false}, {true, false}, {false, true}, {true, true}};
        for (boolean[] state : states) {
            prefs().putInt("first_use_app", 1);
            grant(state[0], state[1]);
            StartAppActivity splash = launch();
            // 6500 ms covers the 1500 ms welcome plus the 5000 ms loading wait, so routing has
            // happened in every case.
            idle(6500);
            Class<?> expected = state[0] && state[1] ? ICenterActivity.class : StartAppPermissionActivity.class;
            assertEquals(expected, nextScreen(splash));
        }
    }

    @Test
    public void withoutAdsStartRoutesAtOnce() throws Exception {
        grant(true, true);
        StartAppActivity splash = launch();
        idle(1500);
        // Clearing the app-open unit makes AdsHelper.isAdsEnabled false before Start is pressed.
        AdsConfigStore.getInstance(app()).setString("ADS_OPEN_X_NOTCH", "");
        splash.findViewById(R.id.txt_start_message).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.cb_accept)).setChecked(true);
        terms.findViewById(R.id.txt_accept).performClick();
        splash.findViewById(R.id.txt_start_message).performClick();
        // Without ads, the second Start routes on the click with no idle, and the latest dialog is
        // still the terms one, so no loading dialog appeared.
        assertEquals(ICenterActivity.class, nextScreen(splash));
        assertEquals(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void permissionStepsGoOverlayFirstThenAccessibility() throws Exception {
        grant(false, false);
        StartAppPermissionActivity steps = Robolectric.buildActivity(StartAppPermissionActivity.class).setup().get();
        View overlayButton = steps.findViewById(R.id.bt_appear_on_top);
        View accessibilityButton = steps.findViewById(R.id.bt_accessibility);
        assertTrue(overlayButton.isEnabled());
        assertFalse(accessibilityButton.isEnabled());
        assertEquals(View.VISIBLE, steps.findViewById(R.id.tv_detail_appear_on_top).getVisibility());
        assertEquals(View.GONE, steps.findViewById(R.id.tv_detail_accessibility).getVisibility());
        // The pending overlay step shows its detail text and a taller button than the locked
        // accessibility step.
        assertTrue(overlayButton.getLayoutParams().height > accessibilityButton.getLayoutParams().height);

        steps.findViewById(R.id.txt_start_app).performClick();
        // Pressing Start with permissions missing shows this toast.
        assertEquals("Please grant all permission to start", ShadowToast.getTextOfLatestToast());

        overlayButton.performClick();
        Intent overlaySettings = shadowOf(steps).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        // The settings intent names this package in a package: URI, so the system opens this app's
        // entry.
        assertEquals("package:" + app().getPackageName(), overlaySettings.getDataString());
        // The user grants it: the waiting thread reopens this screen.
        ShadowSettings.setCanDrawOverlays(true);
        Intent reopened = null;
        // The reopening comes from another thread, so the test polls the queue every 20 ms for up
        // to 500 tries, about 10 seconds, instead of idling the looper.
        for (int i = 0; i < 500 && reopened == null; i++) {
            Thread.sleep(20);
            reopened = shadowOf(steps).getNextStartedActivity();
        }
        assertEquals(StartAppPermissionActivity.class.getName(), reopened.getComponent().getClassName());

        steps = Robolectric.buildActivity(StartAppPermissionActivity.class).setup().get();
        // A fresh screen with the overlay allowed locks the first step and enables the
        // accessibility one.
        assertFalse(steps.findViewById(R.id.bt_appear_on_top).isEnabled());
        assertTrue(steps.findViewById(R.id.bt_accessibility).isEnabled());
        steps.findViewById(R.id.bt_accessibility).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(steps).getNextStartedActivity().getAction());
        steps.findViewById(R.id.txt_start_app).performClick();
        assertEquals("Please grant all permission to start", ShadowToast.getTextOfLatestToast());
        // The accessibility settings intent was already taken from the queue, so null means Start
        // still started nothing.
        assertNull(nextScreen(steps));

        grant(true, true);
        steps = Robolectric.buildActivity(StartAppPermissionActivity.class).setup().get();
        steps.findViewById(R.id.txt_start_app).performClick();
        assertEquals(ICenterActivity.class, nextScreen(steps));
    }
}
