/*
 * Shows an image that plays the audio file at audioPath when tapped and animates while it plays.
 * Playback goes through the shared MediaManager, the animation through the shared AnimManager,
 * which gets both the resting image and the animation resource. When the view is attached or given
 * a path MediaManager reports as playing, the animation restarts so the icon matches playback.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.MediaManager;

import org.apache.commons.lang.StringUtils;

public class TESimpleAudioView extends FrameLayout {

    private View rootView;
    private ImageView audioIV;

    private String audioPath;

    private int originImgRes = R.drawable.img_questionaudio_n;
    private int animRes = R.drawable.te_anim_hwmix_question_audio;
    /**
     * When true, tapping a clip that is playing stops it; when false, every tap calls playAudio.
     */
    private boolean clickStop = false;
    private Context context;

    public TESimpleAudioView(Context context) {
        this(context, null);
    }

    public TESimpleAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TESimpleAudioView);
            originImgRes = typedArray.getResourceId(2, R.drawable.img_questionaudio_n);
            animRes = typedArray.getResourceId(0, R.drawable.te_anim_hwmix_question_audio);
            clickStop = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_simpleaudio, this);
        audioIV = (ImageView) rootView.findViewById(R.id.simpleAudio_img);
        audioIV.setImageResource(originImgRes);
        audioIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeClick();
            }
        });
    }

    public void invokeClick() {
        if (clickStop) {
            // The check uses this view's own path, so a tap while a different path is playing goes
            // to playAudio.
            if (MediaManager.GetInstance(context).isAudioPlaying(audioPath)) {
                stopPlayAudio();
            } else {
                playAudio();
            }
        } else {
            playAudio();
        }
    }

    /**
     * Returns true only when the file exists and MediaManager reports that playback started; only
     * then does the animation start, so a missing file leaves the image unchanged.
     */
    public boolean playAudio() {
        if (FileUtils.isFileExists(audioPath)) {
            if (MediaManager.GetInstance(context).startPlayAudio(audioPath)) {
                AnimManager.GetInstance().startAnim(audioIV, originImgRes, animRes);
                return true;
            }

        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The empty-path check skips the MediaManager lookup for a view that has no clip yet.
        if (StringUtils.isNotEmpty(audioPath) && MediaManager.GetInstance(context).isAudioPlaying(audioPath)) {
            AnimManager.GetInstance().startAnim(audioIV, originImgRes, animRes);
        }
    }

    public void stopPlayAudio() {
        // Stops whatever MediaManager is playing; no path is passed.
        MediaManager.GetInstance(context).stopPlayAudio();

    }

    public ImageView getAudioIV() {
        return audioIV;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        // Checking right after the path changes lets a rebound view resume its animation if that
        // clip is already playing.
        if (MediaManager.GetInstance(context).isAudioPlaying(audioPath)) {
            AnimManager.GetInstance().startAnim(audioIV, originImgRes, animRes);
        }
    }

    public int getOriginImgRes() {
        return originImgRes;
    }

    public void setOriginImgRes(int originImgRes) {
        this.originImgRes = originImgRes;
        // Applied at once so the resting image changes without waiting for playback.
        audioIV.setImageResource(originImgRes);
    }

    public int getAnimRes() {
        return animRes;
    }

    public void setAnimRes(int animRes) {
        // Only stored; it takes effect the next time the animation is started.
        this.animRes = animRes;
    }
}
