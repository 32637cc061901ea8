package com.jalribex.limicampus.activity;

import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalribex.limicampus.R;

/**
 * Plays the video at the String extra "path" (a URL or a local file).
 */
public class VideoActivity extends BaseActivity {

    VideoView videoView;

    @Override
    protected int getContentView() {
        return R.layout.activity_video;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

        videoView = (VideoView) findViewById(R.id.video);
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    @Override
    protected void exitActivity() {
        videoView.stopPlayback();
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }
}
