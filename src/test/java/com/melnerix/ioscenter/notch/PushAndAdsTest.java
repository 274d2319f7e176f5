/*
 * Tests for the messaging service, the background worker it starts and the ad pacing settings.
 * deliver() builds the intent Google Play services would send and hands it to a new
 * MyFirebaseMessagingService through handleIntent, after which logs, posted notifications or
 * WorkManager jobs are checked. For ads, AdsConfigStore holds values under string keys such as ad
 * unit IDs and time limits, and AdsHelper decides from them and stored times whether an ad may
 * load or show. The app's AppOpenAdManager applies both when it loads an ad or shows one over an
 * activity.
 */
package com.melnerix.ioscenter.notch;

import static com.melnerix.ioscenter.notch.Android.app;
import static com.melnerix.ioscenter.notch.Android.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melnerix.ioscenter.notch.controller.activity.ICenterActivity;
import com.melnerix.ioscenter.notch.controller.activity.StartAppActivity;
import com.melnerix.ioscenter.notch.controller.app.AppInstance;
import com.melnerix.ioscenter.notch.controller.service.MyFirebaseMessagingService;
import com.melnerix.ioscenter.notch.controller.utils.MyWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import unnamed.AdsConfigStore;
import unnamed.AdsHelper;

@RunWith(RobolectricTestRunner.class)
public class PushAndAdsTest {
    /**
     * One hour in milliseconds, used to test the four-hour limit on a held ad.
     */
    private static final long HOUR = 3600000L;

    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    // Google Play services delivers tokens and messages to the service as intents.
    private static void deliver(String action, String... extras) {
        Intent intent = new Intent(action);
        // Extras come as key, value pairs; an odd count would throw when extras[i + 1] is read.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // A new service instance handles each delivery, so no state carries over between messages.
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(intent);
    }

    private static void receive(String... extras) {
        deliver("com.google.android.c2dm.intent.RECEIVE", extras);
    }

    @Test
    public void newTokenIsLoggedAndHandedOn() {
        // A new token arrives under the extra "token" and must be logged in full.
        deliver("com.google.firebase.messaging.NEW_TOKEN", "token", "token-42");
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: token-42")));
    }

    @Test
    public void notificationBodyIsPostedAndOpensTheMainScreen() {
        // A notification payload with a title but no body posts nothing.
        receive("from", "sender", "gcm.n.e", "1", "gcm.notification.title", "No body");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        receive("from", "sender", "gcm.n.e", "1", "gcm.notification.body", "Two wallpapers added");
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The posted notification uses the channel from the app's resources and carries the body
        // as its text.
        assertEquals(app().getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Two wallpapers added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens ICenterActivity.
        assertEquals(ICenterActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dataPayloadRunsTheWorker() throws Exception {
        // Android starts the manifest's providers; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider.class, app().getPackageName() + ".androidx-startup");
        // A payload with only data keys enqueues MyWorker; WorkManager tags each job with its
        // worker's class name, which is what the lookup below uses.
        receive("from", "sender", "sync", "1");
        WorkManager workManager = WorkManager.getInstance(app());
        List<WorkInfo> work = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
        // Polls up to 500 times at 10 ms each, about 5 s, idling the main looper and sleeping
        // while the worker runs off the main thread.
        for (int i = 0; i < 500 && !work.get(0).getState().isFinished(); i++) {
            idle(10);
            Thread.sleep(10);
            work = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        // The worker finishes without posting a notification.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void remoteConfigDefaultsReachTheStoreAndTheAppOpenAds() {
        Robolectric.buildActivity(StartAppActivity.class).setup();
        // Runs the tasks the start screen posted, so the default values are in the store before it
        // is read.
        idle(0);
        AdsConfigStore store = AdsConfigStore.getInstance(app());
        assertEquals("ca-app-pub-3940256099942544/9257395921", store.getString("ADS_OPEN_X_NOTCH", ""));
        assertEquals("ca-app-pub-3940256099942544/1033173712", store.getString("ADS_INTERS_X_NOTCH", ""));
        assertEquals(30, store.getInt("ADS_TIME_LOAD", 0));
        assertEquals(60, store.getInt("ADS_TIME_GAP_ADMOB", 0));
        assertEquals(60, store.getInt("ADS_TIME_GAP_IS", 0));
        // Ads count as enabled while the app-open unit ID is not empty; clearing it below turns
        // them off.
        assertTrue(AdsHelper.isAdsEnabled(app()));

        AppInstance.AppOpenAdManager manager = ((AppInstance) app()).adManager;
        manager.loadAd(app());
        // loadAd takes its unit ID from the store.
        assertEquals(store.getString("ADS_OPEN_X_NOTCH", ""), manager.adUnitId);
        store.setString("ADS_OPEN_X_NOTCH", "");
        assertFalse(AdsHelper.isAdsEnabled(app()));
    }

    @Test
    public void loadsAndShowsAreKeptApart() {
        AdsConfigStore store = AdsConfigStore.getInstance(app());
        store.setInt("ADS_TIME_LOAD", 30);
        assertTrue(AdsHelper.canLoadAd(app()));
        AdsHelper.markAdLoadRequested(app());
        // Once a load is marked, another is refused while ADS_TIME_LOAD is 30; a value of 0
        // removes the wait.
        assertFalse(AdsHelper.canLoadAd(app()));
        store.setInt("ADS_TIME_LOAD", 0);
        assertTrue(AdsHelper.canLoadAd(app()));

        store.setInt("ADS_TIME_GAP_ADMOB", 60);
        assertTrue(AdsHelper.canShowAd(app()));
        AdsHelper.saveTime(app(), "last_time_show_ads_admob");
        // saveTime stores the time of a show under the key, and canShowAd refuses while the
        // ADS_TIME_GAP_ADMOB gap has not passed.
        assertFalse(AdsHelper.canShowAd(app()));
    }

    @Test
    public void appOpenManagerLoadsOnceHoldsFourHoursAndReleasesAtOnce() {
        // With a load gap of 30, a real load request blocks the next one, which is how the checks
        // below tell whether a request was made.
        AdsConfigStore.getInstance(app()).setInt("ADS_TIME_LOAD", 30);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInstance.AppOpenAdManager manager = ((AppInstance) app()).adManager;

        // A load under way: no second request.
        manager.isLoadingAd = true;
        manager.loadAd(activity);
        // While a load is under way, loadAd marks no request, so canLoadAd is still true.
        assertTrue(AdsHelper.canLoadAd(app()));
        manager.isLoadingAd = false;

        // Nothing ready: the caller goes on at once and a load is requested for next time.
        boolean[] released = {false};
        manager.showAdIfAvailable(activity, () -> released[0] = true);
        // With no ad held, the caller is released at once and a load request is marked.
        assertTrue(released[0]);
        assertFalse(AdsHelper.canLoadAd(app()));
        assertFalse(manager.isLoadingAd);

        OverlayServiceTest.FakeAppOpenAd ad = new OverlayServiceTest.FakeAppOpenAd();
        manager.appOpenAd = ad;
        // Four hours less one minute still counts as fresh; four hours and one minute does not.
        manager.loadTime = System.currentTimeMillis() - 4 * HOUR + 60000;
        assertTrue(manager.isAdAvailable());
        manager.loadTime = System.currentTimeMillis() - 4 * HOUR - 60000;
        assertFalse(manager.isAdAvailable());

        // Held and fresh, but an app-open ad showed within the gap: it waits, the caller goes on.
        manager.loadTime = System.currentTimeMillis();
        AdsConfigStore.getInstance(app()).setInt("ADS_TIME_GAP_ADMOB", 60);
        AdsHelper.saveTime(app(), "last_time_show_ads_admob");
        released[0] = false;
        manager.showAdIfAvailable(activity, () -> released[0] = true);
        // The ad is not shown, yet the caller still goes on and the ad stays held for a later
        // show.
        assertFalse(ad.shown);
        assertTrue(released[0]);
        assertNotNull(manager.appOpenAd);
    }
}
