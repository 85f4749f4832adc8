/*
 * An audio button. Tapping its image plays the file at audioPath through the shared AudioManager
 * and, on success, has the shared AnimationManager run animRes on the image, with originImgRes as
 * its resting image. Playback state lives in the managers, not in the view, so attaching to a
 * window and setting the path both check whether this path is playing and restart the animation.
 * This lets a re-created or reused view show the right state.
 */
package com.zalbevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.AnimationManager;
import com.zalbevia.student.manager.AudioManager;

import org.apache.commons.lang.StringUtils;

public class SimpleAudioView extends FrameLayout {

    private String audioPath;
    private ImageView audioImageView;
    private Context context;
    private View rootView;
    private int originImgRes = R.drawable.img_questionaudio_n;
    private int animRes = R.drawable.anim_hwmix_question_audio;

    public SimpleAudioView(Context context) {
        this(context, null);
    }

    public SimpleAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleAudioView);
            // Attribute positions 0 and 1 give the resting image and the animation. Without
            // attributes, the fields keep their drawable defaults.
            originImgRes = a.getResourceId(0, R.drawable.img_questionaudio_n);
            animRes = a.getResourceId(1, R.drawable.anim_hwmix_question_audio);
            a.recycle();
        }
        initView();
    }

    private void initView() {
        // Inflating with this as the root adds the layout as a child of this FrameLayout. initView
        // therefore runs in the constructor, before any setter touches audioImageView.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_simpleaudio, this);
        audioImageView = (ImageView) rootView.findViewById(R.id.simpleAudio_img);
        audioImageView.setImageResource(originImgRes);
        audioImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    public boolean play() {
        // Returns false without animating when the file does not exist or the manager reports it
        // did not start. The animation starts only after a successful play.
        if (FileUtils.isFileExists(audioPath)) {
            boolean isPlaying = AudioManager.getInstance(context).play(audioPath);
            if (isPlaying) {
                AnimationManager.getInstance().startAnimation(audioImageView, originImgRes, animRes);
                return true;
            }
        }
        return false;
    }

    /**
     * 当重新attached到window时
     * 如果正在播放，恢复动画状态
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (StringUtils.isNotEmpty(audioPath) && AudioManager.getInstance(context).isPlaying(audioPath)) {
            AnimationManager.getInstance().startAnimation(audioImageView, originImgRes, animRes);
        }
    }

    public void stop() {
        // The manager is given no path, so this call is not tied to this view's audio.
        AudioManager.getInstance(context).stop();
    }

    public ImageView getAudioIV() {
        return audioImageView;
    }


    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        if (AudioManager.getInstance(context).isPlaying(audioPath)) {
            AnimationManager.getInstance().startAnimation(audioImageView, originImgRes, animRes);
        }
    }

    public int getOriginImgRes() {
        return originImgRes;
    }

    public void setOriginImgRes(int originImgRes) {
        this.originImgRes = originImgRes;
        audioImageView.setImageResource(originImgRes);
    }

    public int getAnimRes() {
        return animRes;
    }

    public void setAnimRes(int animRes) {
        // Unlike setOriginImgRes, nothing is redrawn here. The new animation is used the next time
        // play, a path check or attachment starts it.
        this.animRes = animRes;
    }
}
