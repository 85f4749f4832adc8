/*
 * Compound view that wraps a SimpleAudioView, which does the playback for one audio path, with a
 * play/pause button and a total-duration label. setData must be called before playing: it stores
 * the path, hands it to the SimpleAudioView and fills the duration label. The button's selected
 * state tracks playback. It is set when playback starts, and cleared by stopAudio or by a
 * MediaStopEvent from the event bus. The view is subscribed to that bus only while attached to a
 * window.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.utils.CommonUtils;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class AudioView extends FrameLayout {
    private ImageView playPauseBtn;
    private SimpleAudioView simpleAudioView;
    private TextView totalTimeTextView;

    private String audioPath;
    private MediaManager mediaManager;
    private AnimManager animManager;
    private View rootView;
    private Context context;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mediaManager = MediaManager.GetInstance(context);
        animManager = AnimManager.GetInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.audioview, this);
        initView();

    }

    @Subscribe
    public void onMediaStop(EventConsts.MediaStopEvent mediaStopEvent) {
        if (StringUtils.isEmpty(this.audioPath))
            return;
        playPauseBtn.setSelected(false);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so a detached view receives no
        // events.
        EventManager.GetInstance().getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    private void initView() {
        simpleAudioView = (SimpleAudioView) rootView.findViewById(R.id.audioview_simpleAudioView);
        totalTimeTextView = (TextView) rootView.findViewById(R.id.audioview_totaltime);
        playPauseBtn = (ImageView) rootView.findViewById(R.id.audioview_play_btn);
        playPauseBtn.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The toggle follows MediaManager's playing state
                                                // for this path, not the button's selected state.
                                                if (mediaManager.isAudioPlaying(audioPath)) {
                                                    stopAudio();
                                                } else {
                                                    playAudio();
                                                }
                                            }
                                        }
        );
    }

    /**
     * Turns clicks on or off for both the play button and the inner audio image.
     */
    public void setTouchable(boolean isTouchable) {
        playPauseBtn.setClickable(isTouchable);
        simpleAudioView.getAudioIV().setClickable(isTouchable);
    }

    public void setData(String pathName) {
        this.audioPath = pathName;
        simpleAudioView.setAudioPath(pathName);
        // The label shows the duration MediaManager reports for the path, formatted by
        // CommonUtils.GetMinString.
        totalTimeTextView.setText(CommonUtils.GetMinString(MediaManager.getDuration(this.audioPath)));
    }


    public String getAudioPath() {
        return audioPath;
    }

    public void playAudio() {
        // The button shows the playing state only if SimpleAudioView reports that playback
        // started.
        if (simpleAudioView.playAudio()) {
            playPauseBtn.setSelected(true);
        }
    }

    public void stopAudio() {
        simpleAudioView.stopPlayAudio();
        playPauseBtn.setSelected(false);
    }

}
