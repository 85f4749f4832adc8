/*
 * Binds each StudentHomework to a ListView row that holds two layouts at once. Items of type 21
 * fill the exam container and all others fill the homework container, and the unused container is
 * hidden. The adapter-wide type field is fixed at construction and picks what each layout shows.
 * Value 1 shows publish time, the exam schedule and status, the reject flag and up to four
 * finisher portraits. The other value shows finish time plus a score, feedback or give-up state.
 * Rows are recycled through a ViewHolder stored as the row's tag, so anything written for one item
 * stays on a reused row unless a later bind overwrites it.
 */
package com.zalbevia.student.adapter.hw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.HwTypeConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.StudentHomeworkBrief;
import com.zalbevia.student.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HwListAdapter extends ArrayAdapter<StudentHomework> {
    /**
     * Used for colour lookups through getResources and as the context handed to ImageManager when
     * loading finisher portraits.
     */
    private Context context;
    /**
     * Created once from the constructor's context and reused for every row and every finisher
     * portrait.
     */
    private LayoutInflater inflater;
    /**
     * List mode chosen by the caller. The exam part and the time line act only on 1 or 2, while
     * the later score block treats any value other than 1 the same way as 2.
     */
    private int type;

    /**
     * Items are held by the ArrayAdapter base, and getView reads them back through
     * getItem(position).
     */
    public HwListAdapter(Context context, int textViewResourceId, List<StudentHomework> objects, int type) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
    }

    /**
     * Returns either a freshly inflated row or the recycled convertView, then fills it from the
     * item at position. Inflation and all findViewById lookups happen only when convertView is
     * null, so they run once per physical row rather than once per bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_studenthw_list, null);
            viewHolder = new ViewHolder();
            // The holder becomes the tag before its fields are filled, and the else branch casts
            // that tag back on every later bind of the same row.
            rowView.setTag(viewHolder);
            viewHolder.typeTextView = (TextView) rowView.findViewById(R.id.item_studenthwlist_type_text);
            viewHolder.typeImageView = (ImageView) rowView.findViewById(R.id.item_studenthwlist_type_img);
            viewHolder.rejectTextView = (TextView) rowView.findViewById(R.id.item_studenthwlist_reject_text);
            viewHolder.deadlineTextView = (TextView) rowView.findViewById(R.id.item_studenthwlist_deadline);
            viewHolder.titleTextView = (TextView) rowView.findViewById(R.id.item_studenthwlist_title);
            viewHolder.timeTextView = (TextView) rowView.findViewById(R.id.item_studenthwlist_time);

            viewHolder.scoreContainer = rowView.findViewById(R.id.item_studenthwlist_score_container);
            viewHolder.scoreTitleTextView = (TextView) rowView.findViewById(R.id.item_studenthwlist_score);
            viewHolder.ratingBar = (RatingBar) rowView.findViewById(R.id.item_studenthwlist_score_rating);
            viewHolder.medalImageView = (ImageView) rowView.findViewById(R.id.item_studenthwlist_score_medal_img);
            // Makes the bar display-only so touches cannot change the shown score.
            viewHolder.ratingBar.setIsIndicator(true);

            viewHolder.giveupContainer = rowView.findViewById(R.id.item_studenthwlist_giveup_container);
            viewHolder.finishInfoContainer = rowView.findViewById(R.id.item_studenthwlist_finishinfo_container);
            viewHolder.finishInfoList = (LinearLayout) rowView.findViewById(R.id.item_studenthwlist_finishinfo_list);
            viewHolder.finishCountTextView = (TextView) rowView.findViewById(R.id.item_studenthwlist_finishinfo_text);

            viewHolder.studentHwCountTextView = rowView.findViewById(R.id.item_studenthw_count);

            // Same id as scoreTitleTextView. Its visibility is decided here once per inflated row,
            // because type never changes after construction, and rebinding does not touch it
            // again.
            View scoreTextView = rowView.findViewById(R.id.item_studenthwlist_score);

            viewHolder.studentHwContainerLl = rowView.findViewById(R.id.item_student_homework_container_ll);

            viewHolder.examContainerRl = rowView.findViewById(R.id.item_exam_container_rl);
            viewHolder.examStatusTv = rowView.findViewById(R.id.item_exam_status_tv);
            viewHolder.examTitleTv = rowView.findViewById(R.id.item_exam_title_tv);

            viewHolder.examQuestionCountTv = rowView.findViewById(R.id.item_exam_question_count_tv);

            viewHolder.examPublishTimeTv = rowView.findViewById(R.id.item_exam_publish_time_tv);
            viewHolder.examDurationTv = rowView.findViewById(R.id.item_exam_duration_tv);

            viewHolder.examFullScoreTv = rowView.findViewById(R.id.item_exam_full_score_tv);
            viewHolder.examStartEndTimeTv = rowView.findViewById(R.id.item_exam_start_end_time_tv);
            viewHolder.examFinishStatusTv = rowView.findViewById(R.id.item_exam_finish_status_tv);

            if (type == 1) {
                scoreTextView.setVisibility(View.GONE);
            } else if (type == 2) {
                scoreTextView.setVisibility(View.VISIBLE);
            }

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        StudentHomework studentHomework = getItem(position);

        // Both containers live in one inflated layout, so each arm shows its own container and
        // hides the other; otherwise a recycled row could show both.
        if (studentHomework.type == 21) {

            viewHolder.examContainerRl.setVisibility(View.VISIBLE);
            viewHolder.studentHwContainerLl.setVisibility(View.GONE);
            viewHolder.examTitleTv.setText(studentHomework.title);

            // The count is optional, and when it is absent the line is hidden so it cannot keep a
            // previous row's text.
            if (studentHomework.questionBankQuestionCount != null) {
                viewHolder.examQuestionCountTv.setVisibility(View.VISIBLE);
                viewHolder.examQuestionCountTv.setText(String.format(Utils.getApp().getString(R.string.st_string_id428), studentHomework.questionBankQuestionCount));
            } else {
                viewHolder.examQuestionCountTv.setVisibility(View.GONE);
            }

            // The pattern gives month, day and 24-hour time with no year. publishTime, finishTime
            // and the exam times are all treated as epoch milliseconds by Date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
            if (type == 1) {
                viewHolder.examPublishTimeTv.setText(dateFormat.format(new Date(studentHomework.publishTime)));
                viewHolder.examStatusTv.setVisibility(View.VISIBLE);
                viewHolder.examFinishStatusTv.setVisibility(View.GONE);
                viewHolder.examDurationTv.setVisibility(View.VISIBLE);
                viewHolder.examStartEndTimeTv.setVisibility(View.VISIBLE);
                viewHolder.examDurationTv.setVisibility(View.VISIBLE);

                // scoreShowType 1 shows the full score between two resource strings, and any other
                // value hides the line. examConfig is read without a null check, so type 21 items
                // shown in mode 1 need one.
                if (studentHomework.examConfig.scoreShowType == 1) {
                    viewHolder.examFullScoreTv.setText(Utils.getApp().getString(R.string.st_string_id662) + studentHomework.examConfig.fullScore + Utils.getApp().getString(R.string.st_string_id663));
                    viewHolder.examFullScoreTv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.examFullScoreTv.setVisibility(View.GONE);
                }

                // examDuration is in milliseconds, and dividing by 60 and then 1000 gives whole
                // minutes with integer truncation. For example, 5,400,000 becomes 90, and
                // 5,459,999 also becomes 90.
                viewHolder.examDurationTv.setText(Utils.getApp().getString(R.string.st_string_id664) + studentHomework.examConfig.examDuration / 60 / 1000 + Utils.getApp().getString(R.string.st_string_id636));
                viewHolder.examStartEndTimeTv.setText(Utils.getApp().getString(R.string.st_string_id666) + dateFormat.format(new Date(studentHomework.examConfig.examStartTime)) + " ~ " + dateFormat.format(new Date(studentHomework.examConfig.examEndTime)));


                // The clock is read once so that the start and end comparisons use the same
                // instant.
                long currentTime = System.currentTimeMillis();
                long startTime = studentHomework.examConfig.examStartTime;
                long endTime = studentHomework.examConfig.examEndTime;

                // This yields three states: before start, after end, or otherwise in progress. A
                // current time exactly equal to start or end falls into the in-progress arm. Each
                // arm sets both text and colour, so no colour lingers from a recycled row.
                if (currentTime < startTime) {
                    viewHolder.examStatusTv.setText(Utils.getApp().getString(R.string.st_string_id667));
                    viewHolder.examStatusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black_a));
                } else if (currentTime > endTime) {
                    viewHolder.examStatusTv.setText(Utils.getApp().getString(R.string.st_string_id668));
                    viewHolder.examStatusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red_a));
                } else {
                    viewHolder.examStatusTv.setText(Utils.getApp().getString(R.string.st_string_id669));
                    viewHolder.examStatusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.green_c));
                }

            } else if (type == 2) {
                // Mode 2 hides the schedule lines and status badge, shows the finish time instead
                // of the publish time, and reports the outcome through examFinishStatusTv.
                viewHolder.examPublishTimeTv.setText(dateFormat.format(new Date(studentHomework.finishTime)));
                viewHolder.examStatusTv.setVisibility(View.GONE);
                viewHolder.examFinishStatusTv.setVisibility(View.VISIBLE);

                viewHolder.examFullScoreTv.setVisibility(View.GONE);
                viewHolder.examDurationTv.setVisibility(View.GONE);
                viewHolder.examStartEndTimeTv.setVisibility(View.GONE);

                // Status 4 gets its own red label. Otherwise the label depends on whether a score
                // exists and, if it does, whether any feedback was left.
                if (studentHomework.status == 4) {
                    viewHolder.examFinishStatusTv.setText(Utils.getApp().getString(R.string.st_string_id670));
                    viewHolder.examFinishStatusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red_a));
                } else {
                    if (studentHomework.score != null) {

                        // This is true only when DataUtils reports the audio comment list as empty
                        // and comment is null or empty. The negated commons-lang isNotEmpty is the
                        // same as isEmpty.
                        if (DataUtils.isListEmpty(studentHomework.audioCmtDataList) && !StringUtils.isNotEmpty(studentHomework.comment)) {
                            viewHolder.examFinishStatusTv.setText(Utils.getApp().getString(R.string.st_string_id672));
                        } else {
                            viewHolder.examFinishStatusTv.setText(Utils.getApp().getString(R.string.st_string_id671));
                        }

                        viewHolder.examFinishStatusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black_b));
                    } else {
                        viewHolder.examFinishStatusTv.setText(Utils.getApp().getString(R.string.st_string_id673));
                        viewHolder.examFinishStatusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black_b));
                    }
                }


            }


        } else {

            viewHolder.examContainerRl.setVisibility(View.GONE);
            viewHolder.studentHwContainerLl.setVisibility(View.VISIBLE);

            viewHolder.titleTextView.setText(studentHomework.title);


            // Mode 1 shows publish time and mode 2 shows finish time. Any other mode leaves the
            // text from the previous bind in place.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
            if (type == 1) {
                viewHolder.timeTextView.setText(dateFormat.format(new Date(studentHomework.publishTime)));
            } else if (type == 2) {
                viewHolder.timeTextView.setText(dateFormat.format(new Date(studentHomework.finishTime)));
            }

            // Null means no deadline line. Each arm below either assigns text or leaves it null,
            // and the block after the arms turns that into a visible or a gone view.
            String deadlineText = null;
            // Status 1 gets a countdown to deadlineTime, and statuses 2 and 3 can only get a late
            // marker. Other statuses, or a missing deadline, leave the line hidden.
            if (studentHomework.status == 1) {
                if (studentHomework.deadlineTime != null) {
                    long timeResidue = studentHomework.deadlineTime - System.currentTimeMillis();

                    // A deadline at or before now shows the overdue text and sets the selected
                    // flag. The countdown arm clears the flag, so a recycled row does not keep it.
                    if (timeResidue <= 0) {
                        deadlineText = Utils.getApp().getString(R.string.st_string_id653);
                        viewHolder.deadlineTextView.setSelected(true);

                    } else {
                        viewHolder.deadlineTextView.setSelected(false);
                        // Splits the remaining milliseconds into whole days, then hours, minutes
                        // and seconds of what is left, and monthOfDay counts whole 30-day blocks.
                        // For example, 45 days 5 hours gives toBeginDays 45 and monthOfDay 1.
                        // Likewise, 3 hours 20 minutes gives 0 days and toBeginHours 3.
                        long toBeginDays = timeResidue / (1000 * 60 * 60 * 24);
                        long monthOfDay = toBeginDays / 30;

                        timeResidue = timeResidue - toBeginDays * (1000 * 60 * 60 * 24);
                        long toBeginHours = timeResidue / (1000 * 60 * 60);
                        timeResidue = timeResidue - toBeginHours * (1000 * 60 * 60);
                        long toBeginMinutes = timeResidue / (1000 * 60);
                        timeResidue = timeResidue - toBeginMinutes * (1000 * 60);
                        long toBeginSeconds = timeResidue / (1000);

                        // Only the largest non-zero unit is shown: 45 days shows the month format
                        // with 1, and 3 h 20 min shows the hour format with 3. After the
                        // subtractions the upper-bound checks always hold, so the first non-zero
                        // unit wins. A remainder under one second matches no arm, which leaves
                        // deadlineText null and the line hidden.
                        if (monthOfDay > 0) {
                            deadlineText = String.format(Utils.getApp().getString(R.string.st_string_id675), monthOfDay);
                        } else if (toBeginDays > 0 && toBeginDays < 30) {
                            deadlineText = String.format(Utils.getApp().getString(R.string.st_string_id676), toBeginDays);
                        } else if (toBeginHours > 0 && toBeginHours < 24) {
                            deadlineText = String.format(Utils.getApp().getString(R.string.st_string_id677), toBeginHours);
                        } else if (toBeginMinutes > 0 && toBeginMinutes < 60) {
                            deadlineText = String.format(Utils.getApp().getString(R.string.st_string_id678), toBeginMinutes);
                        } else if (toBeginSeconds > 0 && toBeginSeconds < 60) {
                            deadlineText = String.format(Utils.getApp().getString(R.string.st_string_id679), toBeginSeconds);
                        }

                    }

                }

            } else if (studentHomework.status == 2
                    || studentHomework.status == 3) {
                // A negative deadlineTime minus finishTime means the item was finished after its
                // deadline, and a missing deadline skips the check. The red colour is applied only
                // on this path.
                if (studentHomework.deadlineTime != null && studentHomework.deadlineTime - studentHomework.finishTime < 0) {
                    viewHolder.deadlineTextView.setTextColor(context.getResources().getColor(R.color.red_b));
                    deadlineText = Utils.getApp().getString(R.string.st_string_id680);
                }
            }
            if (deadlineText != null) {
                viewHolder.deadlineTextView.setVisibility(View.VISIBLE);
                viewHolder.deadlineTextView.setText(deadlineText);
            } else {
                viewHolder.deadlineTextView.setVisibility(View.GONE);
                viewHolder.deadlineTextView.setText("");
            }


            // An ordered chain maps the item to a label, colour and icon. mode 1 is checked first
            // and overrides every type, and types 14 and 20 are split further by mode or
            // isMicroLesson. Type 22 reuses the mode 1 look, and anything unmatched gets the
            // unknown label and icon.
            byte hwType = studentHomework.type;

            if (studentHomework.mode == 1) {
                viewHolder.typeTextView.setText(Utils.getApp().getString(R.string.st_string_id681));
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.red_a));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_trainear);
            } else if (hwType == 1 || hwType == 10 || hwType == 9) {
                viewHolder.typeTextView.setText(HwTypeConsts.LISTEN_SPEAK);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.red_a));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_gendu);
            } else if (hwType == 4) {
                viewHolder.typeTextView.setText(HwTypeConsts.VIDEO_DUB);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.green_a));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_peiyin);
            } else if (hwType == 3 || hwType == 5) {
                viewHolder.typeTextView.setText(HwTypeConsts.RECORD_VIDEO);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.blue_a));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_luzhi);
            } else if (hwType == 6) {
                viewHolder.typeTextView.setText(HwTypeConsts.CLICK_READ);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.yellow_c));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_clickread);
            } else if (hwType == 11) {
                viewHolder.typeTextView.setText(HwTypeConsts.CLICK_MIX);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.green_a));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_choice);
            } else if (hwType == 13 || hwType == 19) {
                viewHolder.typeTextView.setText(HwTypeConsts.MICRO_CLASS);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.yellow_b));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_miniclass);
            } else if (hwType == 14) {
                // Within type 14, modes 8 and 9 have their own looks, and every other mode falls
                // to the third look.
                if (studentHomework.mode == 8) {
                    viewHolder.typeTextView.setText(HwTypeConsts.INTERACTIVE_VIDEO);
                    viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.red_f));
                    viewHolder.typeImageView.setImageResource(R.drawable.ic_interactivevideo);
                } else if (studentHomework.mode == 9) {
                    viewHolder.typeTextView.setText(HwTypeConsts.CUSTOMIZED_PRACTICE);
                    viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.green_d));
                    viewHolder.typeImageView.setImageResource(R.drawable.ic_personality_2);
                } else {
                    viewHolder.typeTextView.setText(HwTypeConsts.PRACTICE_AFTER_SCHOOL);
                    viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.pink_b));
                    viewHolder.typeImageView.setImageResource(R.drawable.ic_practiceafterschool);
                }
            } else if (hwType == 15) {
                viewHolder.typeTextView.setText(HwTypeConsts.BEFORE_LESSON);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.blue_k));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_preview);
            } else if (hwType == 17 || hwType == 18) {
                viewHolder.typeTextView.setText(HwTypeConsts.KET_LESSON);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.red_g));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_ket);
            } else if (hwType == 16) {
                viewHolder.typeTextView.setText(HwTypeConsts.QB_EXERCISE);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.green_e));
                viewHolder.typeImageView.setImageResource(R.drawable.icon_culling_b);
            } else if (hwType == 20) {
                // isMicroLesson is tested before mode 12, so an item with both shows the
                // micro-class look.
                if (studentHomework.isMicroLesson) {
                    viewHolder.typeTextView.setText(HwTypeConsts.MICRO_CLASS);
                    viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.yellow_b));
                    viewHolder.typeImageView.setImageResource(R.drawable.ic_miniclass);
                } else if (studentHomework.mode == 12) {
                    viewHolder.typeTextView.setText(HwTypeConsts.CUSTOMIZED_PRACTICE);
                    viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.green_d));
                    viewHolder.typeImageView.setImageResource(R.drawable.ic_personality_2);
                } else {
                    viewHolder.typeTextView.setText(HwTypeConsts.MIX_CONTENT);
                    viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.orange_c));
                    viewHolder.typeImageView.setImageResource(R.drawable.ic_newpractice1);
                }
            } else if (hwType == 100) {
                viewHolder.typeTextView.setText(HwTypeConsts.ARENA);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.purple_a));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_game);
            } else if (hwType == 22) {
                viewHolder.typeTextView.setText(Utils.getApp().getString(R.string.st_string_id681));
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.red_a));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_trainear);
            } else {
                viewHolder.typeTextView.setText(HwTypeConsts.UNKNOW);
                viewHolder.typeTextView.setTextColor(context.getResources().getColor(R.color.black_a));
                viewHolder.typeImageView.setImageResource(R.drawable.ic_unknow);
            }

            //重学
            if (type == 1) {
                // The reject marker is updated only in mode 1. In other modes it keeps whatever
                // visibility the row last had.
                if (studentHomework.isRejected) {
                    viewHolder.rejectTextView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rejectTextView.setVisibility(View.GONE);
                }
            }

            // Mode 1 shows who finished. Every other mode shows the score, review or give-up
            // state.
            if (type == 1) {

                //我的作业 显示完成作业人数
                viewHolder.scoreContainer.setVisibility(View.GONE);
                viewHolder.giveupContainer.setVisibility(View.GONE);
                viewHolder.finishInfoContainer.setVisibility(View.VISIBLE);
                // Portraits are rebuilt on every bind. Clearing first stops a recycled row from
                // piling up portraits from earlier items.
                viewHolder.finishInfoList.removeAllViews();

                String finishCount;
                // totalFinishedCount drives the text, while finishedStudents only supplies
                // portraits, so the count can be larger than the number of portraits shown.
                if (studentHomework.totalFinishedCount > 0) {

                    if (studentHomework.finishedStudents != null) {
                        // At most four portraits are added, because the loop breaks at index 4.
                        // Each one is inflated against finishInfoList with attach false, so it
                        // takes that list's layout params and is then added explicitly.
                        for (int i = 0; i < studentHomework.finishedStudents.size(); i++) {
                            if (i < 4) {
                                StudentHomeworkBrief studentHomeworkBrief = studentHomework.finishedStudents.get(i);
                                View finishPortraitView = inflater.inflate(R.layout.item_finish_portrait, viewHolder.finishInfoList, false);
                                ImageView portraitImageView = (ImageView) finishPortraitView.findViewById(R.id.item_finish_portrait_img);
                                ImageView medalImageView = (ImageView) finishPortraitView.findViewById(R.id.item_finish_portrait_medal_img);
                                // sex 0 passes img_boy, and any other value passes img_girl, to
                                // displayGlideImage together with the portrait URL.
                                if (studentHomeworkBrief.sex == 0) {
                                    ImageManager.GetInstance().displayGlideImage(context, studentHomeworkBrief.portraitUrl, portraitImageView, R.drawable.img_boy);
                                } else {
                                    ImageManager.GetInstance().displayGlideImage(context, studentHomeworkBrief.portraitUrl, portraitImageView, R.drawable.img_girl);
                                }
                                // medalType is boxed, so a null value or any value other than 1
                                // hides the medal.
                                if (studentHomeworkBrief.medalType != null && studentHomeworkBrief.medalType.byteValue() == 1) {
                                    medalImageView.setVisibility(View.VISIBLE);
                                } else {
                                    medalImageView.setVisibility(View.GONE);
                                }
                                viewHolder.finishInfoList.addView(finishPortraitView);
                            } else {
                                break;
                            }
                        }
                    }

                    // Above four finishers, a prefix string goes before the count; otherwise the
                    // text is just the count plus the suffix. For example, 7 gives prefix + 7 +
                    // suffix, while 3 gives 3 + suffix.
                    if (studentHomework.totalFinishedCount > 4) {
                        finishCount = Utils.getApp().getString(R.string.st_string_id682) + studentHomework.totalFinishedCount + Utils.getApp().getString(R.string.st_string_id683);
                    } else {
                        finishCount = studentHomework.totalFinishedCount + Utils.getApp().getString(R.string.st_string_id683);
                    }

                } else {
                    // A total of zero or below shows a fixed resource string instead of a number.
                    finishCount = Utils.getApp().getString(R.string.st_string_id685);
                }

                viewHolder.finishCountTextView.setText(finishCount);

            } else {
                //已完成作业显示得分
                viewHolder.finishInfoContainer.setVisibility(View.GONE);

                // Status 4 shows only the give-up container, and any other status shows the score
                // container.
                if (studentHomework.status == 4) {
                    viewHolder.giveupContainer.setVisibility(View.VISIBLE);
                    viewHolder.scoreContainer.setVisibility(View.GONE);
                } else {
                    viewHolder.giveupContainer.setVisibility(View.GONE);
                    viewHolder.scoreContainer.setVisibility(View.VISIBLE);

                    // Types 14, 15, 17 and 18 never show stars. The other types show stars only
                    // when status is 3 and the type is not 20, 100 or 22.
                    if (hwType != 14 && hwType != 15
                            && hwType != 17 && hwType != 18) {
                        if (studentHomework.status == 3) {
                            // For types 20, 100 and 22, a status-3 item shows a feedback label
                            // chosen by whether any comment exists, instead of stars.
                            if (studentHomework.type == 20 || studentHomework.type == 100 || studentHomework.type == 22) {
                                if (DataUtils.isListEmpty(studentHomework.audioCmtDataList) && !StringUtils.isNotEmpty(studentHomework.comment)) {
                                    viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id672));
                                } else {
                                    viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id671));
                                }
                                viewHolder.ratingBar.setVisibility(View.GONE);
                            } else {
                                // A null score is written back into the item as 0. The stars then
                                // show zero, and later binds of this item see 0 instead of null.
                                if (studentHomework.score == null) {
                                    studentHomework.score = 0;
                                }
                                viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id693));
                                // Each star is worth 20 points, so fullScore 100 gives 5 stars and
                                // score 80 gives a rating of 4.0. The star count uses integer
                                // division, so 90 gives 4 stars, while the score divides as a
                                // float, so 90 gives 4.5.
                                viewHolder.ratingBar.setNumStars(studentHomework.fullScore / 20);
                                viewHolder.ratingBar.setVisibility(View.VISIBLE);
                                viewHolder.ratingBar.setRating(studentHomework.score / 20.0f);

                            }
                        } else {
                            viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id673));
                            viewHolder.ratingBar.setVisibility(View.GONE);
                        }
                    } else {
                        //预习没有分数
                        viewHolder.ratingBar.setVisibility(View.GONE);
                        // Status 2 picks its label from isTeacherViewed, and status 3 picks it
                        // from whether any feedback exists. Any other status gets a third fixed
                        // string.
                        if (studentHomework.status == 2) {
                            if (studentHomework.isTeacherViewed) {
                                viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id672));
                            } else {
                                viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id673));
                            }
                        } else if (studentHomework.status == 3) {
                            if (DataUtils.isListEmpty(studentHomework.audioCmtDataList) && !StringUtils.isNotEmpty(studentHomework.comment)) {
                                viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id672));
                            } else {
                                viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id671));
                            }
                        } else {
                            viewHolder.scoreTitleTextView.setText(Utils.getApp().getString(R.string.st_string_id690));
                        }
                    }

                    // Evaluated for every non-give-up item whatever its type, using the same
                    // null-or-not-1 rule as the finisher medals.
                    if (studentHomework.medalType != null && studentHomework.medalType.byteValue() == 1) {
                        viewHolder.medalImageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.medalImageView.setVisibility(View.GONE);
                    }
                }

            }

            // Shown in both modes whenever the count is present. examQuestionCountTv does the same
            // job inside the exam container.
            if (studentHomework.questionBankQuestionCount != null) {
                viewHolder.studentHwCountTextView.setVisibility(View.VISIBLE);
                viewHolder.studentHwCountTextView.setText(String.format(Utils.getApp().getString(R.string.st_string_id428), studentHomework.questionBankQuestionCount));
            } else {
                viewHolder.studentHwCountTextView.setVisibility(View.GONE);
            }

        }

        return rowView;
    }


    /**
     * Caches a row's child views so that rebinding needs no lookups. The two containers switched
     * per item are studentHwContainerLl and examContainerRl, and the exam fields are filled only
     * for type 21 items.
     */
    public final class ViewHolder {

        //全部
        public ImageView typeImageView;
        public TextView typeTextView;
        public TextView rejectTextView;
        public TextView deadlineTextView;
        public TextView titleTextView;
        public TextView timeTextView;

        //我的
        public View scoreContainer;
        public TextView scoreTitleTextView;
        public RatingBar ratingBar;
        public ImageView medalImageView;

        public View giveupContainer;//已放弃
        public View finishInfoContainer;//做完人信息
        public LinearLayout finishInfoList;
        public TextView finishCountTextView;//已做人数

        public TextView studentHwCountTextView;


        public LinearLayout studentHwContainerLl;

        public RelativeLayout examContainerRl;

        public TextView examTitleTv;
        public TextView examStatusTv;
        public TextView examQuestionCountTv;

        public TextView examPublishTimeTv;
        public TextView examDurationTv;

        public TextView examFullScoreTv;
        public TextView examStartEndTimeTv;
        public TextView examFinishStatusTv;
    }

}
