/*
 * Shows an organization's teachers in a paged, pull-to-refresh list, and lets the user edit a
 * teacher, add a new one, or delete one after confirming. The organization id is read from the
 * launch intent. refresh fetches the first page and replaces the adapter's data, while loadMore
 * requests the next page using the current item count as the offset and appends the results. After
 * each load, the loaded count is compared with the server's totalCount to decide whether further
 * loading stays enabled. A teacher add/update event reloads the whole list, and the adapter sends
 * delete requests and removes the row locally when one succeeds.
 */
package com.zalbevia.teacher.activity.teachermanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ORGTeacherListResponse;
import com.zalbevia.teacher.response.vo.Account;
import com.zalbevia.teacher.response.vo.OrganizationTeacher;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherManageActivity extends BaseActivity {

    public static final String INTENT_ORG_ID = "intent_org_id";
    /**
     * Number of teachers requested per call, shared by refresh and loadMore.
     */
    public static final int PAGE_SIZE = 15;

    // UI references.
    private RecyclerView teacherListRv;
    private SmartRefreshLayout teacherListSrl;
    private TERoundTextView confirmRtv;

    private TeacherAdapter teacherAdapter;
    /**
     * Set once in initData, defaulting to 0 when the extra is absent; sent with every list and
     * delete request and passed to the edit screen.
     */
    private int orgId;

    public static void start(Context c, int orgId) {
        Intent i = new Intent(c, TeacherManageActivity.class);
        i.putExtra(INTENT_ORG_ID, orgId);
        c.startActivity(i);
    }

    /**
     * Reloads from the first page with the loading dialog whenever an add/update event arrives, so
     * changes made on the edit screen show up here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.TeacherAddUpdateEvent event) {
        refresh(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_teacher_manage);
        // Must run before initView and refresh, because the click handlers and the network
        // requests read orgId.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        orgId = getIntent().getIntExtra(INTENT_ORG_ID, 0);
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_teacher_manage));
        addBackBtn();

        teacherListRv = findViewById(R.id.teacher_list_rv);
        teacherListSrl = findViewById(R.id.teacher_list_srl);
        confirmRtv = findViewById(R.id.confirm_rtv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(teacherListSrl, mActivity);
        teacherListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Passes false so a pull-down finishes the layout's own header animation instead
                // of showing and hiding the loading dialog.
                refresh(false);
            }
        });

        teacherListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        teacherListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Every item gets 16dp on the left, right and top, but only the last item gets a
                // bottom inset, so the gap between neighbours is 16dp rather than 32dp. For
                // example, with three items, only position 2 receives the bottom space.
                int position = parent.getChildAdapterPosition(view);
                int space = ViewUtils.dp2px(mActivity, 16);
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = space;
                } else {
                    outRect.bottom = 0;
                }
            }
        });

        teacherAdapter = new TeacherAdapter(R.layout.te_item_teachermanage_teacher, new ArrayList<>());
        teacherAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Opens the tapped teacher with mode 2, while the confirm button below opens the same
            // screen with no teacher and mode 1.
            TeacherInfoEditActivity.start(mActivity, orgId, teacherAdapter.getData().get(position), (byte) 2);
        });
        teacherListRv.setAdapter(teacherAdapter);

        confirmRtv.setOnClickListener(v -> {
            TeacherInfoEditActivity.start(mActivity, orgId, null, (byte) 1);
        });
    }

    public void refresh(boolean isShowLoading) {
        if (isShowLoading) {
            showLoading("");
        }
        hideHintView();

        // The offset is always 0, so a refresh restarts paging from the beginning.
        networkManager.getOrgTeacherList(orgId, PAGE_SIZE, 0, new RequestListener<ORGTeacherListResponse>() {
            @Override
            public void onSuccess(ORGTeacherListResponse obj) {
                // The isShowLoading flag decides which indicator to close: the dialog for explicit
                // reloads, or the pull-to-refresh header for a user pull.
                if (isShowLoading) {
                    hideLoading();
                } else {
                    teacherListSrl.finishRefresh();
                }

                // The list is cleared before adding, so a refresh replaces all rows instead of
                // appending duplicates of page one.
                teacherAdapter.getData().clear();
                teacherAdapter.addData(obj.teachers);
                teacherAdapter.notifyDataSetChanged();

                // An empty result shows a placeholder whose tap retries with the loading dialog.
                if (DataUtils.isListEmpty(teacherAdapter.getData())) {
                    showHintView(R.drawable.bg_noneanydata, v -> {
                        refresh(true);
                    });
                }

                // For example, with totalCount 20, the first page gives 15 rows, 15 < 20, so
                // load-more stays on. After loadMore appends 5 more, 20 >= 20 turns it off.
                if (teacherAdapter.getData().size() >= obj.totalCount) {
                    teacherListSrl.setEnableLoadMore(false);
                } else {
                    teacherListSrl.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(BaseException be, Throwable t) {
                if (isShowLoading) {
                    hideLoading();
                } else {
                    teacherListSrl.finishRefresh(false);
                }

                networkManager.handleNetworkFailure(be, t);
                // The no-network placeholder appears only when nothing is loaded; otherwise the
                // previously loaded rows stay visible.
                if (DataUtils.isListEmpty(teacherAdapter.getData())) {
                    showHintView(R.drawable.bg_nonenet, v -> {
                        refresh(true);
                    });
                }
            }
        });
    }

    public void loadMore() {
        // The offset is the number of rows already held, so after 15 rows the next request starts
        // at 15.
        networkManager.getOrgTeacherList(orgId, PAGE_SIZE,teacherAdapter.getData().size(), new RequestListener<ORGTeacherListResponse>() {
            @Override
            public void onSuccess(ORGTeacherListResponse obj) {
                teacherListSrl.finishLoadMore();

                teacherAdapter.addData(obj.teachers);
                teacherAdapter.notifyDataSetChanged();

                if (teacherAdapter.getData().size() >= (obj.totalCount)) {
                    teacherListSrl.setEnableLoadMore(false);
                } else {
                    teacherListSrl.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(BaseException be, Throwable t) {
                networkManager.handleNetworkFailure(be, t);
                // Marks the load-more as failed and leaves the existing rows unchanged.
                teacherListSrl.finishLoadMore(false);
            }
        });
    }

    class TeacherAdapter extends BaseQuickAdapter<Teacher, BaseViewHolder> {

        /**
         * One listener is shared by all rows; it finds its teacher through the view tag that
         * convert sets on each delete icon.
         */
        private View.OnClickListener onClickListener =  v -> {
            delete((Teacher) v.getTag());
        };

        public TeacherAdapter(int layoutResId, @Nullable List<Teacher> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Teacher item) {
            helper.setText(R.id.item_teacher_name_tv, item.name);
            // Only the first account is shown, so accountList must hold at least one entry. A
            // phone account keeps characters 0–2 and 7–10 and masks the middle, e.g. "12345678901"
            // becomes "123****8901", which needs at least 11 characters.
            Account account = item.accountList.get(0);
            if (account.accountType == Account.TYPE_PHONE) {
                helper.setText(R.id.item_teacher_mobile_tv, account.account.substring(0, 3) + "****" + account.account.substring(7, 11));
            } else {
                helper.setText(R.id.item_teacher_mobile_tv, account.account);
            }

            TERoundTextView roleRtv = helper.getView(R.id.item_teacher_role_rtv);
            // ROLE_NORMAL gets the teacher label with one colour pair; every other role gets the
            // master label with another.
            if (item.organizationTeacher.role == OrganizationTeacher.ROLE_NORMAL) {
                roleRtv.setText(Utils.getApp().getString(R.string.te_teacher));
                roleRtv.setTextColor(Color.parseColor("#FF872D"));
                roleRtv.setSolidColor(Color.parseColor("#FFF5EB"));
            } else {
                roleRtv.setText(Utils.getApp().getString(R.string.te_master));
                roleRtv.setTextColor(Color.parseColor("#42A7F8"));
                roleRtv.setSolidColor(Color.parseColor("#EAF9FF"));
            }

            ImageView deleteIv = helper.getView(R.id.item_delete_iv);
            // The tag is reset on every bind because rows are recycled, so a reused view points at
            // its current teacher.
            deleteIv.setTag(item);
            deleteIv.setOnClickListener(onClickListener);

            RoundedImageView portraitRiv = helper.getView(R.id.item_teacher_image_riv);
            // Falls back to the img_teacher drawable when the portrait can't be shown.
            ImageManager.GetInstance().displayLocalImage(mActivity, item.portraitUrl, portraitRiv, R.drawable.img_teacher);
        }

        // 删除老师
        private void delete(final Teacher teacher) {
            // The request is sent only from the confirm button; cancel has no handler, so it just
            // closes the dialog.
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.te_delete_teacher_tip), v -> {
                showLoading("", STYLE_TRANSPARENT);
                networkManager.deleteTeacher(orgId, teacher.id, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse obj) {
                        hideLoading();
                        // The row is removed from the local list instead of refetching, so
                        // totalCount and the load-more state are not recalculated here.
                        getData().remove(teacher);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseException be, Throwable t) {
                        hideLoading();
                        networkManager.handleNetworkFailure(be, t);
                    }
                });
            }, null);
        }

    }

}
