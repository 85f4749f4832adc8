/*
 * Binds each StudentHomework in a list to a recycled row that shows a portrait, a name, a finish
 * time, a tip line, a mark and a status button. getView looks up the row's cached child views
 * through a ViewHolder kept in the view tag, then branches on item.status and, for statuses 2 and
 * 3, on item.type. Recycled rows keep their old texts, colors and visibilities, so each branch
 * sets every view it uses. For status 1 with no lastRemindTime, the status button calls
 * networkManager.remindStudent and posts an HwUpdateEvent through EventManager when the call
 * succeeds. Score colors are picked with thresholds read first from HomeworkManager's current
 * homework, then from the item, then from fixed defaults.
 */
package com.zalbevia.teacher.adapter.classhw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.TERoundTextView;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * getView inflates te_item_hwcoverlist for every row, so the textViewResourceId given to super
 * does not shape the rows it returns.
 */
public class HwCoverListAdapter extends ArrayAdapter<StudentHomework> {

    private static final String TAG = "HwCoverListAdapter";

    /**
     * Built once from the constructor's context and reused each time a new row has to be inflated.
     */
    private final LayoutInflater inflater;

    /**
     * Used for ContextCompat color lookups and for ImageManager when loading portraits.
     */
    private final Context context;

    /**
     * Singleton fetched once; the remind click handler and its failure callback both use it.
     */
    private final NetworkManager networkManager;

    public HwCoverListAdapter(Context context, int textViewResourceId,
                              List<StudentHomework> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        networkManager = NetworkManager.getInstance();
    }

    /**
     * Holds the child views found once per inflated row, so a recycled row is rebound without
     * repeating findViewById.
     */
    public final class ViewHolder {
        public ImageView portraitImageView;
        public TextView nameTextView;
        public TextView timeTextView;
        public TextView expireTextView;
        public TextView tipTextView;
        public TextView markTextView;
        public TextView costTimeTextView;
        public TERoundTextView statusTextView;
        public ImageView skippedTagImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no recycled row to offer, so a new one is inflated
        // and its holder filled.
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the list attaches the returned row itself; parent is
            // passed only so the row's layout params are resolved.
            convertView = inflater.inflate(
                    R.layout.te_item_hwcoverlist, parent, false);

            holder.portraitImageView = (ImageView) convertView.findViewById(R.id.item_portrait_img);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.item_name);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.item_time);
            holder.expireTextView = (TextView) convertView.findViewById(R.id.item_expire_finish);
            holder.tipTextView = (TextView) convertView.findViewById(R.id.item_tip);
            holder.markTextView = (TextView) convertView.findViewById(R.id.item_mark);
            holder.costTimeTextView = (TextView) convertView.findViewById(R.id.item_cost_time);
            holder.statusTextView = (TERoundTextView) convertView.findViewById(R.id.item_status);
            holder.skippedTagImageView = (ImageView) convertView.findViewById(R.id.item_skipped_tag_iv);

            // Storing the holder in the tag is what lets the else branch below recover it from a
            // recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden on every bind, and no branch below makes it visible again.
        holder.costTimeTextView.setVisibility(View.GONE);

        final StudentHomework item = getItem(position);

        // set portrait
        if (StringUtils.isNotEmpty(item.student.portraitUrl)) {
            ImageManager.GetInstance(context).displayPortrait(item.student.portraitUrl, holder.portraitImageView);
        } else {
            if (item.student.sex == null) {
                holder.portraitImageView.setImageResource(R.drawable.img_boy);
            } else {
                if (item.student.sex.byteValue() == 0) {
                    holder.portraitImageView.setImageResource(R.drawable.img_boy);
                } else {
                    holder.portraitImageView.setImageResource(R.drawable.img_girl);
                }
            }
        }

        // set name of student
        final String alias = Optional.of(item).map(i -> i.student).map(s -> s.alias).orElse("");
        // Prefers the organization student's name, then student.name, then "". Any null link along
        // the Optional chain falls through to the next choice, so realName is never null.
        final String realName = Optional.of(item).map(i -> i.student).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(() -> Optional.of(item).map(i -> i.student).map(s -> s.name).orElse(""));

        // With alias "x" and realName "y" the row reads "y · x"; with an empty alias it reads just
        // "y".
        if (!alias.isEmpty()) {
            holder.nameTextView.setText(String.format(Locale.getDefault(), "%s · %s", realName, item.student.alias));
        } else {
            holder.nameTextView.setText(realName);
        }


        // Each case sets the time, expire, tip, mark and status views, so values left by the row's
        // previous item are replaced.
        switch (item.status) {
            // Tip and button show the same te_string_id870 text. The button gets a transparent
            // fill, a gray border and gray text, and does not respond to taps.
            case 4:
                holder.timeTextView.setVisibility(View.GONE);
                holder.expireTextView.setVisibility(View.GONE);
                holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id870));
                holder.markTextView.setText("");
                holder.statusTextView.setClickable(false);
                holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id870));
                holder.statusTextView.setSolidColor(ContextCompat.getColor(context, R.color.te_full_trans));
                holder.statusTextView.setBorderColor(ContextCompat.getColor(context, R.color.te_gray_b));
                holder.statusTextView.setTextColor((ContextCompat.getColor(context, R.color.te_gray_b)));
                break;
            case 1:
                // The tip depends only on isRejected; the mark is then cleared and both time views
                // are hidden.
                if (item.isRejected) {
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id171));
                } else {
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id375));
                }
                holder.markTextView.setText("");
                holder.timeTextView.setVisibility(View.GONE);
                holder.expireTextView.setVisibility(View.GONE);
                // With no lastRemindTime, the button is an outlined blue clickable reminder. Once
                // a reminder time exists, the same button turns gray and is not clickable.
                if (item.lastRemindTime == null) {
                    holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id839));
                    holder.statusTextView.setSolidColor(ContextCompat.getColor(context, R.color.te_full_trans));
                    holder.statusTextView.setBorderColor(ContextCompat.getColor(context, R.color.te_blue_c));
                    holder.statusTextView.setTextColor((ContextCompat.getColor(context, R.color.te_blue_c)));
                    holder.statusTextView.setClickable(true);
                    // A new listener is made on each bind and captures this row's item, so a
                    // recycled button replaces the previous item's listener.
                    holder.statusTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button's look is not changed here; a successful call only posts
                            // HwUpdateEvent so that subscribers can reload the data. A failure is
                            // passed to handleNetworkFailure.
                            networkManager.remindStudent(item.id,
                                    new RequestListener<BaseResponse>() {
                                        @Override
                                        public void onSuccess(BaseResponse response) {
                                            EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());

                                        }

                                        @Override
                                        public void onFailure(BaseException e, Throwable throwable) {
                                            networkManager.handleNetworkFailure(e, throwable);
                                        }
                                    });

                        }
                    });
                } else {
                    holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id840));
                    holder.statusTextView.setClickable(false);
                    holder.statusTextView.setSolidColor(ContextCompat.getColor(context, R.color.te_full_trans));
                    holder.statusTextView.setBorderColor(ContextCompat.getColor(context, R.color.te_gray_b));
                    holder.statusTextView.setTextColor((ContextCompat.getColor(context, R.color.te_gray_b)));
                }
                break;
            case 3:
                holder.timeTextView.setVisibility(View.VISIBLE);

                // The expire view is shown only when a deadline exists and finishTime is strictly
                // later than it; a finishTime equal to the deadline counts as on time. A late
                // row's time text ends with a full-width comma so it reads on into the expire
                // view.
                if (item.deadlineTime != null) {
                    if (item.finishTime > item.deadlineTime) {
                        holder.timeTextView.setText(CommonUtils.GetChineseDateString(item.finishTime) + "，");
                        holder.expireTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.expireTextView.setVisibility(View.GONE);
                        holder.timeTextView.setText(CommonUtils.GetChineseDateString(item.finishTime));
                    }
                } else {
                    holder.expireTextView.setVisibility(View.GONE);
                    holder.timeTextView.setText(CommonUtils.GetChineseDateString(item.finishTime));
                }

                // Types 14, 15, 17 and 18 clear the mark and put a rate and a duration in the tip.
                // The cast to int truncates, so a practiceCorrectRate of 0.876 shows as 87.
                if (item.type.byteValue() == 14) {
                    holder.markTextView.setText("");
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id841) + (int) (item.practiceCorrectRate * 100) + Utils.getApp().getString(R.string.te_string_id842) + CommonUtils.GetHourMinSecString(item.practiceLength));
                    // The button text follows isTeacherViewed, and setBtnViewMode gets its
                    // negation: blue while unviewed, gray once viewed.
                    holder.statusTextView.setText(item.isTeacherViewed ? Utils.getApp().getString(R.string.te_string_id850) : Utils.getApp().getString(R.string.te_string_id2530));
                    setBtnViewMode(holder.statusTextView, !item.isTeacherViewed);
                } else if (item.type.byteValue() == 15) {
                    holder.markTextView.setText("");
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id843) + CommonUtils.GetHourMinSecString(item.practiceLength));
                    holder.statusTextView.setText(item.isTeacherViewed ? Utils.getApp().getString(R.string.te_string_id850) : Utils.getApp().getString(R.string.te_string_id2530));
                    setBtnViewMode(holder.statusTextView, !item.isTeacherViewed);
                } else if(item.type.byteValue() == 17) {
                    holder.markTextView.setText("");
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id844) + ((int) (item.masterWordRate * 100)) + Utils.getApp().getString(R.string.te_string_id842) + CommonUtils.GetHourMinSecString(item.practiceLength));
                    holder.statusTextView.setText(item.isTeacherViewed ? Utils.getApp().getString(R.string.te_string_id850) : Utils.getApp().getString(R.string.te_string_id2530));
                    setBtnViewMode(holder.statusTextView, !item.isTeacherViewed);
                } else if (item.type.byteValue() == 18) {
                    holder.markTextView.setText("");
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id841) + (int) (item.practiceCorrectRate * 100) + Utils.getApp().getString(R.string.te_string_id842) + CommonUtils.GetHourMinSecString(item.practiceLength));
                    holder.statusTextView.setText(item.isTeacherViewed ? Utils.getApp().getString(R.string.te_string_id850) : Utils.getApp().getString(R.string.te_string_id2530));
                    setBtnViewMode(holder.statusTextView, !item.isTeacherViewed);
                } else {
                    // Any other type shows item.score, colored against thresholds on a five-point
                    // scale scaled to fullScore. With fullScore 100 and the defaults 4.0 and 2.5,
                    // the cutoffs are 80 and 50, so a score of 65 turns yellow.
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id380));

                    holder.markTextView.setText("" + item.score);
                    if (item.score.intValue() >= (getIflyExcellentThreshold(item) / 5.0d * item.fullScore)) {
                        holder.markTextView.setTextColor(ContextCompat.getColor(context, R.color.te_green_a));
                    } else if (item.score >= (getIflyGoodThreshold(item) / 5.0d * item.fullScore)) {
                        holder.markTextView.setTextColor(ContextCompat.getColor(context, R.color.te_yellow_c));
                    } else {
                        holder.markTextView.setTextColor(ContextCompat.getColor(context, R.color.te_red_a));
                    }
                    holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id850));
                    // For these types the button is always gray, whatever isTeacherViewed holds.
                    setBtnViewMode(holder.statusTextView, false);
                }

                break;
            case 2:
                // Same finish-time and expire handling as in case 3.
                holder.timeTextView.setVisibility(View.VISIBLE);

                if (item.deadlineTime != null) {
                    if (item.finishTime > item.deadlineTime) {
                        holder.timeTextView.setText(CommonUtils.GetChineseDateString(item.finishTime) + "，");
                        holder.expireTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.expireTextView.setVisibility(View.GONE);
                        holder.timeTextView.setText(CommonUtils.GetChineseDateString(item.finishTime));
                    }
                } else {
                    holder.expireTextView.setVisibility(View.GONE);
                    holder.timeTextView.setText(CommonUtils.GetChineseDateString(item.finishTime));
                }

                if (item.type.byteValue() == 14) {
                    holder.markTextView.setText("");
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id841) + (int) (item.practiceCorrectRate * 100) + Utils.getApp().getString(R.string.te_string_id842) + CommonUtils.GetHourMinSecString(item.practiceLength));
                } else if (item.type.byteValue() == 15) {
                    holder.markTextView.setText("");
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id843) + CommonUtils.GetHourMinSecString(item.practiceLength));
                } else if(item.type.byteValue() == 17) {
                    holder.markTextView.setText("");
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id844) + ((int) (item.masterWordRate * 100)) + Utils.getApp().getString(R.string.te_string_id842) + CommonUtils.GetHourMinSecString(item.practiceLength));
                } else if (item.type.byteValue() == 18) {
                    holder.markTextView.setText("");
                    holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id841) + (int) (item.practiceCorrectRate * 100) + Utils.getApp().getString(R.string.te_string_id842) + CommonUtils.GetHourMinSecString(item.practiceLength));
                } else {
                    // suggestScore is compared against threshold × 20, which assumes a 100-point
                    // scale whatever fullScore is. With the defaults, 80 or more is green, 50 to
                    // 79 is yellow, and anything lower is red.
                    if (item.suggestScore != null) {
                        holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id377));
                        holder.markTextView.setText("" + item.suggestScore);
                        holder.markTextView.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
                        if (item.suggestScore >= getIflyExcellentThreshold(item) * 20.0) {
                            holder.markTextView.setTextColor(ContextCompat.getColor(context, R.color.te_green_a));
                        } else if (item.suggestScore >= getIflyGoodThreshold(item) * 20.0) {
                            holder.markTextView.setTextColor(ContextCompat.getColor(context, R.color.te_yellow_c));
                        } else {
                            holder.markTextView.setTextColor(ContextCompat.getColor(context, R.color.te_red_a));
                        }
                    } else {
                        // With no suggestScore, the tip changes and the mark is cleared, so no
                        // color needs setting.
                        holder.tipTextView.setText(Utils.getApp().getString(R.string.te_string_id203));
                        holder.markTextView.setText("");
                    }
                }

                // Only the four practice types take their button text from isTeacherViewed. Every
                // other type shows te_string_id2530 on a blue button.
                if (item.type.byteValue() == 14 || item.type.byteValue() == 15 || item.type.byteValue() == 17 || item.type.byteValue() == 18) {
                    holder.statusTextView.setText(item.isTeacherViewed ? Utils.getApp().getString(R.string.te_string_id850) : Utils.getApp().getString(R.string.te_string_id2530));
                    setBtnViewMode(holder.statusTextView, !item.isTeacherViewed);
                } else {
                    holder.statusTextView.setText(Utils.getApp().getString(R.string.te_string_id2530));
                    setBtnViewMode(holder.statusTextView, true);
                }
                break;

        }

        // The tag is set on each bind, so a recycled row never keeps the previous item's skipped
        // marker.
        if (item.skippedQuestionCount > 0) {
            holder.skippedTagImageView.setVisibility(View.VISIBLE);
        } else {
            holder.skippedTagImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Makes the button non-clickable and gives it a transparent border with white text in both
     * modes. isCheck true gives it a blue fill, and false gives it a gray fill.
     */
    private void setBtnViewMode(TERoundTextView view, boolean isCheck) {
        view.setClickable(false);
        if (isCheck) {
            view.setSolidColor(ContextCompat.getColor(context, R.color.te_blue_c));
            view.setBorderColor(ContextCompat.getColor(context, R.color.te_full_trans));
            view.setTextColor((ContextCompat.getColor(context, R.color.te_white)));
        } else {
            view.setSolidColor(ContextCompat.getColor(context, R.color.te_gray_b));
            view.setBorderColor(ContextCompat.getColor(context, R.color.te_full_trans));
            view.setTextColor((ContextCompat.getColor(context, R.color.te_white)));
        }
    }

    /**
     * Lookup order is the homework held by HomeworkManager, then this item's own value, then 4.0.
     * Callers read the result on a five-point scale: they divide it by 5 or multiply it by 20.
     */
    private double getIflyExcellentThreshold(StudentHomework studentHomework) {
        if (HomeworkManager.GetInstance().getHomework() != null && HomeworkManager.GetInstance().getHomework().iflyExcellentThreshold != null) {
            return HomeworkManager.GetInstance().getHomework().iflyExcellentThreshold;
        } else if (studentHomework.iflyExcellentThreshold != null) {
            return studentHomework.iflyExcellentThreshold;
        } else {
            return 4.0d; // default value
        }
    }

    /**
     * Same lookup order as the excellent threshold, with 2.5 as the fallback. When neither value
     * is set, the good cutoff lands at half of the full score.
     */
    private double getIflyGoodThreshold(StudentHomework studentHomework) {
        if (HomeworkManager.GetInstance().getHomework() != null && HomeworkManager.GetInstance().getHomework().iflyGoodThreshold != null) {
            return HomeworkManager.GetInstance().getHomework().iflyGoodThreshold;
        } else if (studentHomework.iflyGoodThreshold != null) {
            return studentHomework.iflyGoodThreshold;
        } else {
            return 2.5d; // default value
        }
    }
}
