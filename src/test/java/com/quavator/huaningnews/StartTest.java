/*
 * Checks the app's start through Phone. Each test gets a fresh phone and the shared backend,
 * launches the app, runs the main looper until the expected script, dialog, preference or started
 * intent appears, and then inspects it. backendData changes what the backend serves for one test
 * by copying data.json with one edit into a temporary folder and pointing backend.dir at it.
 * tearDown clears that property again.
 */
package com.quavator.huaningnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavator.huaningnews.activity.MyPandoraEntryActivity;
import com.quavator.huaningnews.activity.WebviewActivity;

import io.dcloud.WebAppActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 to 5: app start, launcher, main screen, adverts, version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        // The app's Application is already created before this runs, so
        // appStartSetsUpQueuePushConsentAndImageCache needs no launch at all.
        phone = new Phone();
    }

    @After
    public void tearDown() {
        // The backend reads backend.dir on every request, so clearing it sends later tests
        // straight back to the unedited data.
        System.clearProperty("backend.dir");
    }

    /** Serves stubs/backend/data.json with one edit, as the backend's content would change. */
    private void backendData(String from, String to) throws Exception {
        Path dir = Files.createTempDirectory("backend");
        String data = new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), "UTF-8");
        // Fails here if the data file no longer holds the text, rather than letting a test pass on
        // data that never changed.
        assertTrue(data.contains(from));
        Files.write(dir.resolve("data.json"), data.replace(from, to).getBytes("UTF-8"));
        System.setProperty("backend.dir", dir.toString());
    }

    private SharedPreferences info() {
        // Mode 0 is MODE_PRIVATE; "info" is the store where the app keeps advertInfo.
        return phone.app.getSharedPreferences("info", 0);
    }

    @Test
    public void appStartSetsUpQueuePushConsentAndImageCache() {
        assertNotNull(MyApp.getQueue());
        assertTrue(PushManager.getInstance().isPushTurnedOn(phone.app));
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("imagCache", ImageLoader.getInstance().getDiskCache().getDirectory().getName());
        assertTrue(ShadowLog.getLogsForTag("MobSDK").stream().anyMatch(l -> l.msg.equals("init")));
    }

    @Test
    public void launcherForwardsItsIntentAndFinishes() throws Exception {
        MyPandoraEntry entry = (MyPandoraEntry) phone.launch(new Intent(phone.app, MyPandoraEntry.class).putExtra("pushData", "{\"id\":7}"));
        Intent main = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(MyPandoraEntryActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("{\"id\":7}", main.getStringExtra("pushData"));
        // Finishing is awaited on the looper because the launcher may call finish from posted work
        // after starting the main screen.
        phone.run(1000, entry::isFinishing);
        assertTrue(entry.isFinishing());

        // With is_stream_app the launcher starts WebAppActivity instead of the main screen.
        phone.launch(new Intent(phone.app, MyPandoraEntry.class).putExtra("is_stream_app", true));
        assertEquals(WebAppActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenGivesThePageCitizenCloudsAndPush() throws Exception {
        phone.start("{\"id\":1}");
        assertTrue(phone.run(15000, () -> phone.pageGot("AndroidCitizencloud") && phone.pageGot("appPush")));
        // The pushData text is passed through as the first argument and followed by 1.
        assertTrue(phone.page.contains("appPush({\"id\":1},1)"));
        String clouds = phone.page.stream().filter(js -> js.startsWith("AndroidCitizencloud(")).findFirst().get();
        // Cuts off the call name and its closing bracket, so "AndroidCitizencloud({...})" leaves
        // just the JSON object.
        JSONObject list = new JSONObject(clouds.substring("AndroidCitizencloud(".length(), clouds.length() - 1));
        String logo = list.getJSONArray("data").getJSONObject(0).getJSONArray("cloudList").getJSONObject(0).getString("logoUrl");
        // logoUrl must name a local file, which shows the app replaced the served logo URL with a
        // downloaded copy.
        assertTrue(logo, new File(logo).isFile());
        // The unedited data names versionCode 1, and with it no update dialog is expected, unlike
        // in newerVersionIsOffered.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second launch while the main screen lives; the plain text arrives as a quoted string
        // argument, not as JSON.
        phone.launch(new Intent(phone.app, MyPandoraEntry.class).putExtra("pushData", "新闻更新"));
        phone.run(3000, () -> phone.page.contains("appPush(\"新闻更新\",1)"));
        assertTrue(phone.page.contains("appPush(\"新闻更新\",1)"));
    }

    @Test
    public void advertIsStoredThenShownCountedDownAndOpened() throws Exception {
        phone.start(null);
        // The first start only downloads and stores the advert; the test then expects its image to
        // be a local file.
        assertTrue(phone.run(10000, () -> info().getString("advertInfo", null) != null));
        JSONObject advert = new JSONObject(info().getString("advertInfo", null)).getJSONArray("data").getJSONObject(0);
        assertTrue(new File(advert.getString("image")).isFile());

        // The second start finds the stored advert and is expected to show it in a dialog.
        phone.start(null);
        assertTrue(phone.run(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView counter = dialog.findViewById(R.id.click_tv);
        phone.run(1500, () -> counter.getText().length() > 0);
        // After the first one-second tick the counter shows one less than residenceTime, so a
        // residenceTime of 3 shows "2".
        assertEquals(String.valueOf(advert.getInt("residenceTime") - 1), counter.getText().toString());
        dialog.findViewById(R.id.advert_iv).performClick();
        Intent web = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(advert.getString("action"), web.getStringExtra("url"));
        assertFalse(dialog.isShowing());

        phone.start(null);
        // Compared by reference to the earlier dialog, so the wait ends only when this third start
        // shows a new one.
        assertTrue(phone.run(5000, () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
        // Tapping the counter is expected to close the advert without opening anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.click_tv).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyAdvertAnswerRemovesTheStoredAdvert() throws Exception {
        // Seeds a stored advert first, so the test can see the app remove it.
        info().edit().putString("advertInfo", "{\"data\":[]}").commit();
        // After the edit no advert in the data has adsenseId 1, so the backend answers with an
        // empty data list.
        backendData("\"adsenseId\": \"1\"", "\"adsenseId\": \"2\"");
        phone.start(null);
        assertTrue(phone.run(10000, () -> !info().contains("advertInfo")));
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        // Raising the data's only versionCode from 1 to 2 is what makes the app offer an update.
        backendData("\"versionCode\": 1", "\"versionCode\": 2");
        phone.start(null);
        assertTrue(phone.run(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the ACTION_VIEW intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/files/app-release.apk"));
    }
}
