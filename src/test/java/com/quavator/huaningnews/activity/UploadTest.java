/*
 * Checks the picker screen's upload path. open launches PictureSelectActivity with a type, a
 * selectType and a limit of 9 while the main screen exists. pick takes the picker it requested,
 * and choose returns media to it as the picker would. The screen uploads to the shared backend and
 * hands the URLs to the page, which the tests wait for through handed. The later tests cover
 * compression, refusal, retry and cancel.
 */
package com.quavator.huaningnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.quavator.huaningnews.Phone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 22 to 25: picked images, video and audio uploaded and handed over, and the failures. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * An existing, non-empty file that the backend also serves, so its upload is accepted.
     */
    private static final String IMAGE = new File("stubs/backend/files/advert1.png").getAbsolutePath();
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // The main screen has to exist first: open drains its started requests, and the page calls
        // go to its WebView.
        phone.start(null);
    }

    /** Opens the screen as jump2 does; the picker it opens is returned. */
    private ShadowActivity.IntentForResult pick(Activity screen) throws Exception {
        // getNextStartedActivityForResult removes the request, so each picker opened can be taken
        // only once.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker;
    }

    private Activity open(int type, int selectType) throws Exception {
        // a new tap: the selector ignores a second open within 800 ms as a double tap
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        while (shadowOf(MyPandoraEntryActivity.context).getNextStartedActivityForResult() != null) {
            // only what this screen starts is looked at
        }
        return phone.launch(new Intent(phone.app, PictureSelectActivity.class)
                .putExtra("number", 9).putExtra("type", type).putExtra("selectType", selectType));
    }

    private void choose(Activity screen, ShadowActivity.IntentForResult picker, LocalMedia media) {
        // Delivers RESULT_OK with the chosen list to the screen's onActivityResult, as the picker
        // would on return.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    /** The user takes a moment to choose, so the picker may open again afterwards. */
    private void chooseSlowly(Activity screen, LocalMedia media) throws Exception {
        ShadowActivity.IntentForResult picker = pick(screen);
        // Waits past the selector's 800 ms double-tap window, so a picker the screen reopens after
        // a failure is not ignored.
        Thread.sleep(800);
        choose(screen, picker, media);
    }

    private static LocalMedia media(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        // The same file is set as both path and real path, so either one the screen reads points
        // to it.
        media.setRealPath(path);
        return media;
    }

    private String handed(String call) throws Exception {
        // Up to 20 seconds, enough for an upload and, in the video tests, for compression first.
        assertTrue(phone.run(20000, () -> phone.pageGot(call)));
        return phone.page.stream().filter(s -> s.startsWith(call + "(")).findFirst().get();
    }

    @Test
    public void imagesAreUploadedAndHandedToThePageByType() throws Exception {
        Activity screen = open(0, 1);
        choose(screen, pick(screen), media(IMAGE));
        String js = handed("getImgs");
        // The last argument equals the selectType, 1 for images here, 2 for video and 3 for audio
        // in the tests below.
        assertTrue(js, js.matches("getImgs\\(\\{\"status\":true,\"data\":\\[\"http:.*uploads.*advert1\\.png\"\\]\\},1\\)"));
        // The progress message counts uploaded files, so one image ends at "1/1".
        assertEquals("上传中...1/1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(screen.isFinishing());

        // Type 1 hands the same kind of result to WZImgBoxs instead of getImgs.
        screen = open(1, 1);
        choose(screen, pick(screen), media(IMAGE));
        assertTrue(handed("WZImgBoxs").endsWith(",1)"));
    }

    @Test
    public void singleImageTypesReturnItsPath() throws Exception {
        // Type 3 is expected to hide the picker's bottom controls; its picker is taken only to
        // check it was opened.
        Activity screen = open(3, 1);
        assertTrue(PictureSelectionConfig.getInstance().hideBottomControls);
        ShadowActivity.IntentForResult picker = pick(screen);
        screen = open(2, 1);
        assertFalse(PictureSelectionConfig.getInstance().hideBottomControls);
        choose(screen, pick(screen), media(IMAGE));
        Activity single = screen;
        // Type 2 calls no page script; it finishes with result code 200 and the uploaded URL in
        // imgPath.
        assertTrue(phone.run(10000, single::isFinishing));
        assertEquals(200, shadowOf(single).getResultCode());
        assertTrue(shadowOf(single).getResultIntent().getStringExtra("imgPath").contains("/files/uploads/"));
    }

    /** A media file made by ffmpeg from one of its test sources. */
    private static String generated(String source, String suffix) throws Exception {
        File file = File.createTempFile("media", suffix);
        // -y lets ffmpeg overwrite the empty file createTempFile already made; lavfi reads the
        // generated source instead of an input file.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source,
                "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        // Fails the test at once when ffmpeg is missing or exits with an error.
        assertEquals(0, ffmpeg.waitFor());
        new File("/storage/emulated/0").mkdirs(); // the phone's shared storage, where the app compresses to
        return file.getPath();
    }

    @Test
    public void videoIsCompressedUploadedAndHanded() throws Exception {
        Activity screen = open(0, 2);
        choose(screen, pick(screen), media(generated("testsrc=duration=1:size=160x120:rate=10", ".mp4")));
        String js = handed("getImgs");
        // Video results use a "success" key, where image results use "status".
        assertTrue(js, js.matches("getImgs\\(\\{\"success\":true,\"data\":\\[\"http:.*uploads.*result\\.mp4\"\\]\\},2\\)"));
    }

    @Test
    public void cancelledCompressionReopensThePicker() throws Exception {
        Activity screen = open(0, 2);
        // A 60-second clip keeps compression running long enough for the dialog to be cancelled
        // mid-way.
        chooseSlowly(screen, media(generated("testsrc=duration=60:size=160x120:rate=10", ".mp4")));
        assertTrue(phone.run(2000, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ShadowDialog.getLatestDialog().cancel();
        // peek leaves the request queued, so pick can then take it and check it is the picker.
        assertTrue(phone.run(5000, () -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        pick(screen);
    }

    @Test
    public void audioIsUploadedAndHanded() throws Exception {
        // A media item with no path: the screen is expected to close without uploading.
        Activity pathless = open(0, 3);
        choose(pathless, pick(pathless), new LocalMedia());
        assertTrue(phone.run(2000, pathless::isFinishing));
        // Runs a little longer, so a failure dialog that arrived late would still be seen.
        phone.run(500, () -> false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Activity screen = open(0, 3);
        ShadowActivity.IntentForResult picker = pick(screen);
        // Audio uses its own request code, unlike the image and video pickers.
        assertEquals(PictureSelectActivity.audioRequestCode, picker.requestCode);
        choose(screen, picker, media(generated("sine=duration=1", ".wav")));
        String js = handed("getImgs");
        assertTrue(js, js.matches("getImgs\\(\\{\"success\":true,\"data\":\\[\"http:.*uploads.*\\.wav\"\\]\\},3\\)"));
    }

    @Test
    public void imageRefusedByTheBackendFailsTheWholeUpload() throws Exception {
        // createTempFile leaves the file empty, and the backend answers success false for an empty
        // file.
        String empty = File.createTempFile("empty", ".png").getPath(); // the backend refuses an empty file
        Activity screen = open(0, 1);
        shadowOf(screen).receiveResult(pick(screen).intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media(empty), media(IMAGE)))));
        assertTrue(phone.run(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "上传失败,请重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // The screen stays open for a retry, and no getImgs call reaches the page.
        assertFalse(phone.run(3000, screen::isFinishing));
        assertFalse(phone.pageGot("getImgs"));
    }

    @Test
    public void failedUploadOffersRetryAndCancelledPickCloses() throws Exception {
        Activity screen = open(0, 1);
        // A path with no file behind it makes the upload fail; choosing slowly lets the retry
        // reopen the picker.
        chooseSlowly(screen, media("/nowhere/missing.png"));
        assertTrue(phone.run(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "上传失败,请重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // The positive button is expected to retry by opening the picker again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult again = pick(screen);

        // Cancelling that picker is expected to close the screen.
        shadowOf(screen).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
