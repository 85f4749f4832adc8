/*
 * Plays one audio file through the process-wide MediaManager and mirrors its state on an icon.
 * Taps go through invokeClick, which either stops or starts playback. A successful start, a
 * reattach or a path binding that finds the clip playing starts the AnimManager animation on the
 * icon. Playback state lives in MediaManager, not in this view, so every view bound to the same
 * path sees that clip as playing.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.AnimManager;

import org.apache.commons.lang.StringUtils;

/**
 * Shows an icon that plays the file at audioPath through the shared MediaManager when tapped and
 * swaps to an animation while it plays.
 */
public class SimpleAudioView extends FrameLayout {

    private View rootView;
    private ImageView audioIV;

    private String audioPath;

    /**
     * Defaults used when no XML attributes are given or some are missing; the two-argument
     * constructor overrides them from the attributes.
     */
    private int originImgRes = R.drawable.img_questionaudio_n;
    private int animRes = R.drawable.anim_hwmix_question_audio;
    /**
     * When false, taps never stop playback.
     */
    private boolean clickStop = false;
    private Context context;

    public SimpleAudioView(Context context) {
        // Passes null attributes, so this constructor keeps all defaults.
        this(context, null);
    }

    public SimpleAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleAudioView);
            originImgRes = typedArray.getResourceId(R.styleable.SimpleAudioView_sav_originImgRes, R.drawable.img_questionaudio_n);
            animRes = typedArray.getResourceId(R.styleable.SimpleAudioView_sav_animRes, R.drawable.anim_hwmix_question_audio);
            clickStop = typedArray.getBoolean(R.styleable.SimpleAudioView_sav_clickStop, false);
            // Recycled straight away, because the values are already copied into fields.
            typedArray.recycle();
        }
        initView();
    }

    private void initView() {
        // With this view as root, the layout is attached here and the root itself is returned, so
        // rootView is this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_simpleaudio, this);
        audioIV = (ImageView) rootView.findViewById(R.id.simpleAudio_img);
        audioIV.setImageResource(originImgRes);
        audioIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeClick();
            }
        });
    }

    /**
     * With clickStop set, a tap on the clip that is playing stops it; otherwise every tap starts
     * playback again.
     */
    public void invokeClick() {
        // isAudioPlaying is asked about this view's own path, so a tap while another clip plays
        // starts this one instead of stopping.
        if (clickStop && MediaManager.GetInstance(context).isAudioPlaying(audioPath)) {
            stopPlayAudio();
        } else {
            playAudio();
        }
    }

    /**
     * Returns false, with no animation started, when the file is missing or the player refuses to
     * start.
     */
    public boolean playAudio() {
        // No player call is made for a file that is not on disk.
        if (FileUtils.isFileExists(audioPath)) {
            if (MediaManager.GetInstance(context).startPlayAudio(audioPath)) {
                // The animation starts only after the player accepts the file, so a failed start
                // leaves the still icon.
                AnimManager.GetInstance().startAnim(audioIV, originImgRes, animRes);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached view, as in a recycled list, restarts the animation if its clip still plays.
        if (StringUtils.isNotEmpty(audioPath) && MediaManager.GetInstance(context).isAudioPlaying(audioPath)) {
            AnimManager.GetInstance().startAnim(audioIV, originImgRes, animRes);
        }
    }

    /**
     * Stops whatever the shared player is playing, which need not be this view's clip.
     */
    public void stopPlayAudio() {
        MediaManager.GetInstance(context).stopPlayAudio();
    }

    public ImageView getAudioIV() {
        return audioIV;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Binding a path that is already playing starts the animation at once.
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        if (MediaManager.GetInstance(context).isAudioPlaying(audioPath)) {
            AnimManager.GetInstance().startAnim(audioIV, originImgRes, animRes);
        }
    }

    public int getOriginImgRes() {
        return originImgRes;
    }

    public void setOriginImgRes(int originImgRes) {
        this.originImgRes = originImgRes;
        // Shown at once, and used as the still image by later animation starts.
        audioIV.setImageResource(originImgRes);
    }

    public int getAnimRes() {
        return animRes;
    }

    public void setAnimRes(int animRes) {
        // Takes effect on the next start; a running animation is left as it is.
        this.animRes = animRes;
    }
}
