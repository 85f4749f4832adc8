/*
 * Shows a play/pause button and the total duration for one audio file, handing playback to an
 * inner TESimpleAudioView. setData must run before playback so that audioPath, the inner view and
 * the duration label agree. While attached to a window the view is registered on the shared event
 * bus. A MediaStopEvent resets the button to unselected once a path has been set. The button's
 * selected state is the only play indicator the view keeps.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.student.utils.CommonUtils;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class AudioView extends FrameLayout {
    private View rootView;
    private TESimpleAudioView simpleAudioView;
    private TextView totalTimeTextView;
    private ImageView playPauseBtn;
    private String audioPath;
    private Context context;
    private AnimManager animManager;
    private MediaManager mediaManager;
    public AudioView(Context context) {
        this(context,null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        this.mediaManager = MediaManager.GetInstance(context);
        this.animManager =  AnimManager.GetInstance();
        rootView = LayoutInflater.from(context).inflate(R.layout.te_audioview, this);
        initView();
    }

    @Subscribe
    public void onMediaStop(EventConsts.MediaStopEvent event){
        // Any stop event clears the selection, whichever audio stopped; only views without data
        // ignore it.
        if (StringUtils.isEmpty(AudioView.this.audioPath))
            return;
        playPauseBtn.setSelected(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering in onDetachedFromWindow ties the subscription to
        // window attachment, so a detached view receives no stop events.
        EventManager.GetInstance().getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    private void initView() {
        simpleAudioView=rootView.findViewById(R.id.audioview_simpleAudioView);
        totalTimeTextView=rootView.findViewById(R.id.audioview_totaltime);
        playPauseBtn=rootView.findViewById(R.id.audioview_play_btn);
        playPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // The toggle follows MediaManager's playback state for this path, not the button's
                // selected flag.
                if (mediaManager.isAudioPlaying(audioPath)) {
                    stopAudio();
                } else {
                    playAudio();
                }
            }
        });
    }

    public void setTouchable(boolean isClickble){
        playPauseBtn.setClickable(isClickble);
        simpleAudioView.getAudioIV().setClickable(isClickble);
    }

    public void setData(String audioPath) {
        this.audioPath = audioPath;
        simpleAudioView.setAudioPath(audioPath);
        // The duration is read from the file path through MediaManager and formatted by
        // CommonUtils.GetMinString.
        totalTimeTextView.setText(CommonUtils.GetMinString(MediaManager.getDuration(this.audioPath)));
    }

    public String getAudioPath(){
        return audioPath;
    }

    public void playAudio(){
        // The button is selected only when the inner view reports that playback started; a failed
        // start leaves it unselected.
        if (simpleAudioView.playAudio()){
            playPauseBtn.setSelected(true);
        }
    }
    public void stopAudio(){
        simpleAudioView.stopPlayAudio();
        playPauseBtn.setSelected(false);
    }
}
