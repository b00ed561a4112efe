/*
 * Returns the status bar height in pixels from the platform's "status_bar_height" dimension, or 0
 * when getIdentifier finds no such resource and returns 0.
 */
package com.quavator.huaningnews.util;

import android.app.Activity;

/**
 * Height of the status bar area (used as top padding of the full screen advert).
 */
public class NotchScreenUtil {

    public static int inScreenHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return activity.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }
}
