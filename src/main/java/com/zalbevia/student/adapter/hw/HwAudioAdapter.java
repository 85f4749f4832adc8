/*
 * A list adapter whose rows each show a play icon for one audio path and the path's 1-based
 * number. Tapping the icon asks MediaManager to play that path and, if playback starts,
 * AnimManager animates the icon. Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.AnimManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;

//作业问题音频适配器
public class HwAudioAdapter extends ArrayAdapter<String> {

    Context context;
    /**
     * Compared with each row's path while MediaManager reports playback, so that redrawing the
     * playing row restarts its animation.
     */
    String currentPlayingAudioPath;
    List<String> objects;

    public HwAudioAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.objects = objects;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        final String audioPath = getItem(position);
        // A new row is inflated and its views are cached in the tag only when there is no recycled
        // view, so findViewById runs once per row view.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hwcover_audio, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.audioPlayImg = (ImageView) view.findViewById(R.id.item_hwcover_audio_playimg);
            holder.positionTextView = (TextView) view.findViewById(R.id.item_hwcover_audio_position);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Redrawing a row stops nothing; it only restarts the animation on the row that matches
        // the playing path.
        if (MediaManager.GetInstance(context).isPlaying()) {
            if (currentPlayingAudioPath != null && currentPlayingAudioPath == audioPath) {
                AnimManager.GetInstance().startAnim(holder.audioPlayImg, R.drawable.img_questionaudio_n, R.drawable.anim_hwmix_question_audio);
            }
        }
        holder.audioPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with an empty path does nothing when tapped.
                if (StringUtils.isEmpty(audioPath)) {
                    return;
                }
                if (MediaManager.GetInstance(context).startPlayAudio(audioPath)) {
                    AnimManager.GetInstance().startAnim(holder.audioPlayImg, R.drawable.img_questionaudio_n, R.drawable.anim_hwmix_question_audio);
                }
            }
        });
        // The label is 1-based, so position 0 shows "1".
        holder.positionTextView.setText(position + 1 + "");
        // A single audio needs no number, so the label is hidden unless the list holds two or more
        // paths.
        if (objects.size() > 1) {
            holder.positionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.positionTextView.setVisibility(View.GONE);
        }

        return view;
    }

    private class ViewHolder {
        ImageView audioPlayImg;
        TextView positionTextView;
    }
}
