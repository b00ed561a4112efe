// Stand-in for the DCloud (uni-app / 5+ runtime) SDK, not served by any registry:
// page lookup; the stand-in app has one page, the app itself.
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IApp;

public class SDK {

    /** Returns the app's first (only) page. */
    public static IApp obatinFirstPage(IApp app) {
        return app;
    }
}
