// Stand-in for ShareSDK (not served by any registry): a sign-in / share platform. Sign-in and
// share are outside services, so requests are only logged and the listener is answered with
// onCancel on the main thread; nobody is signed in and nothing is posted.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE = 9;

    private static final String TAG = "ShareSDK";

    private PlatformActionListener listener;

    public abstract String getName();

    public void removeAccount(boolean removeCookie) {
        // Only logs here, while ShareSDK's removeAccount clears the stored sign-in.
        Log.i(TAG, getName() + " removeAccount");
    }

    public void SSOSetting(boolean disable) {
        Log.i(TAG, getName() + " SSOSetting " + disable);
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void showUser(String account) {
        Log.i(TAG, getName() + " showUser " + account);
        // ShareSDK fetches the user's profile and reports it through onComplete or onError; this
        // stub always reports onCancel.
        answerCancel(ACTION_USER_INFOR);
    }

    public void share(ShareParams sp) {
        Log.i(TAG, getName() + " share title=" + sp.title + " text=" + sp.text + " image=" + sp.imageUrl
                + " url=" + sp.titleUrl);
        answerCancel(SHARE);
    }

    private void answerCancel(final int action) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onCancel(Platform.this, action);
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String titleUrl;
        private String siteUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
