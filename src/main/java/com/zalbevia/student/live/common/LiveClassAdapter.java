/*
 * Renders one card per class in one of three shapes, chosen by the class's liveroom: no room, a
 * room with status 1, or a room with any other status. getView inflates item_live_header only when
 * no recycled view is given, and stores its children in a ViewHolder kept as the view's tag. Each
 * shape resets the visibility, text, background or click listener of the views it uses, because a
 * recycled view may still carry state from a row of another shape. A tap either opens the player
 * through the hosting BaseActivity's gotoWatchLive or opens LiveClassActivity for the class.
 */
package com.zalbevia.student.live.common;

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
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.utils.CommonUtils;

import java.util.List;

/**
 * 各个班级最新的直播视频列表
 *
 */
public class LiveClassAdapter extends ArrayAdapter<Clazz> {

    /**
     * Held as a BaseActivity so gotoWatchLive can be reached. The constructor casts the given
     * Context, so passing any other kind of Context throws ClassCastException.
     */
    BaseActivity context;

    public LiveClassAdapter(Context context, int resource, List<Clazz> objects) {
        super(context, resource, objects);
        this.context = (BaseActivity) context;
    }

    /**
     * Holds the child views of one inflated row, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView liveClassTV;//班级名称
        TextView liveOwnerTV;//老师名称
        TextView liveTagTV;//标签
        TextView recordCountTV;//录播回放个数
        TextView liveMoreBtn;//查看更多录播回放

        View rightLayout;//右边区域
        ImageView liveCoverImg;//直播或者录播列表的封面
        ImageView liveStatusImg;//直播或者录播标签
        TextView teacherNameTV;//讲师名称
        TextView recordLengthTV;//回放视频时长

        View rootLayout;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View clazzHeaderLayout;
        final Clazz clazz = (Clazz) getItem(position);
        // A null convertView means no recycled row is available, so a new layout is inflated and
        // its children are looked up once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            clazzHeaderLayout = LayoutInflater.from(context).inflate(R.layout.item_live_header, null);
            clazzHeaderLayout.setTag(viewHolder);
            viewHolder.rootLayout = clazzHeaderLayout.findViewById(R.id.root);
            viewHolder.liveClassTV = clazzHeaderLayout.findViewById(R.id.live_class_title);
            viewHolder.liveOwnerTV = clazzHeaderLayout.findViewById(R.id.live_owner);
            viewHolder.liveTagTV = clazzHeaderLayout.findViewById(R.id.live_tag);
            viewHolder.recordCountTV = clazzHeaderLayout.findViewById(R.id.live_record_count);
            viewHolder.liveMoreBtn = clazzHeaderLayout.findViewById(R.id.live_more_btn);

            viewHolder.rightLayout = clazzHeaderLayout.findViewById(R.id.right_layout);
            viewHolder.teacherNameTV = clazzHeaderLayout.findViewById(R.id.live_teacher_name);
            viewHolder.recordLengthTV = clazzHeaderLayout.findViewById(R.id.live_record_length);
            viewHolder.liveCoverImg = clazzHeaderLayout.findViewById(R.id.live_cover);
            viewHolder.liveStatusImg = clazzHeaderLayout.findViewById(R.id.live_status_img);
        } else {
            clazzHeaderLayout = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (clazz.liveroom != null) {
            // Status 1 is drawn as a live room. It gets the live background, a tap on the card
            // opens the player for this room, and the more button opens this class's room list.
            if (clazz.liveroom.status == 1) {
                viewHolder.rootLayout
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.bg_livevideo));
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // 跳转直播
                        context.gotoWatchLive(clazz.liveroom.id);
                    }
                });
                // The title is the class info followed by a string resource. The same title is
                // built in all three shapes.
                viewHolder.liveClassTV.setText(clazz.info + Utils.getApp().getString(R.string.st_string_id947));
                viewHolder.liveOwnerTV.setVisibility(View.VISIBLE);
                viewHolder.liveOwnerTV.setText(clazz.liveroom.teacher.name + Utils.getApp().getString(R.string.st_string_id904));
                // Shows the first tag, or hides the tag view when the tag list is empty.
                if (clazz.liveroom.tags.isEmpty()) {
                    viewHolder.liveTagTV.setVisibility(View.GONE);
                } else {
                    viewHolder.liveTagTV.setVisibility(View.VISIBLE);
                    viewHolder.liveTagTV.setText(clazz.liveroom.tags.get(0).name);
                }
                // A live room shows no recording count and no duration, only the live badge, the
                // cover and the teacher name.
                viewHolder.recordCountTV.setVisibility(View.GONE);
                viewHolder.liveMoreBtn.setVisibility(View.VISIBLE);
                viewHolder.liveMoreBtn.setClickable(true);
                viewHolder.liveMoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // 跳转直播史
                        LiveClassActivity.Start(context, clazz);
                    }
                });

                viewHolder.rightLayout.setVisibility(View.VISIBLE);
                viewHolder.liveStatusImg.setImageResource(R.drawable.ic_live);

                ImageManager.GetInstance().displayDefaultImage(clazz.liveroom.coverUrl, viewHolder.liveCoverImg);
                viewHolder.teacherNameTV.setText(clazz.liveroom.teacher.name);
                viewHolder.recordLengthTV.setVisibility(View.GONE);

            } else {
                // Any status other than 1 is drawn as a recording. Here a tap on the card opens
                // LiveClassActivity instead of the player.
                viewHolder.rootLayout
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.bg_videotape));
                // Clears any selected state the recycled view may still carry.
                viewHolder.rootLayout.setSelected(false);

                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // 跳转直播史
                        LiveClassActivity.Start(context, clazz);
                    }
                });

                viewHolder.liveClassTV.setText(clazz.info + Utils.getApp().getString(R.string.st_string_id947));
                viewHolder.liveOwnerTV.setVisibility(View.GONE);
                viewHolder.liveTagTV.setVisibility(View.GONE);
                viewHolder.recordCountTV.setVisibility(View.VISIBLE);
                // The count string resource is used as a format pattern and filled with the
                // class's recordVideoCount.
                viewHolder.recordCountTV.setText(String.format(Utils.getApp().getString(R.string.st_string_id952), clazz.recordVideoCount));
                viewHolder.liveMoreBtn.setVisibility(View.VISIBLE);
                // The more button stays visible but is made non-clickable, so it no longer handles
                // taps itself, even if a listener from a recycled live row is still attached.
                viewHolder.liveMoreBtn.setClickable(false);

                viewHolder.rightLayout.setVisibility(View.VISIBLE);
                viewHolder.liveStatusImg.setImageResource(R.drawable.ic_recordlive);

                ImageManager.GetInstance().displayDefaultImage(clazz.liveroom.coverUrl, viewHolder.liveCoverImg);
                viewHolder.teacherNameTV.setText(clazz.liveroom.teacher.name);
                viewHolder.recordLengthTV.setVisibility(View.VISIBLE);
                // The duration is the liveroom's recordVideoLength, formatted by CommonUtils.
                viewHolder.recordLengthTV
                    .setText(CommonUtils.GetFormatVideoLengthStr(clazz.liveroom.recordVideoLength));
            }

        } else {
            // A class with no liveroom gets the empty-content background and a fixed message in
            // place of the recording count.
            viewHolder.rootLayout
                .setBackground(ContextCompat.getDrawable(context, R.drawable.bg_nocontent));
            // The empty listener replaces whatever navigation a recycled row had attached, so
            // tapping an empty class does nothing.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                }
            });
            viewHolder.liveClassTV.setText(clazz.info + Utils.getApp().getString(R.string.st_string_id947));
            viewHolder.liveOwnerTV.setVisibility(View.GONE);
            viewHolder.liveTagTV.setVisibility(View.GONE);
            viewHolder.recordCountTV.setVisibility(View.VISIBLE);
            viewHolder.recordCountTV.setText(Utils.getApp().getString(R.string.st_string_id954));
            viewHolder.liveMoreBtn.setVisibility(View.GONE);

            // Hides the right area, because this shape sets no cover, badge, teacher name or
            // duration.
            viewHolder.rightLayout.setVisibility(View.GONE);

        }
        return clazzHeaderLayout;
    }
}
