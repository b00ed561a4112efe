// Stand-in for the DCloud (uni-app / 5+ runtime) SDK, not served by any registry:
// the runtime's launcher entry; here it is a plain Activity.
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
