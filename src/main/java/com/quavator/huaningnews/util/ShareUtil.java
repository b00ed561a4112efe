package com.quavator.huaningnews.util;

import android.app.Activity;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

/**
 * Shares a link to QQ or QZone through ShareSDK.
 */
public class ShareUtil {

    //分享到QQ
    public static void qqShare(Activity activity, String title, String desc, String imgUrl, String url) {
        share(QQ.NAME, title, desc, imgUrl, url);
    }

    //分享到QQ空间
    public static void qzoneShare(Activity activity, String title, String desc, String imgUrl, String url) {
        share(QZone.NAME, title, desc, imgUrl, url);
    }

    private static void share(String platformName, String title, String desc, String imgUrl, String url) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(desc);
        sp.setImageUrl(imgUrl);
        sp.setSiteUrl(url);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e("hyy", "onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e("hyy", "onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("hyy", "onCancel");
            }
        });
        platform.share(sp);
    }
}
