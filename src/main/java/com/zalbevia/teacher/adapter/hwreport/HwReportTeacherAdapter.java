/*
 * Lists the teacher's feedback per question in a homework report: index, a read-only five-star
 * rating from the score, the text comment and a voice-comment button. Tapping the button plays the
 * comment audio from its download save path and animates the speaker icon. The adapter remembers
 * which question is playing, so a row rebound during playback restarts the animation on its
 * current view. Playback and animation go through the shared MediaManager and AnimManager
 * instances.
 */
package com.zalbevia.teacher.adapter.hwreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.hw.HwReportActivity;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.Question;

import java.util.List;

/**
 * 作业结果 - 老师反馈适配器.
 */
public class HwReportTeacherAdapter extends ArrayAdapter<Question> {

    private final class ViewHolder {
        TextView indexTextView;
        RatingBar ratingBar;
        TextView commentTextView;
        View voiceContainer;
        ImageView voiceImageView;
    }

    private HwReportActivity activity;
    private LayoutInflater inflater;
    private MediaManager mediaManager;
    private HomeworkManager homeworkManager;
    private AnimManager animManager;
    private boolean isPlaying = false;
    private Question curPlayingQuestion;

    public HwReportTeacherAdapter(Context context, int textViewResourceId, List<Question> objects) {
        super(context, textViewResourceId, objects);
        // The context must be a HwReportActivity or this cast throws ClassCastException.
        this.activity = (HwReportActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.animManager = AnimManager.GetInstance();
        this.mediaManager = MediaManager.GetInstance(context);
        this.homeworkManager = HomeworkManager.GetInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.te_item_report_teacher, null);
            viewHolder = new ViewHolder();
            viewHolder.indexTextView = (TextView) convertView.findViewById(R.id.item_teacher_index);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_teacher_ratingbar);
            viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.item_teacher_comment);
            viewHolder.voiceContainer = convertView.findViewById(R.id.item_teacher_voice);
            viewHolder.voiceImageView = (ImageView) convertView.findViewById(R.id.item_teacher_voice_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Question question = getItem(position);
        viewHolder.indexTextView.setText(question.nativeIndex + ":");
        // Set on every bind so recycled rows always show five non-editable stars.
        viewHolder.ratingBar.setNumStars(5);
        viewHolder.ratingBar.setIsIndicator(true);
        if (question.answer.score != null) {
            // The score divided by 20 gives the stars, so 80 gives 4 stars; a missing score gives
            // none.
            viewHolder.ratingBar.setRating(question.answer.score / 20f);
        } else {
            viewHolder.ratingBar.setRating(0);
        }

        if (question.answer.comment != null) {
            viewHolder.commentTextView.setVisibility(View.VISIBLE);
            viewHolder.commentTextView.setText(question.answer.comment);
        } else {
            viewHolder.commentTextView.setVisibility(View.GONE);
        }

        if (question.answer.commentUrl != null) {
            viewHolder.voiceContainer.setVisibility(View.VISIBLE);
            // The local path is derived from the comment URL at bind time and captured by the
            // click listener along with this row's holder.
            final String path = homeworkManager.getDownloadSavePath(question.answer.commentUrl);
            final ViewHolder holder = viewHolder;
            viewHolder.voiceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mediaManager.startPlayAudio(path);
                    // Recorded so later binds can tell which row's audio is playing.
                    curPlayingQuestion = question;
                    animManager.startAnim(holder.voiceImageView, R.drawable.img_questionaudio_n, R.drawable.te_anim_hwmix_question_audio);
                }
            });
        } else {
            viewHolder.voiceContainer.setVisibility(View.GONE);
        }

        // Compares by identity, so only the Question object that was tapped restarts the animation
        // on the view now bound to it.
        if (mediaManager.isPlaying() && curPlayingQuestion != null && curPlayingQuestion == question) {
            animManager.startAnim(viewHolder.voiceImageView, R.drawable.img_questionaudio_n, R.drawable.te_anim_hwmix_question_audio);
        }

        return convertView;
    }

}
