// Stand-in for ShareSDK (not served by any registry): hands out one Platform per name.
package cn.sharesdk.framework;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

public class ShareSDK {
    private static final String TAG = "ShareSDK";
    private static final Map<String, Platform> platforms = new HashMap<>();

    /** Returns the platform for the name (same instance each time), or null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (Twitter.NAME.equals(name)) {
                p = new Twitter();
            } else if (Facebook.NAME.equals(name)) {
                p = new Facebook();
            } else if (QQ.NAME.equals(name)) {
                p = new QQ();
            } else if (QZone.NAME.equals(name)) {
                p = new QZone();
            } else {
                Log.w(TAG, "unknown platform " + name);
                return null;
            }
            platforms.put(name, p);
        }
        return p;
    }

    public static void setActivity(Activity activity) {
        Log.i(TAG, "setActivity " + activity);
    }
}
