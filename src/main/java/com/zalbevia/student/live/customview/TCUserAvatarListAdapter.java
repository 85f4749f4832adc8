/*
 * Feeds a RecyclerView with one portrait per chat-room member. addUserInfoList swaps in a filtered
 * copy of the members and redraws. Each bound row loads the member's face URL or, when there is
 * none, a fixed default drawable.
 */
package com.zalbevia.student.live.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.R;
import com.zalbevia.student.live.im.TCSimpleUserInfo;
import com.zalbevia.teacher.manager.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Horizontal row of the chat room members' portraits on the live player.
 */
public class TCUserAvatarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty and is replaced rather than changed in place, so it is never null and the
     * caller's own list is not kept.
     */
    ArrayList<TCSimpleUserInfo> mUserAvatarList;
    Context mContext;

    public TCUserAvatarListAdapter(Context context) {
        mContext = context;
        mUserAvatarList = new ArrayList<>();
    }

    /**
     * Replaces the shown members with userList, leaving out the user whose IM id is skipIMId. A
     * null list keeps the current contents.
     */
    public void addUserInfoList(List<TCSimpleUserInfo> userList, String skipIMId) {
        if (userList == null) {
            return;
        }
        ArrayList<TCSimpleUserInfo> filteredUserList = new ArrayList<>();
        for (TCSimpleUserInfo userInfo : userList) {
            // A null or empty skipIMId keeps every member; otherwise members with that IM id are
            // dropped. For example, a list of 5 with one match shows 4.
            if (StringUtils.isEmpty(skipIMId) || !skipIMId.equals(userInfo.IMId)) {
                filteredUserList.add(userInfo);
            }
        }
        mUserAvatarList = filteredUserList;
        // Refreshes the whole set, because the new list may differ at any position.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_avatar, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarViewHolder viewHolder = (AvatarViewHolder) holder;
        String faceUrl = mUserAvatarList.get(position).faceUrl;
        // Rows are recycled, so the empty-URL branch sets an image too; otherwise a reused row
        // would keep the previous member's portrait.
        if (StringUtils.isNotEmpty(faceUrl)) {
            ImageManager.GetInstance().displayPortrait(faceUrl, viewHolder.ivAvatar);
        } else {
            viewHolder.ivAvatar.setImageResource(R.drawable.img_boy);
        }
    }

    @Override
    public int getItemCount() {
        return mUserAvatarList.size();
    }

    private static class AvatarViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAvatar;

        AvatarViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
        }
    }
}
