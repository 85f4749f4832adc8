/*
 * Full-screen player for a recorded media file. Start puts the URL and title into the intent, and
 * onCreate reads them back before setting up the IJKVideoView. The lifecycle methods then pause,
 * resume and finally release the player.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.Utils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.student.view.IJKVideoView;

/**
 * 媒体记录回放的视频播放
 */
public class VideoPlayActivity extends BaseActivity {
    private String url;
    private String title;
    public static final String PARAMS_URL = "params_url";
    public static final String PARAMS_TITLE = "params_title";

    private IJKVideoView videoView;

    /**
     * Uses a default title string from resources when the caller gives none.
     */
    public static void Start(Context context,String url){
        Start(context,url, Utils.getApp().getString(R.string.te_string_id38));
    }

    public static void Start(Context context,String url, String title){
        Intent intent = new Intent(context,VideoPlayActivity.class);
        intent.putExtra(PARAMS_URL,url);
        intent.putExtra(PARAMS_TITLE,title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_record_video_play);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // initData must run first, because initView passes url and title to the player.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != videoView) {
            videoView.onVideoResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != videoView) {
            videoView.onVideoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all players held by GSYVideoManager when this screen is destroyed.
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        url = getIntent().getStringExtra(PARAMS_URL);
        title = getIntent().getStringExtra(PARAMS_TITLE);
    }

    /**
     * 初始化UI控件
     */
    private void initView() {
        Debuger.enable();
        videoView = findViewById(R.id.jikVideoView);
        videoView.setMediaPath(url,title);
        /**
         * 开始播放
         */
        videoView.startPlayAudio();
        /**
         * 不显示横屏播放按钮
         */
        videoView.getFullscreenButton().setVisibility(View.GONE);
        // The back button only finishes the activity; the player is then released in onDestroy.
        videoView.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
