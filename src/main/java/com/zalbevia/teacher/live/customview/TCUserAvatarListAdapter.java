/*
 * Feeds avatar images to a RecyclerView from a list of TCSimpleUserInfo. addUserInfoList replaces
 * the whole backing list rather than appending to it. It can also drop users whose IMId matches a
 * given id, and then it tells the view to rebind every item. onCreateViewHolder inflates one
 * avatar item. onBindViewHolder passes that position's faceUrl to TCUtils, with img_boy as the
 * drawable argument.
 */
package com.zalbevia.teacher.live.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.live.im.TCSimpleUserInfo;
import com.zalbevia.student.txvideosdk.utils.TCUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TCUserAvatarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<TCSimpleUserInfo> mUserAvatarList;
    Context mContext;

    public TCUserAvatarListAdapter(Context context) {
        mContext = context;
        mUserAvatarList = new ArrayList<TCSimpleUserInfo>();
    }

    /**
     * A null userList leaves the current list and the display unchanged. For example, IMIds a, b,
     * a with skipIMId "a" leave a single entry, b.
     */
    public void addUserInfoList(List<TCSimpleUserInfo> userList, String skipIMId) {
        if(userList != null) {
            //剔除指定IMId的用户
            if(StringUtils.isNotEmpty(skipIMId)) {
                ArrayList<TCSimpleUserInfo> filteredUserList = new ArrayList<TCSimpleUserInfo>();
                for(TCSimpleUserInfo userInfo : userList) {
                    if(!skipIMId.equals(userInfo.IMId)) {
                        filteredUserList.add(userInfo);
                    }
                }
                mUserAvatarList = filteredUserList;
                notifyDataSetChanged();
            } else {
                // With no id to skip, the caller's list object itself becomes the backing list, so
                // later changes the caller makes to it are read by the adapter.
                mUserAvatarList = (ArrayList<TCSimpleUserInfo>)userList;
                notifyDataSetChanged();
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.te_item_user_avatar, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarViewHolder viewHolder = (AvatarViewHolder)holder;
        // The position indexes the list set by the most recent addUserInfoList call, which
        // getItemCount also sizes.
        TCUtils.showPicWithUrl(mContext,viewHolder.ivAvatar, mUserAvatarList.get(position).faceUrl, R.drawable.img_boy);
    }

    @Override
    public int getItemCount() {
        return mUserAvatarList != null ? mUserAvatarList.size() : 0;
    }

    private class AvatarViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAvatar;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
