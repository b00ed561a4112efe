/*
 * Opens each secondary screen through Phone.launch with the extras it is given. It then checks the
 * views, the started intents and the shared picker settings the screen derived from those extras.
 * Every screen is built fully through resume before anything is read.
 */
package com.quavator.huaningnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavator.huaningnews.R;

import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.quavator.huaningnews.Phone;
import com.quavator.huaningnews.robot.RobotActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The screens Helper and the main screen start show what they were given. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    private Activity open(Class<? extends Activity> screen, Intent extras) throws Exception {
        // setClass keeps the extras and makes the intent explicit, as Phone.launch needs.
        return phone.launch(extras.setClass(phone.app, screen));
    }

    @Test
    public void webviewShowsTitleInColourLoadsUrlAndStepsBack() throws Exception {
        Activity web = open(WebviewActivity.class, new Intent().putExtra("url", "http://v.example/1")
                .putExtra("color", "#FF0000").putExtra("title", "志愿"));
        TextView title = web.findViewById(R.id.title_tv);
        assertEquals("志愿", title.getText().toString());
        // "#FF0000" is parsed to Color.RED and becomes the title's background colour.
        assertEquals(Color.RED, ((ColorDrawable) title.getBackground()).getColor());
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.web_view));
        assertEquals("http://v.example/1", page.getLastLoadedUrl());
        // While the WebView can go back, back steps the page back and keeps the screen open; once
        // it cannot, back finishes the screen.
        page.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        page.setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void videoPlaysWithCoverUntilPlaybackStarts() throws Exception {
        Activity player = open(VideoPlayActivity.class, new Intent().putExtra("videoUrl", "http://media-host.example:9001/v.mp4")
                .putExtra("coverImgPath", "http://media-host.example:9001/files/advert1.png"));
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals("http://media-host.example:9001/v.mp4", shadowOf(video).getVideoPath());
        View cover = player.findViewById(R.id.cover_iv);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Robolectric plays no media, so the prepared listener the screen set is called by hand to
        // stand for playback starting.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, cover.getVisibility());

        // Without coverImgPath the cover is hidden from the start.
        Activity plain = open(VideoPlayActivity.class, new Intent().putExtra("videoUrl", "http://media-host.example:9001/v.mp4"));
        assertEquals(View.GONE, plain.findViewById(R.id.cover_iv).getVisibility());
    }

    @Test
    public void editorHoldsItsDataAndTitledScreensOpen() throws Exception {
        Activity editor = open(EditorActivity.class, new Intent().putExtra("data", "正文"));
        assertEquals("正文", ((EditText) editor.findViewById(R.id.editor_et)).getText().toString());
        assertEquals("FM", open(RadioBroadcastActivity.class, new Intent()).getTitle().toString());
        assertEquals("Robot", open(RobotActivity.class, new Intent()).getTitle().toString());
    }

    @Test
    public void shotOpensTheCameraForAtMostRecordVideoTime() throws Exception {
        // The screen opens the camera as soon as it is created, so the request is already queued
        // when it is read.
        Activity shot = open(ShotActivity.class, new Intent().putExtra("recordVideoTime", 15).putExtra("type", 0).putExtra("number", 1));
        ShadowActivity.IntentForResult camera = shadowOf(shot).getNextStartedActivityForResult();
        assertEquals(PictureSelectorCameraEmptyActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(PictureSelectActivity.picRequestCode, camera.requestCode);
        // PictureSelectionConfig is a shared instance, so it shows the settings from the last
        // picker or camera opened.
        assertEquals(15, PictureSelectionConfig.getInstance().recordVideoSecond);
    }
}
