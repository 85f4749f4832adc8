/*
 * A tappable audio row showing a TESimpleAudioView and the clip's length in seconds. The
 * constructor only inflates the layout and looks up the views. init must be called with a path
 * before taps or playAudio do anything useful. init passes the path to the audio view, makes the
 * whole container forward taps to it, and fills in the length text.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.MediaManager;

import org.apache.commons.lang.StringUtils;

/**
 * 显示audio 和 秒的View
 */
public class LengthAudioView extends FrameLayout {

    Context context;
    View rootView;

    View audioViewContainer;
    TESimpleAudioView simpleAudioView;
    TextView audioLengthTV;

    String audioPath;

    public LengthAudioView(Context context) {
        this(context, null);
    }

    public LengthAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_length_audio, this);
        audioViewContainer = findViewById(R.id.vla_audioContainer);
        simpleAudioView = rootView.findViewById(R.id.vla_audioView);
        audioLengthTV = rootView.findViewById(R.id.vla_audioLength);

    }

    public void init(String audioPath) {
        this.audioPath = audioPath;
        simpleAudioView.setAudioPath(audioPath);
        //主动触发播放
        audioViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole container acts as the tap target and passes the tap to the audio
                // view's own click handling.
                simpleAudioView.invokeClick();
            }
        });

        long duration = MediaManager.getDuration(audioPath);
        // The duration is divided by 1000 and shown with two decimals; for example, 1500 shows as
        // "1.50s". The format uses the default locale, so some locales show a decimal comma.
        audioLengthTV.setText(String.format("%.2fs", duration / 1000.0));
    }

    public void playAudio() {
        // Returns without action when called before init or after init with an empty path.
        if (StringUtils.isEmpty(audioPath)) {
            return;
        }
        // Uses the same entry point as a tap on the container.
        simpleAudioView.invokeClick();
    }
}
