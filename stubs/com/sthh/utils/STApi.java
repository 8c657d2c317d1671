package com.sthh.utils;

import android.app.Activity;

/**
 * Stand-in for an outside SDK's lifecycle hooks: each call does nothing.
 */
public final class STApi {

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
