/*
 * Shares a link card to QQ or QZone. Both public methods pass a platform name to share, which
 * fills one ShareSDK parameter set with the title, text, image and link, then asks that platform
 * to send it. The same url serves as both the title link and the site link.
 */
package com.quavator.huaningnews.util;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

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
        // The platform is looked up by name, so QQ.NAME or QZone.NAME picks the target; no result
        // listener is attached.
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.share(sp);
    }
}
