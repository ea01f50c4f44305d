/*
 * Robolectric tests drive AdService through start-up, retry, destroy and stale checks by setting
 * the shadowed active network and advancing the main looper's clock, then reading AdService.getAd
 * and the log. The network helper sets the state that both ad loads and
 * NetworkUtils.shouldSkipMediaCache read, so a test must call it before starting the service.
 */
package com.dalrozo.what.va;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.dalrozo.what.util.NetworkUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void network(int type) {
        // A negative type leaves no active network, so getActiveNetworkInfo returns null; any
        // other type gives a connected network of that type.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void startCachesThreeAds() {
        Robolectric.setupService(AdService.class);
        // Thirty seconds lets the start-up loads finish: three ads must come back, then a fourth
        // call finds none.
        idleMainLooper(30, SECONDS);
        for (int i = 0; i < 3; i++) assertNotNull(AdService.getAd());
        assertNull(AdService.getAd());
    }

    @Test
    public void failedLoadIsRetried() {
        network(-1);
        Robolectric.setupService(AdService.class);
        idleMainLooper(30, SECONDS);
        assertNull(AdService.getAd());
        network(ConnectivityManager.TYPE_MOBILE);
        // Loads failed while offline, so an ad here shows a retry ran within fifteen seconds of
        // the network returning.
        idleMainLooper(15, SECONDS);
        assertNotNull(AdService.getAd());
    }

    @Test
    public void destroyStopsChecksAndRetries() {
        network(-1);
        Robolectric.buildService(AdService.class).create().destroy();
        // Clearing first means only log lines written after destroy are counted.
        ShadowLog.clear();
        idleMainLooper(2, MINUTES);
        assertTrue(ShadowLog.getLogsForTag("sunshine").isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "com.dalrozo")
    public void checkDropsAllStaleAdsAndRefills() {
        Robolectric.setupService(AdService.class);
        // After 26 minutes, a check must have logged zero ads left and a refill must have supplied
        // a new one.
        idleMainLooper(26, MINUTES);
        assertTrue(ShadowLog.getLogsForTag("sunshine").stream().anyMatch(l -> l.msg.equals("check: adsize=0")));
        assertNotNull(AdService.getAd());
    }

    @Test
    public void mediaIsCachedOnWifiOnly() {
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkUtils.shouldSkipMediaCache(context));
        network(ConnectivityManager.TYPE_WIFI);
        assertFalse(NetworkUtils.shouldSkipMediaCache(context));
        // With no network at all, media caching is skipped, as on mobile.
        network(-1);
        assertTrue(NetworkUtils.shouldSkipMediaCache(context));
    }
}
