/*
 * Opens a full-screen player for one media path, with the path and title passed as intent extras.
 * The static Start helpers build the intent. onCreate sets window flags, reads the extras and
 * binds the player, while onResume and onPause forward to the player. On destroy, every
 * GSYVideoManager player is released, and the back button finishes the activity.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities;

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
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.view.IJKVideoView;

public class VideoPlayActivity extends BaseActivity {

    private String url;

    private String title;
    public static final String PARAMS_URL = "params_url";
    public static final String PARAMS_TITLE = "params_title";

    /**
     * 打开视频播放页（默认标题）
     *
     * @param context
     * @param url
     */
    public static void Start(Context context, String url) {
        // When no title is given, a default is taken from a string resource.
        String title = Utils.getApp().getString(R.string.st_string_id97);
        VideoPlayActivity.Start(context, url, title);
    }

    /**
     * 打开视频播放页
     *
     * @param context
     * @param url
     * @param title
     */
    public static void Start(Context context, String url, String title) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(PARAMS_URL, url);
        intent.putExtra(PARAMS_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_video_play);
        // The volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // initData must run first because initView passes url and title to the player.
        initData();
        initView();
        // Posts an event naming this screen once its views are set up.
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("VideoPlayActivity"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // videoView stays null until initView runs, hence the checks here and in onPause.
        if(null!=videoView)
            videoView.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null!=videoView)
            videoView.onVideoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player GSYVideoManager manages, not just this screen's player.
        GSYVideoManager.releaseAllVideos();
    }

    private void initData() {
        url = getIntent().getStringExtra(PARAMS_URL);
        title = getIntent().getStringExtra(PARAMS_TITLE);
    }

    private IJKVideoView videoView;

    private void initView() {
        //noinspection all
        Debuger.enable();
        videoView = findViewById(R.id.jikVideoView);
        videoView.setMediaPath(url,title);
        videoView.startPlayAudio();

        // The fullscreen toggle is hidden because the window is already full screen.
        videoView.getFullscreenButton().setVisibility(View.GONE);

        videoView.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
