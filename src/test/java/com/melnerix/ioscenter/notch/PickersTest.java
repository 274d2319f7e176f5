/*
 * Robolectric tests for the notch picker, the wallpaper picker and the hide-app screen, each built
 * with buildActivity().setup() and driven by clicks. The checks fall on the previews in the
 * screen's ImageViews, on the stored preferences and on the connected overlay service. Helpers
 * read the bitmap behind an ImageView, tap a RecyclerView item after forcing a layout, and load
 * notch bitmaps from PolicyLauncher's drawable list so that previews can be matched against them
 * by size.
 */
package com.melnerix.ioscenter.notch;

import static com.melnerix.ioscenter.notch.Android.app;
import static com.melnerix.ioscenter.notch.Android.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.melnerix.ioscenter.notch.controller.activity.HideAppSettingsActivity;
import com.melnerix.ioscenter.notch.controller.activity.NotchViewActivity;
import com.melnerix.ioscenter.notch.controller.activity.WallpaperViewActivity;
import com.melnerix.ioscenter.notch.controller.service.NotchCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.PolicyLauncher;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private static Bitmap shown(Activity screen, int id) {
        ImageView view = screen.findViewById(id);
        // Gives null when the ImageView has no drawable; any other drawable is cast to
        // BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void tapItem(Activity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.list_notch_view);
        // RecyclerView binds view holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        // The wide 2000 px box leaves room for the positions the tests tap, 1 and 2, to be laid
        // out.
        list.layout(0, 0, 2000, 300);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** The notch images differ in size, so a size tells which one is shown. */
    private static boolean sameSize(Bitmap a, Bitmap b) {
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
    }

    private static Bitmap notch(int index) {
        // The index runs over getNotchDrawableIds, the same list whose length the picker uses as
        // its item count.
        return ((BitmapDrawable) app().getDrawable(PolicyLauncher.getNotchDrawableIds()[index])).getBitmap();
    }

    @Test
    public void notchPickerPreviewsSavesAndRefreshesTheOverlay() {
        NotchCenterService service = OverlayServiceTest.connect();
        NotchViewActivity screen = Robolectric.buildActivity(NotchViewActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_notch_view);
        assertEquals(PolicyLauncher.getNotchDrawableIds().length, list.getAdapter().getItemCount());
        // With no saved choice, the preview shows notch 0 and no background.
        assertTrue(sameSize(notch(0), shown(screen, R.id.notch_image)));
        assertNull(shown(screen, R.id.background_image));

        // Tapping only changes the preview; notch_selected_index stays 0 until save is pressed.
        tapItem(screen, 2);
        assertTrue(sameSize(notch(2), shown(screen, R.id.notch_image)));
        assertEquals(0, prefs().getInt("notch_selected_index", 0));
        screen.findViewById(R.id.bt_save).performClick();
        assertEquals(2, prefs().getInt("notch_selected_index", 0));
        // Saving also pushes the new notch to the running service's bitmap.
        assertTrue(sameSize(notch(2), service.notchCenterView.notchBitmap));

        // The reopened screen must show both saved choices, including the wallpaper behind the
        // notch.
        prefs().putInt("wallpaper_selected_index", 1);
        NotchViewActivity reopened = Robolectric.buildActivity(NotchViewActivity.class).setup().get();
        assertTrue(sameSize(notch(2), shown(reopened, R.id.notch_image)));
        assertNotNull(shown(reopened, R.id.background_image));
    }

    @Test
    public void wallpaperPickerPreviewsAndSetsTheWallpaper() {
        // The wallpaper screen shows the saved notch over its preview, checked below.
        prefs().putInt("notch_selected_index", 3);
        ActivityController<WallpaperViewActivity> controller = Robolectric.buildActivity(WallpaperViewActivity.class).setup();
        WallpaperViewActivity screen = controller.get();
        // A denied prompt resumes the screen, which does not ask again until the user comes back.
        Object asked = shadowOf(screen).getLastRequestedPermission();
        // Pausing and resuming alone leaves the same last request, so the screen did not ask
        // again.
        controller.pause().resume();
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        // A full stop and restart counts as coming back, so a new request replaces the old one.
        controller.pause().stop().restart().start().resume();
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
        RecyclerView list = screen.findViewById(R.id.list_notch_view);
        assertEquals(PolicyLauncher.getWallpaperNames(app(), "wallpaper").size(), list.getAdapter().getItemCount());
        assertTrue(sameSize(notch(3), shown(screen, R.id.notch_image)));

        tapItem(screen, 1);
        Bitmap preview = shown(screen, R.id.background_image);
        Bitmap second = PolicyLauncher.loadWallpaperBitmap(app(), 1);
        assertEquals(second.getPixel(5, 5), preview.getPixel(5, 5));
        // Wallpapers 0 and 1 must differ at (5, 5), so the pixel check above tells which one is
        // previewed.
        assertTrue(second.getPixel(5, 5) != PolicyLauncher.loadWallpaperBitmap(app(), 0).getPixel(5, 5));

        screen.findViewById(R.id.bt_save).performClick();
        assertEquals(1, prefs().getInt("wallpaper_selected_index", 0));
        // Save stores the index, shows a "Success" toast and sets the system wallpaper.
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(second.getPixel(5, 5), wallpaper.getPixel(5, 5));
    }

    @Test
    public void hideAppScreenMarksAppsTheOverlayHidesIn() {
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers com.example.game as a launcher activity so the screen lists it as an installed
        // app.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(game, launcher);
        NotchCenterService service = OverlayServiceTest.connect();
        HideAppSettingsActivity screen = Robolectric.buildActivity(HideAppSettingsActivity.class).setup().get();
        LinearLayout apps = screen.findViewById(R.id.ll_app_list);
        // Each app in the list has a Switch tagged with its package name.
        Switch gameSwitch = apps.findViewWithTag("com.example.game");
        // The overlay never hides in this app, so it is not listed.
        assertNull(apps.findViewWithTag(app().getPackageName()));
        gameSwitch.performClick();
        // The switch writes the same per-app key that the service reads.
        assertTrue(prefs().getBoolean("com.example.gameapp_hide", false));

        // Hiding by app is still off: the overlay stays.
        OverlayServiceTest.event(service, "com.example.browser");
        OverlayServiceTest.event(service, "com.example.game");
        // The per-app flag alone does nothing while enable_hide_app is still off.
        assertEquals(View.VISIBLE, service.notchView.getVisibility());

        ((Switch) screen.findViewById(R.id.sw_enable_hide_app)).performClick();
        // The master switch on the screen writes enable_hide_app; after it, the same switch of
        // apps hides the overlay.
        assertTrue(prefs().getBoolean("enable_hide_app", false));
        OverlayServiceTest.event(service, "com.example.browser");
        OverlayServiceTest.event(service, "com.example.game");
        assertEquals(View.GONE, service.notchView.getVisibility());
    }
}
