// Stand-in for the DCloud (uni-app / 5+ runtime) SDK, not served by any registry:
// a running web app; in the stand-in it has a single page, its WebView.
package io.dcloud.common.DHInterface;

import android.webkit.WebView;

public interface IApp {
    WebView obtainWebview();
}
