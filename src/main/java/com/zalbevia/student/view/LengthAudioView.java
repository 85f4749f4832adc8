/*
 * A compound audio control that wraps a SimpleAudioView together with a label showing the clip
 * length in seconds. The constructor inflates the layout, and init must then be called with a
 * path. init hands the path to the inner view, makes the whole container pass clicks on to it, and
 * fills in the duration text.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;

public class LengthAudioView extends FrameLayout {
    Context context;
    View rootView;

    SimpleAudioView simpleAudioView;
    TextView audioLengthTV;

    View audioViewContainer;

    String audioPath;

    public LengthAudioView(Context context) {
        this(context, null);
    }


    public LengthAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as root attaches the layout to it, so rootView is this view
        // itself.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_length_audio, this);

        audioViewContainer = findViewById(R.id.vla_audioContainer);
        simpleAudioView = (SimpleAudioView) rootView.findViewById(R.id.vla_audioView);
        audioLengthTV = (TextView) rootView.findViewById(R.id.vla_audioLength);
    }

    public void init(String audioPath) {
        this.audioPath = audioPath;
        simpleAudioView.setAudioPath(audioPath);

        audioViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleAudioView.invokeClick();
            }
        });

        // The duration from MediaManager is divided by 1000 and shown to two decimals, e.g. 1500
        // becomes "1.50s".
        audioLengthTV.setText(String.format("%.2fs", (double)MediaManager.getDuration(audioPath) / 1000.0));
    }

    public void setBackGroundResource(int resId) {
        audioViewContainer.setBackgroundResource(resId);
    }

    public View getAudioContainer() {
        return audioViewContainer;
    }

    public SimpleAudioView getSimpleAudioView() {
        return simpleAudioView;
    }

    public void playAudio() {
        // Does nothing until init has set a non-empty path.
        if (StringUtils.isEmpty(audioPath)) return;
        simpleAudioView.invokeClick();
    }

}
