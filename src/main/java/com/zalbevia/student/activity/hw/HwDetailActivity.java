/*
 * Builds the read-only detail screen for one homework. It sets a header title and icon from the
 * homework type, fills a cover area whose image and tap action depend on the type, and fills a
 * teacher-introduction area. onCreate runs initView and then updateView, which fills the header,
 * the info area and the teacher area in that order. Both the header and the info area use
 * originType when hasModified is set, and type otherwise. Audio playback is stopped on pause and
 * on destroy, and a media-stop event stops the running animation.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.hw.HwImageAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.consts.HwTypeConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.MediaData;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.student.view.ImagePreviewDialog;
import com.zalbevia.student.view.TeacherSpeakView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class HwDetailActivity extends HwBaseActivity {

    /**
     * Opens this screen with an intent built by GetHomeworkIntent from both homework objects, so
     * the activity can read them once it starts.
     */
    public static void Start(Context context, StudentHomework studentHomework, Homework homework) {
        context.startActivity(GetHomeworkIntent(context, HwDetailActivity.class, studentHomework, homework));
    }

    private TextView hwInfoTitleTextView;
    private ImageView hwInfoImageView;
    private View hwInfoPlayContainer;
    private GridView hwInfoImageGridView;

    private View hwTeacherContainer;


    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent e) {
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent e) {
        // Stops the animation when a media-stop event arrives; the start event handler above does
        // nothing.
        animManager.stopAnim();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, the method returns before setContentView, so
        // initView and updateView never run and the view fields stay null.
        if (checkGotoTabFlag()) return;
        setContentView(R.layout.activity_hw_detail);

        initView();
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops teacher audio as soon as the screen leaves the foreground, not only when it is
        // destroyed.
        this.mediaManager.stopPlayAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mediaManager.stopPlayAudio();
    }

    /**
     * Must run before updateView, because every update method dereferences these view fields.
     */
    private void initView() {
        this.hwInfoTitleTextView = (TextView) this.findViewById(R.id.hw_detail_title);
        this.hwInfoImageView = (ImageView) this.findViewById(R.id.hw_detail_info_img);
        this.hwInfoPlayContainer = this.findViewById(R.id.hw_detail_info_play_container);
        this.hwInfoImageGridView = (GridView) this.findViewById(R.id.hw_detail_info_img_gridview);

        this.hwTeacherContainer = this.findViewById(R.id.hw_detail_teacher_container);
    }

    private void updateView() {
        updateHeaderView();
        updateHwInfoView();
        // 老师导语区域
        updateHwTeacherView();
    }

    private void updateHeaderView() {
        this.findViewById(R.id.header).setBackgroundResource(R.drawable.bg_gradient_red);
        addBackBtn();
        // Picks the type with the same hasModified rule as updateHwInfoView, so the title and the
        // icon describe the same type.
        this.getTitleTextView().setText(getHomeworkTypeString(this.homework.hasModified ? this.homework.originType : this.homework.type));
    }

    private void updateHwInfoView() {
        byte hwType;
        if (this.homework.hasModified) {
            hwType = this.homework.originType;
        } else {
            hwType = this.homework.type;
        }

        ImageView hwTypeImg = (ImageView) this.findViewById(R.id.hw_detail_typeImg);
        hwTypeImg.setImageResource(getIconByHwType(hwType));

        this.hwInfoTitleTextView.setText(this.studentHomework.title);
        // Types 1, 10 and 9 only get the follow-read background; no click listener or play overlay
        // is added.
        if (hwType == 1 || hwType == 10 || hwType == 9) {
            // 跟读或配音或对话
            this.hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
        } else if (hwType == 4) {
            // 视频配音
            this.hwInfoImageView.setImageResource(R.drawable.bg_video_topic);
            final Topic topic = this.homeworkManager.getCurrentTopic();
            if (topic != null && topic.mediaUrl != null) {
                // The play overlay and the listener are only set up when the current topic has a
                // media URL; otherwise the cover is a static background.
                this.hwInfoPlayContainer.setVisibility(View.VISIBLE);
                this.hwInfoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rechecks the URL captured in the final topic when the cover is tapped,
                        // and opens the downloaded file path with the homework info.
                        if (topic.mediaUrl != null) {
                            gotoVideo(HwDetailActivity.this, homeworkManager.getDownloadSavePath(topic.mediaUrl), homework.info);
                        } else {
                            showText(Utils.getApp().getString(R.string.st_string_id467));
                        }
                    }
                });
            }
        } else if (hwType == 5) {
            // 视频录制
            this.hwInfoImageView.setImageResource(R.drawable.bg_video_topic);
            final Topic topic = this.homeworkManager.getCurrentTopic();

            if (topic != null && topic.mediaUrl != null) {
                this.hwInfoPlayContainer.setVisibility(View.VISIBLE);
                this.hwInfoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike type 4, this checks the resolved download path rather than the
                        // URL, so a null path shows the st_string_id467 message instead of opening
                        // the video.
                        if (homeworkManager.getDownloadSavePath(topic.mediaUrl) != null) {
                            gotoVideo(HwDetailActivity.this, homeworkManager.getDownloadSavePath(topic.mediaUrl), homework.info);
                        } else {
                            showText(Utils.getApp().getString(R.string.st_string_id467));
                        }
                    }
                });
            }
        } else if (hwType == 3) {
            this.hwInfoImageView.setImageResource(R.drawable.bg_recite_topic);

            Topic topic = homeworkManager.getCurrentTopic();
            // If any link in this chain is null, the cover keeps the recite background and has no
            // click action.
            if (topic != null && topic.topicContents != null && topic.topicContents.contents != null) {
                final List<String> imgPaths = new ArrayList<>();
                // With more than one content, the single image is swapped for a grid. Contents
                // without an imageUrl are skipped. For example, 3 contents of which 2 have images
                // give a 2-cell grid, so grid positions match imgPaths indexes.
                if (topic.topicContents.contents.size() > 1) {
                    this.hwInfoImageView.setVisibility(View.GONE);
                    this.hwInfoImageGridView.setVisibility(View.VISIBLE);
                    for (TopicContent topicContent : topic.topicContents.contents) {
                        if (topicContent.imageUrl != null) {
                            imgPaths.add(this.homeworkManager.getDownloadSavePath(topicContent.imageUrl));
                        }
                    }
                    HwImageAdapter adapter = new HwImageAdapter(this, R.layout.item_hwcover_img, imgPaths);
                    this.hwInfoImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped position indexes straight into imgPaths, so the preview
                            // opens at the image that was tapped.
                            ImagePreviewDialog.start(mActivity, imgPaths, position);
                        }
                    });
                    this.hwInfoImageGridView.setAdapter(adapter);
                } else if (topic.topicContents.contents.size() == 1) {
                    this.hwInfoImageView.setVisibility(View.VISIBLE);
                    this.hwInfoImageGridView.setVisibility(View.GONE);
                    TopicContent content = topic.topicContents.contents.get(0);
                    if (content.imageUrl != null && StringUtils.isNotEmpty(this.homeworkManager.getDownloadSavePath(content.imageUrl))) {
                        this.hwInfoPlayContainer.setVisibility(View.VISIBLE);
                        imgPaths.add(this.homeworkManager.getDownloadSavePath(content.imageUrl));
                        this.hwInfoImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImagePreviewDialog.start(mActivity, imgPaths);
                            }
                        });
                    }
                }
            }

        } else if (hwType == 6) {
            // Types 6, 11 and 16 only get the follow-read background, the same as types 1, 10 and
            // 9.
            this.hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
        } else if (hwType == 11) {
            this.hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
        } else if (hwType == 16) {
            this.hwInfoImageView.setImageResource(R.drawable.bg_gendu_topic);
        }


        // Runs after the type branch, so a cover image replaces any background set above. For
        // types 3 and 1 alike, a cover URL wins.
        if (homework.coverUrl != null) {
            ImageManager.GetInstance().displayLocalImage(getApplicationContext(), this.homeworkManager.getDownloadSavePath(homework.coverUrl), this.hwInfoImageView);
        } else if (hwType == 4 || hwType == 5) {
            // 视频类作业没有封面时  取视频第一帧
            Topic topic = this.homeworkManager.getCurrentTopic();
            if (topic != null && topic.mediaUrl != null) {
                // Video types without a cover show the first frame of the downloaded video. If no
                // frame can be read, the type background stays.
                Bitmap bp = MediaManager.getFirstVideoFrame(this.homeworkManager.getDownloadSavePath(topic.mediaUrl));
                if (bp != null) {
                    this.hwInfoImageView.setImageBitmap(bp);
                }
            }
        }
    }

    private void updateHwTeacherView() {
        // Homework with fromType 2 never shows the teacher area, whatever teacher data it carries.
        if (homeworkManager.getStudentHomework().fromType == 2) {
            this.hwTeacherContainer.setVisibility(View.GONE);
            return;
        }

        Teacher teacher = homeworkManager.getStudentHomework().teacher;
        if (teacher == null) {
            hwTeacherContainer.setVisibility(View.GONE);
            return;
        }

        List<String> audioPaths = new ArrayList<>();


        // The area is hidden when there is neither a text description nor any audio item. Either
        // one alone is enough to show it.
        if (StringUtils.isEmpty(this.homework.hwDesc) && (this.homework.audioDescDataList == null || this.homework.audioDescDataList.size() == 0)) {
            hwTeacherContainer.setVisibility(View.GONE);
            return;
        }

        if (this.homework.audioDescDataList != null) {
            for (MediaData md : this.homework.audioDescDataList) {
                // Each audio item is mapped to its local download path in list order, and that
                // order is what TeacherSpeakView receives.
                audioPaths.add(GlobalSettingManager.GetDownloadSavePath(md.mediaUrl));
            }
        }

        TeacherSpeakView teacherSpeakView = (TeacherSpeakView)this.findViewById(R.id.hw_detail_teacherSpeakView);
        // Passes the teacher, the local audio paths and the possibly empty text description to the
        // view that renders them.
        teacherSpeakView.updateByData(teacher,  audioPaths, this.homework.hwDesc);

    }

    /**
     * The null check comes before the mode check, so a null type returns the generic string even
     * in mode 1. Mode 1 then overrides every type. Known types add a prefix constant before the
     * generic suffix. For example, type 3 gives RECORD_VIDEO plus the suffix, the same as type 5.
     * Types 13/19 and 16 have their own strings, and any other type falls back to the generic
     * string.
     */
    private String getHomeworkTypeString(Byte type) {
        if (type == null) {
            return Utils.getApp().getString(R.string.st_string_id469);
        }
        if (homework.mode == 1) {
            return Utils.getApp().getString(R.string.st_string_id470);
        }

        if (type.equals((byte) 4)) {
            return HwTypeConsts.VIDEO_DUB + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 5) || type.equals((byte) 3)) {
            return HwTypeConsts.RECORD_VIDEO + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 1) || type.equals((byte) 10) || type.equals((byte) 9)) {
            return HwTypeConsts.LISTEN_SPEAK + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 6)) {
            return HwTypeConsts.CLICK_READ + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 11)) {
            return HwTypeConsts.CLICK_MIX + Utils.getApp().getString(R.string.st_string_id469);
        } else if (type.equals((byte) 13) || type.equals((byte) 19)) {
            return Utils.getApp().getString(R.string.st_string_id476);
        } else if (type.equals((byte) 16)) {
            return Utils.getApp().getString(R.string.st_string_id477);
        }

        return Utils.getApp().getString(R.string.st_string_id469);
    }

    /**
     * Mirrors the title mapping, with mode 1 checked first and unlisted types falling back to the
     * follow-read icon. Comparing type with an int unboxes the Byte, so a null type would throw
     * here.
     */
    private int getIconByHwType(Byte type) {
        if (homework.mode == 1) {
            return R.drawable.ic_trainear;
        }
        if (type == 4) {
            return R.drawable.ic_peiyin;
        } else if (type == 5 || type == 3) {
            return R.drawable.ic_video_record;
        } else if (type == 1 || type == 10 || type == 9) {
            return R.drawable.ic_gendu;
        } else if (type == 6) {
            return R.drawable.ic_clickread;
        } else if (type == 11) {
            return R.drawable.ic_choice;
        } else if (type == 13 || type == 19) {
            return R.drawable.ic_miniclass;
        } else if (type == 16) {
            return R.drawable.icon_culling_b;
        }

        return R.drawable.ic_gendu;
    }
}
