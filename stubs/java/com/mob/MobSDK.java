// Stand-in for the MobSDK (not served by any registry): keeps whether the privacy consent
// was granted and logs the consent and init calls.
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {
    private static final String TAG = "MobSDK";
    private static boolean policyGranted = false;

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        Log.i(TAG, "submitPolicyGrantResult " + granted);
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public static void init(Context context) {
        if (policyGranted) {
            Log.i(TAG, "init");
        } else {
            Log.w(TAG, "init before privacy consent");
        }
    }
}
