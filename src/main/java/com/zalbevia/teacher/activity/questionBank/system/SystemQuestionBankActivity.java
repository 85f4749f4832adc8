/*
 * Lists books in a paged, pull-to-refresh list and offers three drop-down filters above it.
 * initView wires the buttons, the drop-down list and the refresh layout, then calls refresh(true)
 * for the first page. refresh replaces bookList with page 1 and loadMore appends the next page;
 * both feed bookAdapter, which is built on bookList itself. curSelectType records which drop-down
 * is open, with 0 meaning closed, and showDropDownView, hideDropDownView and
 * updateFilterHeaderViews all read or set it. Picking a drop-down entry marks it selected, closes
 * the menu and reloads from page 1; tapping a book opens SystemBookActivity for it.
 */
package com.zalbevia.teacher.activity.questionBank.system;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.questionBank.search.BookSearchActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemQuestionBankActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Page size sent with each request; refresh also uses it as the threshold for deciding whether
     * load-more is enabled.
     */
    final int PAGE_SIZE = 20;

    public static void Start(Context mContext){
        Intent intent = new Intent(mContext, SystemQuestionBankActivity.class);
        mContext.startActivity(intent);
    }

    // 当前选择的下拉菜单的类型，pb、年级、题目类型
    int curSelectType;
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView unitRecyclerView;

    // 下拉菜单背景
    View dropDownBg;
    // 下来菜单布局
    RelativeLayout dropDownLayout;
    // 下拉菜单列表
    RecyclerView dropDownRV;

    /**
     * expandAnim is built only when opening from the closed state, and is kept so a running expand
     * can block repeat taps; collapseAnim is rebuilt on every hide.
     */
    AnimatorSet expandAnim, collapseAnim;

    List<Book> bookList = new ArrayList<>();

    /**
     * 筛选标签类
     */
    public static class SelectItem{
        /**
         * Filter categories stored in curSelectType, where 0 is reserved for no open menu, so none
         * of these values may be 0.
         */
        public static final int SELECT_TYPE_PB = 1;
        public static final int SELECT_TYPE_GRADE = 2;
        public static final int SELECT_TYPE_QUESTYPE = 3;

        int selectType;
        String tag;
        /**
         * Drives the check icon and text color; the item click handler leaves at most one entry
         * selected in the displayed list.
         */
        boolean isSelected;

        public SelectItem(){}

        public SelectItem(int selectType, String tag){
            this.selectType = selectType;
            this.tag = tag;
        }
    }

    // 下拉菜单列表项列表，保存当前展示的下拉菜单的列表
    List<SelectItem> curSelectItems = new ArrayList<>();
    /**
     * Each category list holds a single entry, which onCreate marks selected; Arrays.asList gives
     * fixed-size lists, but the fields of the entries can still change.
     */
    List<SelectItem> pbSelectItems = Arrays.asList(new SelectItem(SelectItem.SELECT_TYPE_PB, Utils.getApp().getString(R.string.te_string_id708)));
    List<SelectItem> gradeSelectItems =  Arrays.asList(new SelectItem(SelectItem.SELECT_TYPE_GRADE, Utils.getApp().getString(R.string.te_string_id709)));
    List<SelectItem> quesTypeSelectItems = Arrays.asList(new SelectItem(SelectItem.SELECT_TYPE_QUESTYPE, Utils.getApp().getString(R.string.te_string_id710)));
    // 下拉菜单列表Adapter
    BaseQuickAdapter<SelectItem, BaseViewHolder> dropDownAdapter =
            new BaseQuickAdapter<SelectItem, BaseViewHolder>(R.layout.te_item_dropdown_filter_tag, curSelectItems) {
                @Override
                protected void convert(BaseViewHolder holder, SelectItem item) {
                    // setGone here shows the view when the flag is true, so the divider is hidden
                    // only on the first row and the check icon appears only on the selected entry.
                    holder.setGone(R.id.idft_divide_line, holder.getAdapterPosition()!=0);
                    holder.setText(R.id.idft_tag_name, item.tag);
                    holder.setGone(R.id.idft_selected_iv, item.isSelected);
                    // Selected entries use a color resource, and the others use a fixed hex color.
                    holder.setTextColor(R.id.idft_tag_name, item.isSelected ?
                            ContextCompat.getColor(mActivity, R.color.te_black_d) : Color.parseColor("#979797"));
                }
            };

    // 主界面列表
    BaseQuickAdapter<Book, BaseViewHolder> bookAdapter =
            new BaseQuickAdapter<Book, BaseViewHolder>(R.layout.te_item_questionbank_search, bookList) {
                @Override
                protected void convert(BaseViewHolder helper, Book item) {
                    helper.setText(R.id.iqs_title_tv, item.info);
                    // Each row shows the title and question count, formatted with the same string
                    // resource as the count label on the book screen.
                    helper.setText(R.id.iqs_conut_tv, String.format(Utils.getApp().getString(R.string.te_string_id388), item.qbQuestionCount));
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_system_question_bank);

        // Marks the sole entry of each filter as the default choice before any menu opens.
        pbSelectItems.get(0).isSelected = true;
        gradeSelectItems.get(0).isSelected = true;
        quesTypeSelectItems.get(0).isSelected = true;

        initView();
    }

    private void initView() {
        findViewById(R.id.asqb_back_btn).setOnClickListener(this);
        findViewById(R.id.asqb_search_btn).setOnClickListener(this);
        findViewById(R.id.asqb_filter_pbHouse_btn).setOnClickListener(this);
        findViewById(R.id.asqb_filter_grade_btn).setOnClickListener(this);
        findViewById(R.id.asqb_filter_type_btn).setOnClickListener(this);

        // 顶部筛选按钮下拉列表
        dropDownLayout = findViewById(R.id.asqb_dropDown_layout);
        dropDownBg = findViewById(R.id.asqb_dropDown_bg_view);
        dropDownRV = findViewById(R.id.asqb_dropDown_rv);
        dropDownRV.setLayoutManager(new LinearLayoutManager(mActivity));
        dropDownAdapter.bindToRecyclerView(dropDownRV);
        // curSelectItems holds the same SelectItem objects as the per-category lists, so flags set
        // here persist when that menu is reopened; the reload uses refresh(true), which shows the
        // loading overlay rather than the pull header.
        dropDownAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showText("you have choosed "+curSelectItems.get(position).tag+" !");
                for (SelectItem item: curSelectItems){
                    item.isSelected = false;
                }
                curSelectItems.get(position).isSelected = true;
                hideDropDownView();
                refresh(true);
            }
        });
        // A tap on the drop-down layout itself is routed to onClick, which closes the menu.
        dropDownLayout.setOnClickListener(this);

        smartRefreshLayout = findViewById(R.id.asqb_smartRefreshLayout);
        unitRecyclerView = findViewById(R.id.asqb_recyclerView);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, mActivity);
        // Pull-down reloads page 1 without the overlay, since the refresh header already shows
        // progress; pull-up fetches the next page.
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        unitRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        /**
         * item列表单击事件监听
         */
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the book screen with the tapped book, which that screen receives as JSON.
                SystemBookActivity.Start(mActivity, bookList.get(position));
            }
        });
        bookAdapter.bindToRecyclerView(unitRecyclerView);

        // The first load uses the loading overlay because the list is still empty.
        refresh(true);
    }

    /**
     * 刷新列表
     * @param isShowLoading
     */
    private void refresh(final boolean isShowLoading){
        // isShowLoading picks the progress UI: the overlay when true and the pull-to-refresh
        // header when false; each callback closes the matching one.
        if(isShowLoading){
            showLoading("", STYLE_TRANSPARENT);
        }
        // Always asks for page 1 with a null first argument, and the results replace the list
        // instead of being appended.
        networkManager.searchBook(null, PAGE_SIZE, 1, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                if(isShowLoading){
                    hideLoading();
                }else {
                    smartRefreshLayout.finishRefresh(0, true);
                }
                bookList.clear();
                bookList.addAll(response.books);
                bookAdapter.notifyDataSetChanged();
                if(DataUtils.isListEmpty(bookList)){
                    // With no books, an empty-state hint is shown; tapping it starts a refresh
                    // through the header and hides the hint only if autoRefresh reports that it
                    // started.
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_string_id713), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(smartRefreshLayout.autoRefresh()){
                                hideHintView();
                            }
                        }
                    });
                }
                // A first page shorter than PAGE_SIZE means nothing more remains, e.g. 12 books
                // turn load-more off, while 20 leave it on.
                smartRefreshLayout.setEnableLoadMore(bookList.size() < PAGE_SIZE ? false : true);
            }

            @Override
            public void onFailure(BaseException ex, Throwable exception) {
                if(isShowLoading) {
                    hideLoading();
                }else {
                    smartRefreshLayout.finishRefresh(0,false);
                }
                networkManager.handleNetworkFailure(ex, exception);
                // The no-network hint only replaces an empty list, so books already shown stay on
                // screen after a failed refresh.
                if(DataUtils.isListEmpty(bookList)) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            refresh(true);
                        }
                    });
                }
            }
        });
    }

    private void loadMore(){
        // Next page number from the items already loaded, e.g. 40 books with PAGE_SIZE 20 give
        // page 3.
        int curPage = bookList.size() / PAGE_SIZE + 1;
        networkManager.searchBook(null, PAGE_SIZE, curPage, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                smartRefreshLayout.finishLoadMore(true);
                bookList.addAll(response.books);
                bookAdapter.notifyDataSetChanged();
                // Load-more stays on while fewer books are held than the server's totalCount, e.g.
                // 40 of 55 keeps it on and 55 of 55 turns it off.
                smartRefreshLayout.setEnableLoadMore(bookList.size() < response.totalCount ? true : false);
            }

            @Override
            public void onFailure(BaseException ex, Throwable exception) {
                // On failure nothing is appended, so the next pull-up computes and requests the
                // same page again.
                smartRefreshLayout.finishLoadMore(false);
                networkManager.handleNetworkFailure(ex, exception);
            }
        });
    }

    /**
     * 展开下来筛选列表
     * @param selectType
     */
    private void showDropDownView(int selectType){
        // Taps during an expand are ignored, so a half-opened menu is not entered again.
        if(expandAnim!=null && expandAnim.isRunning()){
            return;
        }
        // Tapping the button of the menu already open closes it, which makes each filter button a
        // toggle.
        if(curSelectType == selectType){
            hideDropDownView();
            return;
        }
        // 第一次展开或者收起时展开下拉菜单的动画
        if(curSelectType == 0){
            // Animates only when opening from the closed state; switching categories while a menu
            // is open just swaps the entries without animating.
            expandAnim = new AnimatorSet();
            ObjectAnimator scaleY=ObjectAnimator.ofFloat(dropDownRV,"scaleY",0.0f, 1.0f);
            dropDownRV.setPivotX(0.5f);
            // A pivot Y of 0 anchors the scale at the top edge so the list unrolls downward, while
            // the background fades in at the same time.
            dropDownRV.setPivotY(0.0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(dropDownBg,"alpha",0.0f,1.0f);
            expandAnim.playTogether(scaleY, alpha);
            expandAnim.setDuration(300);
            expandAnim.setInterpolator(new FastOutSlowInInterpolator());
            expandAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The layout becomes visible when the animation starts so the growth can be
                    // seen; collapse hides it only when its animation ends.
                    dropDownLayout.setVisibility(View.VISIBLE);
                }
            });
            expandAnim.start();
        }
        curSelectType = selectType;
        // curSelectItems is the adapter's backing list, so it is cleared and refilled in place
        // rather than replaced.
        curSelectItems.clear();
        switch (curSelectType){
            case SelectItem.SELECT_TYPE_PB:
                curSelectItems.addAll(pbSelectItems);
                break;
            case SelectItem.SELECT_TYPE_GRADE:
                curSelectItems.addAll(gradeSelectItems);
                break;
            case SelectItem.SELECT_TYPE_QUESTYPE:
                curSelectItems.addAll(quesTypeSelectItems);
                break;
        }
        dropDownAdapter.notifyDataSetChanged();
        // The arrows are refreshed after curSelectType changes so the open button shows its
        // distinct arrow.
        updateFilterHeaderViews();
    }

    /**
     * 隐藏下拉菜单
     */
    private void hideDropDownView(){
        // Ignores taps while a collapse runs; otherwise it sets the state to closed at once,
        // before the animation finishes, so a following showDropDownView sees 0 and builds a fresh
        // expand.
        if(collapseAnim!=null && collapseAnim.isRunning()){
            return;
        }
        curSelectType = 0;
        collapseAnim = new AnimatorSet();
        ObjectAnimator scaleY=ObjectAnimator.ofFloat(dropDownRV,"scaleY", 1.0f, 0.0f);
        dropDownRV.setPivotX(0.5f);
        dropDownRV.setPivotY(0.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(dropDownBg,"alpha",1.0f, 0.0f);
        collapseAnim.playTogether(scaleY, alpha);
        collapseAnim.setDuration(300);
        collapseAnim.setInterpolator(new FastOutSlowInInterpolator());
        collapseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE after the fade-out means the hidden layout no longer receives taps.
                dropDownLayout.setVisibility(View.GONE);
            }
        });
        collapseAnim.start();
        updateFilterHeaderViews();
    }

    /**
     * 更新筛选按钮的箭头图标
     */
    private void updateFilterHeaderViews(){
        // Each button gets ic_pulldown when its menu is open and ic_pullup otherwise; setBounds is
        // required because setCompoundDrawables draws with the bounds already set on the drawable.
        final TextView pbBtn = findViewById(R.id.asqb_filter_pbHouse_btn);
        final TextView gradeBtn = findViewById(R.id.asqb_filter_grade_btn);
        final TextView quesTypeBtn = findViewById(R.id.asqb_filter_type_btn);
        if(curSelectType == SelectItem.SELECT_TYPE_PB){
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.ic_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            pbBtn.setCompoundDrawables(null, null, drawable,null);
            pbBtn.setCompoundDrawablePadding(ConvertUtils.dp2px(2));
        }else {
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.ic_pullup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            pbBtn.setCompoundDrawables(null, null, drawable,null);
            pbBtn.setCompoundDrawablePadding(ConvertUtils.dp2px(2));
        }
        if(curSelectType == SelectItem.SELECT_TYPE_GRADE){
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.ic_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            gradeBtn.setCompoundDrawables(null, null, drawable,null);
            gradeBtn.setCompoundDrawablePadding(ConvertUtils.dp2px(2));
        }else {
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.ic_pullup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            gradeBtn.setCompoundDrawables(null, null, drawable,null);
            gradeBtn.setCompoundDrawablePadding(ConvertUtils.dp2px(2));
        }
        if(curSelectType == SelectItem.SELECT_TYPE_QUESTYPE){
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.ic_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            quesTypeBtn.setCompoundDrawables(null, null, drawable,null);
            quesTypeBtn.setCompoundDrawablePadding(ConvertUtils.dp2px(2));
        }else {
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.ic_pullup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            quesTypeBtn.setCompoundDrawables(null, null, drawable,null);
            quesTypeBtn.setCompoundDrawablePadding(ConvertUtils.dp2px(2));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.asqb_back_btn) {
            finish();
        } else if (id == R.id.asqb_search_btn) {
            BookSearchActivity.Start(mActivity, (byte) 1);
        } else if (id == R.id.asqb_filter_pbHouse_btn) {
            showDropDownView(SelectItem.SELECT_TYPE_PB);
        } else if (id == R.id.asqb_filter_grade_btn) {
            showDropDownView(SelectItem.SELECT_TYPE_GRADE);
        } else if (id == R.id.asqb_filter_type_btn) {
            showDropDownView(SelectItem.SELECT_TYPE_QUESTYPE);
        } else if (id == R.id.asqb_dropDown_layout) {
            hideDropDownView();
        }
    }
}
