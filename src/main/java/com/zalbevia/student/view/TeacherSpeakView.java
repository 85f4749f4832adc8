/*
 * Shows a teacher's portrait, name, voice clips and text comment in one panel. The constructors
 * inflate a fixed layout into this view and keep references to four of its children. updateByData
 * then fills those children. The portrait loads through ImageManager with a drawable fallback.
 * Each audio string gets its own styled LengthAudioView stacked in the audio row. The audio row
 * and comment are shown or hidden depending on whether their data is present.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TeacherSpeakView extends FrameLayout {

    View rootView;

    Context context;

    ImageView teacherPortraitIV;
    TextView teacherNameTV;
    LinearLayout audioLL;
    TextView teacherCommentTV;

    public TeacherSpeakView(Context context) {
        this(context, null);
    }

    public TeacherSpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // inflate with a non-null root attaches the layout to this view and returns this view, so
        // the findViewById calls below search the freshly inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_teacher_speak, this);

        teacherPortraitIV = (ImageView) rootView.findViewById(R.id.vts_teacher_portrait);
        teacherNameTV = (TextView) rootView.findViewById(R.id.vts_teacher_name);
        audioLL = (LinearLayout) rootView.findViewById(R.id.vts_teacher_audioLL);
        teacherCommentTV = (TextView) rootView.findViewById(R.id.vts_teacher_text);
    }

    /**
     * A null teacher leaves every child untouched. A null or empty audio list hides the audio row.
     * A null or empty textContent hides the comment, because StringUtils.isNotEmpty is false for
     * both.
     */
    public void updateByData(Teacher teacher, List<String> audios, String textContent) {
        if(teacher == null) return;
        ImageManager.GetInstance().displayGlideImage(context, teacher.portraitUrl, teacherPortraitIV, R.drawable.img_teacher);
        teacherNameTV.setText(teacher.name);

        boolean hasAudios = false;

        if(audios != null && !audios.isEmpty()) {
            audioLL.setVisibility(View.VISIBLE);
            hasAudios = true;
            // Each clip gets a new LengthAudioView with its own LinearLayout params, so margins
            // set for one clip do not leak to the next.
            for (int i = 0, len = audios.size(); i < len; i++) {

                String audio = audios.get(i);

                LengthAudioView lengthAudioView = new LengthAudioView(context);

                final LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Only clips after the first get a gap. Three clips, for example, get top margins
                // of 0, 8 and 8 dp, so the stack starts flush with the row.
                if (i != 0) {
                    layoutParams.topMargin = ConvertUtils.dp2px(8);
                }

                lengthAudioView.init(audio);

                View audioContainer = lengthAudioView.getAudioContainer();
                ViewGroup.LayoutParams audioContainerLP = audioContainer.getLayoutParams();
                // Overrides whatever size the container has after init with a fixed 116×32 dp pill
                // and a white background.
                audioContainerLP.width = ConvertUtils.dp2px(116);
                audioContainerLP.height = ConvertUtils.dp2px(32);
                audioContainer.setLayoutParams(audioContainerLP);
                audioContainer.setBackgroundResource(R.drawable.bg_white_4);

                SimpleAudioView simpleAudioView = lengthAudioView.getSimpleAudioView();
                // The cast requires the SimpleAudioView's parent inside LengthAudioView to be a
                // RelativeLayout; any other parent would throw ClassCastException here.
                RelativeLayout.LayoutParams simpleAudioViewLP = (RelativeLayout.LayoutParams) simpleAudioView.getLayoutParams();
                simpleAudioViewLP.leftMargin = ConvertUtils.dp2px(6);
                simpleAudioView.setLayoutParams(simpleAudioViewLP);

                simpleAudioView.setOriginImgRes(R.drawable.icon_shp_14);
                simpleAudioView.setAnimRes(R.drawable.anim_orange_audio);

                audioLL.addView(lengthAudioView, layoutParams);
            }

        }else{
            audioLL.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(textContent)) {
            teacherCommentTV.setVisibility(View.VISIBLE);
            // When clips are shown, the comment's top margin is zeroed; without clips it keeps the
            // margin from the layout. The cast relies on the comment's parent being a
            // LinearLayout.
            if (hasAudios){
                LinearLayout.LayoutParams teacherCommentTVLP = (LinearLayout.LayoutParams) teacherCommentTV.getLayoutParams();
                teacherCommentTVLP.topMargin = 0;
                teacherCommentTV.setLayoutParams(teacherCommentTVLP);
            }
            teacherCommentTV.setText(textContent);
        }else{
            teacherCommentTV.setVisibility(View.GONE);
        }

    }

}
