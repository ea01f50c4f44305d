/*
 * Keeps a shared static cache of loaded native ads filled in the background. onCreate starts three
 * staggered loads and schedules a repeating cache check on mHandler. Each successful load appends
 * a timestamped entry, and each failure schedules one replacement load after 30 s. check drops
 * entries older than cacheTime, asks for one more load when fewer than two remain, and re-posts
 * itself. Callers take ads through the static getAd, which removes them from the front of the
 * list.
 */
package com.dalrozo.what.va;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dalrozo.what.util.AppConfig;
import com.dalrozo.what.util.NetworkUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ljh.dfbpu.R;

import java.util.ArrayList;
import java.util.List;

public class AdService extends Service implements AdListener {
    private static final String TAG = "sunshine";


    /**
     * Created with no looper argument, so it binds to the thread that builds the service; the
     * cache checks and the staggered load requests all run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_CACHE:
                    check();
                    break;
            }
        }
    };


    /**
     * 1,500,000 ms, i.e. 25 minutes; older entries are dropped by check and skipped by getAd.
     */
    static int cacheTime = 1500 * 1000;
    private String facebookAdId;

    /** A loaded ad together with the time it was loaded. */
    public static class CachedAd {
        public long timestamp;
        public Ad ad;
        public boolean used = false;
    }

    private static List<CachedAd> mAds = new ArrayList<>();
    private static int waitTime;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        waitTime = AppConfig.getWaitTime(this);

        facebookAdId = getString(R.string.facebook_ad_id);

        newAdAndLoad(3);
        // The first check runs one minute after creation.
        mHandler.sendEmptyMessageDelayed(CHECK_CACHE, 1000 * 60);
    }



    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Drops expired ads, refills the cache when it runs low and reschedules itself.
    private void check() {
        if (!mAds.isEmpty()) {
            // Walks backwards so that removing index i does not shift entries not yet visited.
            for (int i = mAds.size() - 1; i >= 0; i--) {
                if (System.currentTimeMillis() - mAds.get(i).timestamp > cacheTime) {
                    mAds.remove(i);
                }
            }
        }


        int size = mAds.size();
        Log.e(TAG, "check: adsize=" + size);
        if (size < 2) {

            newAdAndLoad(1);

            Log.e(TAG, "getNext ");
        }


        // size is counted before any refill arrives, so an empty cache is checked again after 10 s
        // and any other state after 60 s.
        mHandler.sendEmptyMessageDelayed(CHECK_CACHE, size == 0 ? 10000L : 60000L);
    }

    /**
     * Takes entries oldest first and discards each one older than cacheTime, returning the first
     * fresh one, or null once the list runs empty.
     */
    public static CachedAd getAd() {
        CachedAd ca = null;
        while (true) {
            try {
                if (mAds.isEmpty()) {
                    return null;
                }
                Log.d(TAG, "getAd: size=" + mAds.size());
                ca = mAds.get(0);
                mAds.remove(0);
                if (System.currentTimeMillis() - ca.timestamp > cacheTime) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ca;
        }
    }

    public void newAdAndLoad(int count) {
        for (int j = 0; j < count; j++) {
            // Requests are staggered 15 s apart. For example, count = 3 starts loads at 0, 15 and 30
            // s.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NativeAd nativeAd = new NativeAd(AdService.this, facebookAdId);
                    nativeAd.setAdListener(AdService.this);
                    if (NetworkUtils.shouldSkipMediaCache(AdService.this)) {
                        nativeAd.loadAd();
                    } else {
                        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                    }
                }
            }, j * 1000 * 15);
        }
    }

    @Override
    public void onError(final Ad ad, final AdError adError) {


        // One failed request leads to exactly one new load, started 30 s later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                newAdAndLoad(1);
                Log.e(TAG, "onError: " + adError.getErrorCode() + ",mess=" + adError.getErrorMessage());

            }
        }, 30000L);

    }

    @Override
    public void onAdLoaded(Ad ad) {

        Log.e(TAG, "onAdLoaded: ");

        CachedAd cachedAd = new CachedAd();
        // Expiry is measured from the moment the ad finished loading, not from when it was
        // requested.
        cachedAd.timestamp = System.currentTimeMillis();
        cachedAd.ad = ad;
        mAds.add(cachedAd);

    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    final int CHECK_CACHE = 1;
    public static boolean isFirst = true;
}
