package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which can't be had here. It keeps the calls the screens make
 * and sends nothing anywhere.
 */
public class MobclickAgent {

    public static void onError(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
