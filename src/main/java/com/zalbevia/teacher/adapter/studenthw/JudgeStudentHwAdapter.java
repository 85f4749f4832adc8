/*
 * Draws one row per StudentHomework inside the judging list: an icon and a title prefix chosen by
 * type and mode through ClassHomework, the title itself, and the suggested score colored by
 * quality band. Views are cached in a ViewHolder kept as the row's tag. The score view is hidden
 * when no suggested score exists.
 */
package com.zalbevia.teacher.adapter.studenthw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.List;

public class JudgeStudentHwAdapter extends ArrayAdapter<StudentHomework> {
    private Context context;
    public JudgeStudentHwAdapter(Context context, int resource, List<StudentHomework> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentHomework studentHomework = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.te_item_judge_studenthw, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.typeImg = convertView.findViewById(R.id.judge_studenthw_type_img);
            viewHolder.hwTitle = convertView.findViewById(R.id.judge_studenthw_title);
            viewHolder.hwScore = convertView.findViewById(R.id.judge_studenthw_score);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.typeImg.setImageResource(getDrawableByHwType(studentHomework.type, studentHomework.mode));
        viewHolder.hwTitle.setText(getHomeworkTypeString(studentHomework.type, studentHomework.mode) + ": " + studentHomework.title);
        // GONE rather than INVISIBLE, so rows without a suggested score take no space for it, and
        // a recycled row that showed a score is hidden again.
        if (studentHomework.suggestScore != null) {
            viewHolder.hwScore.setVisibility(View.VISIBLE);
            // An empty tip makes the styled range cover the whole number, at text size 14.
            setScoreText(viewHolder.hwScore, "", studentHomework.suggestScore, 14, studentHomework);
        } else {
            viewHolder.hwScore.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Passes false as the third argument of ClassHomework.resolveDrawable, the same call
     * StudentHwListAdapter makes.
     */
    private int getDrawableByHwType(byte type, byte mode) {
        return ClassHomework.resolveDrawable(type, mode, false);
    }

    /**
     * Thresholds are on a 0–5 scale and multiplied by 20 to compare with a 100-point score; with
     * the defaults 4 and 2.5 the cut-offs are 80 and 50, so 85 is green, 60 yellow and 40 red. The
     * range passed runs from the end of the tip to the end of the text, so only the number
     * receives the color and size.
     */
    private void setScoreText(TextView scoreTextView, String tip, int score, int textSize, StudentHomework studentHomework) {

        String scoreText = tip + score;


        if (score >= 20 * (studentHomework.iflyExcellentThreshold != null ? studentHomework.iflyExcellentThreshold : 4)) {
            scoreTextView.setText(ViewUtils.getColorSizeString(scoreText, ContextCompat.getColor(context, R.color.te_green_a), context, textSize, tip.length(),
                    scoreText.length()));
        } else if (score >= 20 * (studentHomework.iflyGoodThreshold != null ? studentHomework.iflyGoodThreshold : 2.5)) {
            scoreTextView.setText(ViewUtils.getColorSizeString(scoreText, ContextCompat.getColor(context, R.color.te_yellow_c), context, textSize, tip.length(),
                    scoreText.length()));
        } else {
            scoreTextView.setText(ViewUtils.getColorSizeString(scoreText, ContextCompat.getColor(context, R.color.te_red_a), context, textSize, tip.length(),
                    scoreText.length()));
        }
    }

    private String getHomeworkTypeString(byte type, byte mode) {
        return ClassHomework.resolveHwTitle(type, mode);
    }

    private static class  ViewHolder {
        ImageView typeImg;
        TextView hwTitle;
        TextView hwScore;
    }
}
