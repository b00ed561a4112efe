// Stand-in for the DCloud (uni-app / 5+ runtime) SDK, not served by any registry:
// the runtime's Application base class; here it is a plain Application.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
