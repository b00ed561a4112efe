/*
 * Checks the statistics that Helper and the main screen post. Each test starts the main screen,
 * drives Helper or onActivityResult directly, and runs the looper until the backend holds the
 * expected records. NewsBackend.records holds every decrypted record posted so far, and records
 * narrows them to one news_id. Because the backend is shared across tests, each test uses its own
 * news ids.
 */
package com.quavator.huaningnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavator.huaningnews.activity.MyPandoraEntryActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.NewsBackend;

/** Jobs 6 and 7: reading and VR statistics posted to the page's submit_url. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * The submit URL the page hands over; the backend accepts records on its /statistics/submit
     * path.
     */
    private static final String SUBMIT = "http://news-api.example:9001/statistics/submit";
    private Phone phone;
    private MyPandoraEntryActivity main;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        main = phone.start(null);
    }

    private List<JSONObject> records(String newsId) {
        return NewsBackend.records().stream().map(r -> {
            try {
                return new JSONObject(r);
            } catch (Exception e) {
                // Wrapped because the lambda passed to map cannot throw the checked JSONException.
                throw new RuntimeException(e);
            }
        }).filter(r -> newsId.equals(r.optString("news_id"))).collect(Collectors.toList());
    }

    @Test
    public void readingTimeLessPausesIsPostedWithDeviceData() throws Exception {
        Helper helper = new Helper();
        helper.startParam("{\"news_id\":\"r1\",\"submit_url\":\"" + SUBMIT + "\"}");
        // 300 ms read, then 400 ms paused. The record's duration must leave out the pause, so it
        // should be at least 300 and under 700, which allows 300 ms of slack for scheduling.
        Thread.sleep(300);
        main.onPause();
        Thread.sleep(400);
        main.onResume();
        helper.endParam("r1");
        assertTrue(phone.run(10000, () -> records("r1").size() == 1));
        JSONObject record = records("r1").get(0);
        long duration = record.getLong("duration");
        assertTrue("duration " + duration, duration >= 300 && duration < 400 + 300);
        // This is the ANDROID_ID that Phone wrote into the secure settings.
        assertEquals("a1b2c3d4e5f60718", record.getString("u_cookie"));
        // Expects a language tag with a region, such as "en-US".
        assertTrue(record.getString("lang").contains("-"));
    }

    @Test
    public void endOfAnotherNewsPostsNothing() throws Exception {
        Helper helper = new Helper();
        helper.startParam("{\"news_id\":\"r2\",\"submit_url\":\"" + SUBMIT + "\"}");
        // The test expects that after an end for another id, the later end for r2 posts nothing
        // either.
        helper.endParam("r3");
        helper.endParam("r2");
        // Runs the full two seconds, so a post that arrived late would still be counted.
        phone.run(2000, () -> false);
        assertTrue(records("r2").isEmpty());
    }

    @Test
    public void vrResultIsPostedOncePerNewsId() throws Exception {
        Intent result = new Intent().putExtra("data", "{\"news_id\":\"v1\",\"submit_url\":\"" + SUBMIT + "\"}");
        main.onActivityResult(200, 150, result);
        // The same result is delivered twice; the test expects only one record for the news id.
        main.onActivityResult(200, 150, result);
        assertTrue(phone.run(10000, () -> records("v1").size() == 1));
        // Waits a further second, so a late duplicate post would arrive before the count is
        // checked again.
        phone.run(1000, () -> false);
        assertEquals(1, records("v1").size());
    }
}
