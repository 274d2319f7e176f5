/*
 * Gives the tests one place to set the state the app checks: the overlay flag that
 * Settings.canDrawOverlays returns, the accessibility list that PermissionUtils.isServiceRunning
 * parses, and the main looper's clock.
 */
package com.melnerix.ioscenter.notch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import unnamed.AppPrefs;

/** What the tests set on Android's side: the two permissions, time passing, the app's prefs. */
final class Android {
    private Android() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AppPrefs prefs() {
        return new AppPrefs(app());
    }

    static void grant(boolean overlay, boolean accessibility) {
        ShadowSettings.setCanDrawOverlays(overlay);
        // Passing true stores this app's service as the only flattened entry, which the colon
        // split then matches; false stores null, which is read as not enabled.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibility ? new ComponentName(app(), NotchCenterService.class).flattenToString() : null);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
