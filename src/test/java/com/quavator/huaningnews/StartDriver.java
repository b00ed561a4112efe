/*
 * Runs the app once through Phone rather than testing it. The done check always answers false, so
 * the looper runs for the whole time, taken from the seconds property and 15 seconds when it is
 * absent.
 */
package com.quavator.huaningnews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test): `mvn -B test -Dtest=StartDriver [-DpushData='{"newsId":"1"}']` launches
 * the app from its launcher icon under Robolectric with the backend replacement running, lets the
 * main screen come up and its requests answer, then prints what the page was given and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's log to standard output, so the app's log lines print while it runs.
        ShadowLog.stream = System.out;
        Phone phone = new Phone();
        phone.start(System.getProperty("pushData"));
        // The returned flag is ignored, since with a done check that is always false it can only
        // be false.
        phone.run(Long.getLong("seconds", 15) * 1000, () -> false);
        System.out.println("== the page was given:");
        phone.page.forEach(js -> System.out.println("  " + js));
    }
}
