/*
 * Binds a list of student homework summaries to reusable Android list rows. getView inflates a row
 * once, keeps its child views in a ViewHolder stored as the view's tag, and then updateView fills
 * every field from the item at that position, so a recycled row is fully rewritten on each bind.
 * The portrait opens OtherMedalActivity with the item's profile URL. The share control opens a
 * share dialog on the hosting activity, so the context passed in must be a BaseActivity.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.OtherMedalActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.student.response.vo.StudentHomeworkBrief;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.utils.TextUtils;

import java.util.List;
import java.util.Optional;

public class ShowListAdapter extends ArrayAdapter<StudentHomeworkBrief> {

    private LayoutInflater inflater;
    private int layoutResource;
    /**
     * Kept so click handlers can start activities and, for sharing, be cast to BaseActivity.
     */
    private Context context;

    public ShowListAdapter(Context context, int resource, List<StudentHomeworkBrief> objects) {
        super(context, resource, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // With a null parent, the layout root's XML layout_ parameters are not resolved
            // against the list.
            convertView = inflater.inflate(layoutResource, null);
            viewHolder = new ViewHolder();
            viewHolder.hwInfoTextView = (TextView) convertView.findViewById(R.id.item_showlist_hwinfo);
            viewHolder.hwImageView = (ImageView) convertView.findViewById(R.id.item_showlist_img);
            viewHolder.portraitImageView = (ImageView) convertView.findViewById(R.id.item_showlist_portrait);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.item_showlist_name);
            viewHolder.vipImageView = (ImageView) convertView.findViewById(R.id.item_showlist_vip_img);
            viewHolder.levelTextView = (TextView) convertView.findViewById(R.id.item_showlist_level);
            viewHolder.shareTextView = convertView.findViewById(R.id.item_showlist_share);
            viewHolder.praiseTextView = (TextView) convertView.findViewById(R.id.item_showlist_praise);
            viewHolder.playBtnImageView = (ImageView) convertView.findViewById(R.id.item_showlist_play_btn);
            viewHolder.orgNameTV = (TextView) convertView.findViewById(R.id.item_showlist_orgName);
            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        updateView(viewHolder, getItem(position));
        return convertView;
    }

    /**
     * Sets every field on each call, using empty text or a bundled drawable when a value is null,
     * because the holder may still show the previous item of a recycled row.
     */
    private void updateView(ViewHolder viewHolder, StudentHomeworkBrief item) {
        if (item.title != null) {
            viewHolder.hwInfoTextView.setText(item.title);
        } else {
            viewHolder.hwInfoTextView.setText("");
        }

        if (item.coverUrl != null) {
            ImageManager.GetInstance().displayDefaultImage(item.coverUrl, viewHolder.hwImageView);
        } else {
            viewHolder.hwImageView.setImageResource(R.drawable.img_showbg);
        }

        if (item.portraitUrl != null) {
            ImageManager.GetInstance().displayDefaultImage(item.portraitUrl, viewHolder.portraitImageView);
        } else {
            viewHolder.portraitImageView.setImageResource(R.drawable.img_boy);
        }
        if (item.profileWebUrl != null) {
            viewHolder.portraitImageView.setOnClickListener((v) -> {
                OtherMedalActivity.Start(context, item.profileWebUrl);
            });
        } else {
            viewHolder.portraitImageView.setClickable(false);
        }
        // Uses the organization student's name first; if getOrganizationStudent or its name is
        // null, it falls back to item.name, then to "". For example, an organization student with
        // a null name and item.name "Ann" shows "Ann".
        String name = Optional.of(item)
                .map(i -> i.getOrganizationStudent())
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(item).map(i -> i.name).orElse(""));
        viewHolder.nameTextView.setText(name);

        if (item.isVIP) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space so the row does not shift; the level view below
            // uses GONE and collapses instead.
            viewHolder.vipImageView.setVisibility(View.INVISIBLE);
        }
        if (item.level != null) {
            viewHolder.levelTextView.setVisibility(View.VISIBLE);
            viewHolder.levelTextView.setText(item.level);
        } else {
            viewHolder.levelTextView.setVisibility(View.GONE);
            viewHolder.levelTextView.setText("");
        }
        // likeCount is shown through TextUtils.getStudyCountStr rather than as a raw number.
        viewHolder.praiseTextView.setText(TextUtils.getStudyCountStr(item.likeCount));
        // The listener is replaced on every bind so it captures the current item's id. The two
        // callbacks share that homework to the WxFriends and WxTimeline targets. A context that is
        // not a BaseActivity throws ClassCastException here on click.
        viewHolder.shareTextView.setOnClickListener((e) -> {
            ((BaseActivity) context).showShareDialog(
                    (v) -> ((BaseActivity) context).shareHwTo(item.id, ShareUtils.ShareType.WxFriends),
                    (v) -> ((BaseActivity) context).shareHwTo(item.id, ShareUtils.ShareType.WxTimeline));
        });

        viewHolder.orgNameTV.setText(item.orgName);

    }

    /**
     * Holds one row's child views so each is looked up only once per inflated row.
     */
    public final class ViewHolder {
        public TextView hwInfoTextView;
        public ImageView hwImageView;
        public ImageView portraitImageView;
        public TextView nameTextView;
        public ImageView vipImageView;
        public TextView levelTextView;
        public View shareTextView;
        public TextView praiseTextView;
        public ImageView playBtnImageView;
        public TextView orgNameTV;
    }

}
