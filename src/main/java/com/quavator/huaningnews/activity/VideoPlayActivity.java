/*
 * Plays the video named by the "videoUrl" extra in a VideoView with standard media controls, and
 * shows an optional cover image over it until the player is prepared. When a cover path is given,
 * the prepared listener is the only place the cover gets hidden.
 */
package com.quavator.huaningnews.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.quavator.huaningnews.R;

//播放视频, 有封面图时封面显示到开始播放
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        String coverImgPath = getIntent().getStringExtra("coverImgPath");

        final ImageView coverIv = (ImageView) findViewById(R.id.cover_iv);
        // A null or empty cover path hides the cover at once, so nothing sits over the video while
        // it loads.
        if (coverImgPath != null && !coverImgPath.isEmpty()) {
            Glide.with(this).load(coverImgPath).into(coverIv);
        } else {
            coverIv.setVisibility(View.GONE);
        }

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // start() below plays as soon as the video is prepared
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                coverIv.setVisibility(View.GONE);
            }
        });
        videoView.setVideoPath(videoUrl);
        videoView.start();
    }
}
