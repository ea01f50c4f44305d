// Stand-in for Facebook Audience Network's NativeAd: an ad service is not rebuilt here. A load
// answers its listener at once: loaded while the device has a connected network, else an error.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NativeAd implements Ad {
    public enum MediaCacheFlag { ALL }

    private final Context context;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError(1000, "Network Error"));
        }
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }
}
