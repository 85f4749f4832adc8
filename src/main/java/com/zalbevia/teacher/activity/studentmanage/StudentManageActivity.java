/*
 * Shows one organization's students as a paged, pull-to-refresh list with search, a class-status
 * filter and a sort choice, and lets the teacher add, edit or remove students. Loading goes
 * through refreshOrgStudent, which replaces the list with the first page for the current
 * searchText, addClassStatus and sortBy, or through loadMoreOrgStudent, which appends the next
 * page using the list size as the offset. The filter and sort pop-ups, the search box controls,
 * the add/edit event and the empty-state retry buttons set those three fields and then call
 * refreshOrgStudent. The inner adapter draws rows from the shared studentList and opens a per-row
 * pop-up for editing or removing a student.
 */
package com.zalbevia.teacher.activity.studentmanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.LexueWebViewActivity;
import com.zalbevia.teacher.activity.clazz.StudentAddActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.StudentListResponse;
import com.zalbevia.teacher.response.vo.Account;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class StudentManageActivity extends BaseActivity {

    /**
     * Values sent as the addClassStatus filter; a null filter asks for every student. The status
     * pop-up pairs STATUS_HAS_CLASS with the te_has_class label and STATUS_NO_CLASS with
     * te_no_class.
     */
    public static Byte STATUS_NO_CLASS = 1;
    public static Byte STATUS_HAS_CLASS = 2;

    /**
     * Sent as sortBy when the expiry sort is picked; a null sortBy keeps the order labelled
     * te_comprehensive_sort.
     */
    public static Byte SORT_BY_ORG_EXPIRE_TIME = 2;
    /**
     * Page size used by both the first-page request and every load-more request.
     */
    public static int PAGE_SIZE = 15;
    private TERoundTextView addStudentRtv;

    /**
     * Binds each Student to a row and owns the per-row "more" pop-up; its data list is the
     * activity's studentList, so removals made here change that same list.
     */
    class StudentListAdapter extends BaseQuickAdapter<Student, BaseViewHolder> {
        public StudentListAdapter(int layoutResId, @Nullable List<Student> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Student item) {
            // The name falls back in two steps: the OrganizationStudent's studentName when both
            // are non-null, otherwise item.name, otherwise an empty string. Optional.of requires
            // item itself to be non-null.
            helper.setText(R.id.item_student_name_tv, Optional.of(item).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(() -> Optional.of(item).map(i->i.name).orElse("")));

            // A null or 0 drop time means none is scheduled, so the remaining-days text is
            // blanked, which also clears text left by a recycled row.
            if (item.orgScheduledDropTime == null || item.orgScheduledDropTime == 0) {
                helper.setText(R.id.item_remain_day, "");
            } else {
                // Rounds the remaining milliseconds up to whole days for future times: 36 hours
                // ahead gives (129,600,000 − 1) / 86,400,000 = 1, plus 1 = 2 days; exactly 24
                // hours ahead gives 0 + 1 = 1. The −1 keeps an exact multiple of a day from
                // counting one extra; the int product 86,400,000 fits without overflow.
                long day = (item.orgScheduledDropTime - System.currentTimeMillis() - 1) / (1000 * 3600 * 24) + 1;
                helper.setText(R.id.item_remain_day, "还剩" + day + "天");
            }
            // Both branches are needed because holders are recycled: the alias view is shown with
            // its text only for a non-empty alias and set gone otherwise.
            if (StringUtils.isNotEmpty(item.alias)) {
                helper.setGone(R.id.item_student_alias_tv, true);
                helper.setText(R.id.item_student_alias_tv, item.alias);
            } else {
                helper.setGone(R.id.item_student_alias_tv, false);
            }
            final RoundedImageView imageView = helper.getView(R.id.item_student_portrait_riv);
            ImageManager.GetInstance().displayLocalImage(mActivity, item.portraitUrl, imageView, R.drawable.img_boy);
            // Only the first entry of accountList is shown, so the list is expected to hold at
            // least one account.
            Account account = item.accountList.get(0);
            // Phone accounts are masked to the first three and the last four of eleven characters,
            // e.g. "12345678901" becomes "123****8901"; the substring(7, 11) call needs at least
            // 11 characters. Other account types are shown unmasked.
            if (account.accountType == Account.TYPE_PHONE) {
                helper.setText(R.id.item_student_mobile_tv, account.account.substring(0, 3) + "****" + account.account.substring(7, 11));
            } else {
                helper.setText(R.id.item_student_mobile_tv, account.account);
            }

            ImageView moreIcon = helper.getView(R.id.item_more_iv);
            // The Student rides on the icon's tag so one shared listener can serve every row and
            // recover the right student on click.
            moreIcon.setTag(item);
            moreIcon.setOnClickListener(moreOnClickListener);
        }

        private View.OnClickListener moreOnClickListener = view -> {
            showPopupView(view, (Student) view.getTag());
        };


        /**
         * Builds the edit/remove menu for one student and anchors it to the tapped icon, opening
         * downward unless there is too little room below.
         */
        private void showPopupView(View view, Student student) {

            // Estimated menu height in pixels, used only for the room check and for the upward
            // offset below.
            final int popupMenuHeight=ViewUtils.dp2px(mActivity,173);

            View contentView = getLayoutInflater().inflate(R.layout.te_popupwindow_handlelive, null);
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewUtils.dp2px(getApplicationContext(), 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            // A background drawable is set together with outside-touchable so that touches outside
            // the window dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(StudentManageActivity.this.getResources(), (Bitmap) null));

            TextView editTextView = (TextView) contentView.findViewById(R.id.popup_first);
            TextView removeTextView = (TextView) contentView.findViewById(R.id.popup_second);
            contentView.findViewById(R.id.divider_first);
            ImageView imageView=contentView.findViewById(R.id.popup_window_bg_iv);

            View.OnClickListener onClickListener = v -> {
                // Edit opens StudentAddActivity in edit mode with this student; the list here is
                // reloaded only when onEventMainThread receives a StudentAddEditEvent.
                StudentAddActivity.Start(mActivity, orgId, StudentAddActivity.MODE_EDIT, student);
                popupWindow.dismiss();
            };

            // Remove first asks for confirmation; the pop-up is dismissed right away while the
            // dialog stays open, and nothing is sent unless the confirm button is pressed.
            View.OnClickListener dropOnClickListener = v -> {
                DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.te_courseplan_delete_lesson_tip), v1 -> {
                    showLoading("", BaseActivity.STYLE_TRANSPARENT);
                    // The student is identified by student.id within the current orgId.
                    networkManager.dropOrgStudent(orgId, student.id, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse input) {
                            hideLoading();
                            // On success the same Student object is removed from the shared list
                            // and the adapter redrawn, with no refetch from the server.
                            studentList.remove(student);
                            StudentListAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable t) {

                            hideLoading();
                            // On failure the row stays in place and the error is handed to the
                            // network manager.
                            networkManager.handleNetworkFailure(e,t);
                        }
                    });

                }, null);
                popupWindow.dismiss();
            };

            editTextView.setText(Utils.getApp().getString(R.string.te_string_id396));
            removeTextView.setText(Utils.getApp().getString(R.string.te_remove));
            editTextView.setOnClickListener(onClickListener);
            removeTextView.setOnClickListener(dropOnClickListener);

            final int[] xy=new int[2];
            view.getLocationOnScreen(xy);
           // Example: if the icon's screen top plus its height plus 173dp passes the screen
           // height, the menu opens upward with a y offset of 30dp − 173dp − icon height, and the
           // img_xiantanchuang background is applied for that placement.
           if(xy[1]+view.getHeight()+popupMenuHeight>ScreenUtils.getScreenHeight()){
               popupWindow.showAsDropDown(view, ViewUtils.dp2px(getApplicationContext(), -85),  ViewUtils.dp2px(getApplicationContext(), 30)-popupMenuHeight-view.getHeight());
               imageView.setBackgroundResource(R.drawable.img_xiantanchuang);
           }else{
               // Otherwise the menu drops below, overlapping the icon by 10dp; both placements
               // shift it 85dp to the left.
               popupWindow.showAsDropDown(view, ViewUtils.dp2px(getApplicationContext(), -85),  ViewUtils.dp2px(getApplicationContext(), -10));
           }

        }
    }


    /**
     * Launch helper; the organization id is the only extra and is read back in initData.
     */
    public static void start(Context context, int orgId) {
        Intent starter = new Intent(context, StudentManageActivity.class);
        starter.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(starter);
    }

    private RelativeLayout searchContainerRl;
    private RelativeLayout listHeaderContainer;
    private LinearLayout statusContainerLl;
    private LinearLayout sortStatusContainerLl;
    private LinearLayout searchContainerLl;
    private ImageView statusDownIv;
    private ImageView sortStatusDownIv;
    private TextView studentStatusTv;
    private TextView sortStatusTv;
    private RecyclerView studentListRv;
    /**
     * Overlay covering the search bar while not searching; tapping it switches the screen into
     * search mode.
     */
    private View clickView;

    private View header;
    private EditText searchEt;
    private ImageView deleteTextIv;
    private TextView cancelSearchTv;
    private RoundedImageView searchBgRiv;


    private SmartRefreshLayout studentListSrl;

    private StudentListAdapter adapter;

    private View hintView;
    /**
     * Intent extra key carrying the organization id.
     */
    public static String INTENT_ORG_ID = "intent_org_id";
    /**
     * Falls back to 0 when the extra is absent, and is then sent as-is in every request.
     */
    private int orgId;
    /**
     * This one instance backs the adapter, so it is always cleared and refilled in place, followed
     * by notifyDataSetChanged, rather than replaced.
     */
    private List<Student> studentList;
    /**
     * Null until the user types; it is updated on every edit but only sent to the server on the
     * next refresh.
     */
    private String searchText;
    /**
     * Null for the default order, otherwise SORT_BY_ORG_EXPIRE_TIME.
     */
    private Byte sortBy;
    /**
     * Null for all students, otherwise STATUS_HAS_CLASS or STATUS_NO_CLASS.
     */
    private Byte addClassStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.te_activity_student_manage);

        // initData must run first: initView builds the adapter on studentList and ends with a
        // request that uses orgId.
        initData();
        initView();
    }

    private void initData() {
        orgId = getIntent().getIntExtra(INTENT_ORG_ID, 0);
        studentList = new ArrayList<>();
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_student_manage));
        addBackBtn();

        header = findViewById(R.id.header);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchContainerRl = (RelativeLayout) findViewById(R.id.search_container_rl);
        searchBgRiv = (RoundedImageView) findViewById(R.id.search_bg_riv);

        studentStatusTv = findViewById(R.id.student_status_tv);
        sortStatusContainerLl = findViewById(R.id.sort_status_container_ll);
        sortStatusTv = findViewById(R.id.sort_status_tv);
        sortStatusDownIv = findViewById(R.id.sort_status_down_iv);
        statusContainerLl = findViewById(R.id.status_container_ll);
        statusDownIv = findViewById(R.id.status_down_iv);
        listHeaderContainer = findViewById(R.id.list_header_container);
        studentListRv = findViewById(R.id.student_list_rv);
        studentListSrl = findViewById(R.id.student_list_srl);
        addStudentRtv = findViewById(R.id.add_student_rtv);
        deleteTextIv = findViewById(R.id.delete_text_iv);
        searchContainerLl = findViewById(R.id.search_container_ll);
        cancelSearchTv = findViewById(R.id.cancel_search_tv);
        clickView = findViewById(R.id.click_view);
        hintView = findViewById(R.id.hintview);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(studentListSrl,mActivity);
        // Pulling down reloads page one without the blocking loader; pulling up appends the next
        // page.
        studentListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreOrgStudent();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Passing false makes the result finish the pull-to-refresh header instead of
                // hiding a loader that was never shown.
                refreshOrgStudent(false);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        studentListRv.setLayoutManager(linearLayoutManager);
        studentListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Spacing rules: the first row gets a 12dp top, others 16dp; every row gets 16dp
                // sides; only the last row gets a 16dp bottom, so gaps between rows are not
                // doubled.
                int position = parent.getChildAdapterPosition(view);

                int itemOffset = ViewUtils.dp2px(mActivity, 16);
                int topOffset = ViewUtils.dp2px(mActivity, 12);
                if (position == 0) {
                    outRect.top = topOffset;
                } else {
                    outRect.top = itemOffset;
                }
                outRect.left = itemOffset;
                outRect.right = itemOffset;

                // parent.getAdapter() is the StudentListAdapter set below, so the count matches
                // studentList.
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = itemOffset;
                } else {
                    outRect.bottom = 0;
                }
            }
        });

        adapter = new StudentListAdapter(R.layout.te_item_studentmanager_student, studentList);
        // A row tap opens the student's web detail page; the position i indexes studentList
        // directly because that list backs the adapter.
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Every "/api/" in the base URL is removed, then the detail path with orgId, the
            // student's id and the current teacher token is appended.
            String url = GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + String.format(
                    "/web/student/student_info_detail.html?orgId=%s&studentId=%s&token=%s",
                    orgId,
                    studentList.get(i).id,
                    TeacherManager.GetInstance().getToken()
            );
            LexueWebViewActivity.Start(mActivity,url, Utils.getApp().getString(R.string.te_student_detail));
        });
        studentListRv.setAdapter(adapter);


        //搜索框文字变化时
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the box holds text.
                if(editable.length()==0){
                    deleteTextIv.setVisibility(View.GONE);
                }else{
                    deleteTextIv.setVisibility(View.VISIBLE);
                }
                // The trimmed text is kept for the next request, but typing alone does not start a
                // query.
                searchText=searchEt.getText().toString().trim();
            }
        });
        searchEt.setOnEditorActionListener((textView, i, keyEvent) -> {
            // The keyboard's search action commits the query: it drops focus, hides the keyboard
            // and reloads page one with the loader. Returning true consumes only this action;
            // others fall through.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                searchText=searchEt.getText().toString().trim();
                searchEt.clearFocus();
                KeyboardUtils.hideSoftInput(textView);
                refreshOrgStudent(true);
                return true;
            }
            return false;
        });

        //搜索框焦点变化
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b==true){
                    //编辑的时候 清空列表 禁止加载更多 隐藏列表头
                    studentList.clear();
                    adapter.notifyDataSetChanged();
                    // Load more stays off until a refresh result turns it back on based on
                    // totalCount.
                    studentListSrl.setEnableLoadMore(false);
                    listHeaderContainer.setVisibility(View.GONE);
                }else {
                    //失去焦点
                    listHeaderContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        //删除字符
        deleteTextIv.setOnClickListener(view -> {
            // Clearing the text reloads page one with no search term while keeping the current
            // status filter and sort.
            searchEt.setText("");
            searchText="";
            searchEt.clearFocus();
            refreshOrgStudent(true);
        });

        //按状态筛选
        statusContainerLl.setOnClickListener(view -> {
            // The arrow shows its selected state while the pop-up is open; the pop-up's dismiss
            // listener restores it.
            statusDownIv.setImageResource(R.drawable.ic_xuanze_s);
            showStudentStatusPopWindow(view);
        });

        //选择排序方式
        sortStatusContainerLl.setOnClickListener(view -> {
            sortStatusDownIv.setImageResource(R.drawable.ic_xuanze_s);
            showSortStudentStatusPopWindow(view);
        });

        //按钮添加学生
        addStudentRtv.setOnClickListener(view -> {
            // Opens the add screen in add mode with no student.
            StudentAddActivity.Start(mActivity, orgId, StudentAddActivity.MODE_ADD);
        });


        //透明点击界面
        clickView.setOnClickListener(view -> {
            // Enters search mode: hides the header and overlay, shrinks the search strip from 76dp
            // to 56dp and the box from 44dp to 32dp, then focuses the EditText, which fires the
            // focus listener that empties the list.
            header.setVisibility(View.GONE);
            clickView.setVisibility(View.GONE);
            cancelSearchTv.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParamsLl = searchContainerLl.getLayoutParams();
            layoutParamsLl.height = ViewUtils.dp2px(mActivity, 56);
            searchContainerLl.setLayoutParams(layoutParamsLl);
            searchContainerLl.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.te_white));

            ViewGroup.LayoutParams layoutParams = searchContainerRl.getLayoutParams();
            layoutParams.height = ViewUtils.dp2px(mActivity, 32);
            searchContainerRl.setLayoutParams(layoutParams);
            // FOCUS_BEFORE_DESCENDANTS lifts the FOCUS_BLOCK_DESCENDANTS set on cancel, so the
            // requestFocus below can reach searchEt.
            searchContainerRl.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            searchEt.requestFocus();
            KeyboardUtils.showSoftInput(searchEt);
            searchBgRiv.setImageResource(R.color.te_msg_bg_color);
        });

        //取消搜索 点击
        cancelSearchTv.setOnClickListener(view -> {
            // Undoes the overlay tap: restores the header and sizes, blocks focus on the box
            // again, clears the search text and reloads page one.
            header.setVisibility(View.VISIBLE);
            clickView.setVisibility(View.VISIBLE);
            cancelSearchTv.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParamsLl = searchContainerLl.getLayoutParams();
            layoutParamsLl.height = ViewUtils.dp2px(mActivity, 76);
            searchContainerLl.setLayoutParams(layoutParamsLl);
            searchContainerLl.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.te_full_trans));

            ViewGroup.LayoutParams layoutParams = searchContainerRl.getLayoutParams();
            layoutParams.height = ViewUtils.dp2px(mActivity, 44);
            searchContainerRl.setLayoutParams(layoutParams);
            searchContainerRl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            searchEt.clearFocus();
            searchBgRiv.setImageResource(R.color.te_white);
            searchEt.setText("");
            searchText="";
            refreshOrgStudent(true);
        });

        // First load when the screen opens, shown with the blocking loader.
        refreshOrgStudent(true);
    }

    /**
     * Two-option sort menu; picking either option resets to page one.
     */
    private void showSortStudentStatusPopWindow(View view) {
        View contentView = getLayoutInflater().inflate(R.layout.te_popupwindow_sortlist, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewUtils.dp2px(getApplicationContext(), 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(StudentManageActivity.this.getResources(), (Bitmap) null));

        TextView firstTextView = (TextView) contentView.findViewById(R.id.popup_first);
         contentView.findViewById(R.id.divider_first);
        TextView secondTextView = (TextView) contentView.findViewById(R.id.popup_second);

        // Highlights the current choice: the first row when sortBy is null, the second row
        // otherwise.
        if(sortBy==null){
            firstTextView.setTextColor(ContextCompat.getColor(mActivity,R.color.te_blue_c));
        }else{
            secondTextView.setTextColor(ContextCompat.getColor(mActivity,R.color.te_blue_c));
        }

        View.OnClickListener onClickListener = v -> {
            // Any view other than popup_first selects the expiry sort.
            if (v.getId() == R.id.popup_first) {
                sortBy = null;
                sortStatusTv.setText(Utils.getApp().getString(R.string.te_comprehensive_sort));
            } else {
                sortBy = SORT_BY_ORG_EXPIRE_TIME;
                sortStatusTv.setText(Utils.getApp().getString(R.string.te_expire_sort));
            }
            popupWindow.dismiss();
            refreshOrgStudent(true);
        };

        firstTextView.setText(Utils.getApp().getString(R.string.te_comprehensive_sort));
        secondTextView.setText(Utils.getApp().getString(R.string.te_expire_sort));
        firstTextView.setOnClickListener(onClickListener);
        secondTextView.setOnClickListener(onClickListener);

        popupWindow.showAsDropDown(view, ViewUtils.dp2px(getApplicationContext(), -85), ViewUtils.dp2px(getApplicationContext(), -10));


        // The dismiss listener is set after showing, and it still runs on the later dismiss to
        // restore the arrow icon.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortStatusDownIv.setImageResource(R.drawable.ic_xuanze_n);
            }
        });
    }


    /**
     * Three-option status filter built on the same layout as the row menu, with the second divider
     * and third row made visible.
     */
    private void showStudentStatusPopWindow(View view) {
        View contentView = getLayoutInflater().inflate(R.layout.te_popupwindow_handlelive, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewUtils.dp2px(getApplicationContext(), 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(StudentManageActivity.this.getResources(), (Bitmap) null));

        TextView firstTextView = (TextView) contentView.findViewById(R.id.popup_first);
        contentView.findViewById(R.id.divider_first);
        TextView secondTextView = (TextView) contentView.findViewById(R.id.popup_second);
        View divider = contentView.findViewById(R.id.divider_second);
        TextView threeTextView = (TextView) contentView.findViewById(R.id.popup_three);


        divider.setVisibility(View.VISIBLE);
        threeTextView.setVisibility(View.VISIBLE);

        // Highlights the current filter: the first row for null, the second for STATUS_HAS_CLASS,
        // and the third for any other value.
        if (addClassStatus == null) {
            firstTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
        } else {
            if (addClassStatus == STATUS_HAS_CLASS) {
                secondTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            } else {
                threeTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            }
        }

        View.OnClickListener onClickListener = v -> {
            // Any view that is neither popup_first nor popup_second selects STATUS_NO_CLASS.
            if (v.getId() == R.id.popup_first) {
                addClassStatus = null;
                studentStatusTv.setText(Utils.getApp().getString(R.string.te_all));
            } else if (v.getId() == R.id.popup_second) {
                addClassStatus = STATUS_HAS_CLASS;
                studentStatusTv.setText(Utils.getApp().getString(R.string.te_has_class));
            } else {
                addClassStatus = STATUS_NO_CLASS;
                studentStatusTv.setText(Utils.getApp().getString(R.string.te_no_class));
            }
            popupWindow.dismiss();
            // A new filter always reloads from page one with the loader.
            refreshOrgStudent(true);
        };


        firstTextView.setText(Utils.getApp().getString(R.string.te_all));
        secondTextView.setText(Utils.getApp().getString(R.string.te_has_class));
        threeTextView.setText(Utils.getApp().getString(R.string.te_no_class));
        firstTextView.setOnClickListener(onClickListener);
        secondTextView.setOnClickListener(onClickListener);
        threeTextView.setOnClickListener(onClickListener);

        popupWindow.showAsDropDown(view, ViewUtils.dp2px(getApplicationContext(), -85), ViewUtils.dp2px(getApplicationContext(), -10));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                statusDownIv.setImageResource(R.drawable.ic_xuanze_n);
            }
        });
    }

    /**
     * Reloads page one with the loader whenever a StudentAddEditEvent is delivered.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.StudentAddEditEvent studentAddEditEvent) {
        refreshOrgStudent(true);
    }

    /**
     * Requests offset 0 with PAGE_SIZE and the current search, status and sort, then replaces the
     * list. showLoading true uses the blocking loader; false means a pull-to-refresh started it,
     * so that header is finished instead.
     */
    private void refreshOrgStudent(boolean showLoading) {

        if (showLoading) {
            showLoading("", BaseActivity.STYLE_TRANSPARENT);
        }
        networkManager.searchOrgStudent(orgId, searchText, addClassStatus, sortBy, 0, PAGE_SIZE, new RequestListener<StudentListResponse>() {
            @Override
            public void onSuccess(StudentListResponse input) {
                if (showLoading) {
                    hideLoading();
                } else {
                    studentListSrl.finishRefresh();
                }
                // The list is cleared before adding so a refresh replaces rows rather than
                // appending them.
                studentList.clear();
                studentList.addAll(input.studentList);
                adapter.notifyDataSetChanged();

                // Example: totalCount 40 with 15 rows loaded turns load more on; totalCount 10
                // with 10 rows turns it off.
                if (studentList.size() >= input.totalCount) {
                    studentListSrl.setEnableLoadMore(false);
                } else {
                    studentListSrl.setEnableLoadMore(true);
                }

                //数据为空时显示提示
                if(DataUtils.isListEmpty(studentList)){
                    if(StringUtils.isNotEmpty(searchText)){
                        showHintView(R.drawable.img_kongkongruye,Utils.getApp().getString(R.string.te_list_empty),v -> {
                            refreshOrgStudent(true);
                        });
                    }else{
                        showHintView(R.drawable.bg_nonestudent,v -> {
                            refreshOrgStudent(true);
                        });
                    }

                    // Returning here keeps the hint shown; only a non-empty result reaches
                    // hideHintView.
                    return;
                }
                hideHintView();



            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                if (showLoading) {
                    hideLoading();
                } else {
                    // finishRefresh(false) ends the pull-to-refresh header in its failed state.
                    studentListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(e,t);

                // The no-network hint appears only when nothing is listed, so rows from an earlier
                // load stay visible after a failure.
                if(DataUtils.isListEmpty(studentList)){
                    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)hintView.getLayoutParams();
                    // The hint's layout rule places it below the header before it is shown.
                    params.addRule(RelativeLayout.BELOW,R.id.header);
                    showHintView(R.drawable.bg_nonenet,v -> {
                        refreshOrgStudent(true);
                    });
                }
            }
        });
    }
    /**
     * Appends the next page, using the current list size as the offset. Example with totalCount
     * 40: 15 rows give offset 15 and 30 rows, then offset 30 and 40 rows, at which point load more
     * is turned off.
     */
    private void loadMoreOrgStudent() {
        networkManager.searchOrgStudent(orgId, searchText, addClassStatus, sortBy, studentList.size(), PAGE_SIZE, new RequestListener<StudentListResponse>() {
            @Override
            public void onSuccess(StudentListResponse input) {
                studentListSrl.finishLoadMore();
                studentList.addAll(input.studentList);
                adapter.notifyDataSetChanged();

                if (studentList.size() >= input.totalCount) {
                    studentListSrl.setEnableLoadMore(false);
                } else {
                    studentListSrl.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // finishLoadMore(false) marks the attempt failed; the list is left unchanged, so
                // the next pull retries the same offset.
                studentListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(e,t);

            }
        });
    }

}
