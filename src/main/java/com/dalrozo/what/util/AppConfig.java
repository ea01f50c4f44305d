package com.dalrozo.what.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppConfig {
    /** The app's saved wait time, 0 where none is saved. */
    public static int getWaitTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("wait_time", 0);
    }
}
