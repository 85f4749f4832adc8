/*
 * Plays a single video in a VideoView with the platform media controls and keeps the screen on.
 * The share row depends on a sticky VideoNeedShare event: its handler removes the event and keeps
 * its listener. onCreate shows the row only when the intent asks for sharing and that listener has
 * arrived. Playback is paused in onPause and stopped in onDestroy.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.listener.VideoShareListener;
import com.zalbevia.teacher.manager.EventManager;

import org.greenrobot.eventbus.Subscribe;

/**
 * Plays one video (a url or a local file) in portrait under the app header. Started with
 * showShare, it also offers the WeChat share buttons of the VideoNeedShare event the caller posted
 * sticky just before.
 */
public class VerticalVideoActivity extends HwBaseActivity {
    public static final String INTENT_VIDEO_PATH = "INTENT_VIDEO_PATH";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_SHOW_SHARE = "INTENT_SHOW_SHARE";

    private VideoView videoView;
    private VideoShareListener shareListener;

    public static void Start(Context context, String videoPath, String title) {
        Start(context, videoPath, title, false);
    }

    public static void Start(Context context, String videoPath, String title, boolean showShare) {
        Intent intent = new Intent(context, VerticalVideoActivity.class);
        intent.putExtra(INTENT_VIDEO_PATH, videoPath);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_SHOW_SHARE, showShare);
        context.startActivity(intent);
    }

    /**
     * Delivered while BaseActivity registers this screen with the bus.
     */
    @Subscribe(sticky = true)
    public void onVideoNeedShare(EventConsts.VideoNeedShare event) {
        // Removing the sticky event keeps a later video screen from receiving the same listener.
        EventManager.GetInstance().getEventBus().removeStickyEvent(event);
        shareListener = event.Listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_vertical_video);
        addBackBtn();
        setTitle(getIntent().getStringExtra(INTENT_TITLE));

        View shareContainer = findViewById(R.id.share_container);
        // Both conditions must hold: without the event, shareListener is null and the row stays
        // hidden even with showShare set.
        if (getIntent().getBooleanExtra(INTENT_SHOW_SHARE, false) && shareListener != null) {
            shareContainer.setVisibility(View.VISIBLE);
            // onClick gets true from the friend button and false from the timeline button.
            findViewById(R.id.share_wx_friend_tv).setOnClickListener(v -> shareListener.onClick(true));
            findViewById(R.id.share_wx_timeline_tv).setOnClickListener(v -> shareListener.onClick(false));
        } else {
            shareContainer.setVisibility(View.GONE);
        }

        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(INTENT_VIDEO_PATH));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing here restarts playback on return; the media controller is there to resume it.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base class tears the screen down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
