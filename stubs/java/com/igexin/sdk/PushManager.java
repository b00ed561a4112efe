// Stand-in for the Getui push SDK (not served by any registry): keeps and logs the push state.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private boolean pushOn = false;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        pushOn = true;
        Log.i(TAG, "initialize");
    }

    public void turnOnPush(Context context) {
        pushOn = true;
        Log.i(TAG, "turnOnPush");
    }

    public void turnOffPush(Context context) {
        pushOn = false;
        Log.i(TAG, "turnOffPush");
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }
}
