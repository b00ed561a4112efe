// Stand-in for the DCloud (uni-app / 5+ runtime) SDK, not served by any registry:
// the web-app screen. It shows one WebView (JavaScript on) and, once the subclass's
// onCreate has run, calls onAppStart(IApp) once with an IApp for that WebView.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;

public class PandoraEntryActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        final IApp app = new IApp() {
            @Override
            public WebView obtainWebview() {
                return webView;
            }
        };
        // 子类的 onCreate 执行完后再通知应用启动
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onAppStart(app);
            }
        });
    }

    /** Called once when the web app is ready; a no-op here. */
    public void onAppStart(IApp app) {
    }
}
