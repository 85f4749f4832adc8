/*
 * Lists homework audio paths. Each row has a play icon and a 1-based position label, and the label
 * is shown only when there is more than one audio. Tapping the icon asks the shared MediaManager
 * to play that path; if playback starts, AnimManager animates the icon. Binding a row while media
 * is playing restarts the animation when that row's path is the object held in
 * currentPlayingAudioPath.
 */
package com.zalbevia.teacher.adapter.classhw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.MediaManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 作业音频列表适配器
 */
public class HwAudioAdapter extends ArrayAdapter<String> {
    Context context;
    List<String> objects;
    /**
     * Only read here, never assigned; while it is null, no row restarts its animation on rebind.
     */
    String currentPlayingAudioPath;

    public HwAudioAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String audioPath = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.te_item_hwcover_audio, null);
            ViewHolder h = new ViewHolder();
            convertView.setTag(h);
            h.audioPlayImg = (ImageView) convertView.findViewById(R.id.item_hwcover_audio_playimg);
            h.positionTextView = (TextView) convertView.findViewById(R.id.item_hwcover_audio_position);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // Both checks must pass: MediaManager must report playback, and the path must be the same
        // object as currentPlayingAudioPath.
        if (MediaManager.GetInstance(context).isPlaying()) {
            if (currentPlayingAudioPath != null && currentPlayingAudioPath == audioPath) {
                AnimManager.GetInstance().startAnim(holder.audioPlayImg, R.drawable.img_questionaudio_n, R.drawable.te_anim_hwmix_question_audio);
            }
        }
        // The listener is replaced on every bind so that a recycled row captures its current
        // audioPath and holder, not those of the row it used to show.
        holder.audioPlayImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Null or empty paths are ignored, and no playback is attempted.
                if (StringUtils.isEmpty(audioPath)) {
                    return;
                }
                // start play audio
                if (MediaManager.GetInstance(context).startPlayAudio(audioPath)) {
                    AnimManager.GetInstance().startAnim(holder.audioPlayImg, R.drawable.img_questionaudio_n, R.drawable.te_anim_hwmix_question_audio);
                }
            }
        });
        // Positions start at 1, so index 0 shows "1".
        holder.positionTextView.setText("" + (position + 1));
        // objects is the list given to the constructor. With one audio the number is hidden, since
        // it adds nothing.
        if (objects.size() > 1) {
            holder.positionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.positionTextView.setVisibility(View.GONE);
        }


        return convertView;
    }

    private class ViewHolder {
        ImageView audioPlayImg;
        TextView positionTextView;
    }
}
