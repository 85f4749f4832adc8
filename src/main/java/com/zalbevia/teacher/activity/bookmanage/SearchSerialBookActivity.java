/*
 * Provides a base search screen for book lists. It keeps a search history per scope, stored as
 * JSON in preferences and shown as tappable tags, and passes every search to the subclass through
 * refresh. initSearchHistory builds the tag adapter over historyList, so initData must have filled
 * that list before initView runs. saveHistory and clearHistory then change the same list, rewrite
 * the preference and notify the adapter. Giving focus to the search field shows the history panel
 * and the keyboard, and losing focus hides both.
 */
package com.zalbevia.teacher.activity.bookmanage;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchSerialBookActivity extends BaseActivity {

    protected LinearLayout editableSearchContainerLl;
    protected EditText searchEt;
    protected ImageView deleteTextIv;
    protected TextView cancelSearchTv;
    protected TextView clearHistoryTv;
    protected TagFlowLayout historyRfl;
    protected String searchText;
    protected View searchHistoryContainer;
    /**
     * Ordered newest first and free of duplicates, because saveHistory skips terms already present
     * and inserts at index 0.
     */
    protected List<String> historyList;

    @Override
    public void onBackPressed() {
        // While the editable search bar is showing, back is routed to the cancel button's click
        // handler instead of finishing the activity.
        if (editableSearchContainerLl.getVisibility() == View.VISIBLE){
            cancelSearchTv.performClick();
            return;
        }
        finish();
    }

    protected void initData(){
        // The key ends with the scope byte in decimal, so scope 2 reads
        // "SCHOOL_BOOK_SEARCH_HISTORY_2" and each scope keeps its own history.
        String json = DataUtils.GetPreference(mActivity, "com_tiantian_teacher", "SCHOOL_BOOK_SEARCH_HISTORY_" + getHistoryScopeType());
        historyList = DataUtils.Str2ObjList(json, String.class);
        // A missing or empty result is replaced by a new ArrayList, so the later add(0, …) and
        // clear() calls have a list to work on.
        if (DataUtils.isListEmpty(historyList)){
            historyList = new ArrayList<>();
        }
    }
    protected void initView(){
        editableSearchContainerLl = findViewById(R.id.editable_search_container_ll);
        searchEt = findViewById(R.id.search_et);
        deleteTextIv = findViewById(R.id.delete_text_iv);
        cancelSearchTv = findViewById(R.id.cancel_search_tv);
        searchHistoryContainer = findViewById(R.id.book_search_history_container);
        clearHistoryTv = findViewById(R.id.clear_history_tv);
        historyRfl = findViewById(R.id.history_rfl);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible only while the field has characters, but searchText
                // is trimmed, so typing only spaces shows the icon yet leaves searchText empty.
                if (s.length() == 0) {
                    deleteTextIv.setVisibility(View.GONE);
                } else {
                    deleteTextIv.setVisibility(View.VISIBLE);
                }
                searchText = searchEt.getText().toString().trim();
            }
        });
        // On the keyboard's search action, clearFocus makes the focus listener hide the panel and
        // keyboard. The subclass then reloads, and the term is saved. Returning true consumes the
        // action, and other action ids fall through.
        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchText = searchEt.getText().toString().trim();
                searchEt.clearFocus();
                refresh(true);
                saveHistory(searchText);
                return true;
            }
            return false;
        });
        searchEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                searchHistoryContainer.setVisibility(View.VISIBLE);
                KeyboardUtils.showSoftInput(searchEt);
            } else {
                searchHistoryContainer.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(v);
            }
        });
        // requestFocus reopens the history panel and keyboard through the focus listener when the
        // field had lost focus.
        deleteTextIv.setOnClickListener(v -> {
            searchEt.setText("");
            searchText = "";
            searchEt.requestFocus();
        });
        clearHistoryTv.setOnClickListener(v -> clearHistory());
        initSearchHistory();
    }

    protected abstract byte getHistoryScopeType();
    protected abstract void refresh(boolean shouldPage);

    /**
     * A repeated term returns early, so it keeps its old position instead of moving to the front.
     * Otherwise the whole list is rewritten as JSON under the same key that initData reads.
     */
    private void saveHistory(String text){
        if (historyList.contains(text)){
            return;
        }
        historyList.add(0, text);
        DataUtils.SetPreference(mActivity, "com_tiantian_teacher", "SCHOOL_BOOK_SEARCH_HISTORY_" + getHistoryScopeType(), DataUtils.Obj2JsonStr(historyList));
        historyAdapter.notifyDataChanged();
    }

    private void clearHistory(){
        // With nothing to clear, the method returns early and skips the preference write and the
        // adapter refresh.
        if (DataUtils.isListEmpty(historyList)){
            return;
        }
        historyList.clear();
        DataUtils.SetPreference(mActivity, "com_tiantian_teacher", "SCHOOL_BOOK_SEARCH_HISTORY_" + getHistoryScopeType(), DataUtils.Obj2JsonStr(historyList));
        historyAdapter.notifyDataChanged();
    }

    /**
     * Assigned in initSearchHistory, so it is null until initView has run.
     */
    protected TagAdapter<String> historyAdapter;

    private void initSearchHistory() {

        // Each tag is a rounded pill 30dp high with a 12dp left and 14dp top margin, wrapped in a
        // LinearLayout that takes the clicks.
        historyAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                LinearLayout lineLayout = new LinearLayout(mActivity);
                TERoundTextView tv = new TERoundTextView(mActivity);
                tv.setText(s);
                tv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_c));
                tv.setTextSize(14);
                tv.setIncludeFontPadding(false);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_msg_bg_color));
                tv.setCornerRadius(ViewUtils.dp2px(mActivity, 15));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                ViewGroup.MarginLayoutParams ld = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(mActivity, 30));
                ld.leftMargin = ViewUtils.dp2px(mActivity, 12);
                ld.rightMargin = ViewUtils.dp2px(mActivity, 0);
                ld.topMargin = ViewUtils.dp2px(mActivity, 14);
                ld.bottomMargin = ViewUtils.dp2px(mActivity, 0);
                tv.setLayoutParams(ld);
                tv.setPadding(ViewUtils.dp2px(mActivity, 12), 0, ViewUtils.dp2px(mActivity, 16), 0);
                lineLayout.addView(tv);
                lineLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Tapping a tag clears focus first to close the panel, then fills the field.
                // setText also triggers afterTextChanged, which sets the trimmed value before
                // searchText is set to the raw term. The term is not saved again.
                lineLayout.setOnClickListener(v -> {
                    searchEt.clearFocus();
                    searchEt.setText(s);
                    searchText = s;
                    refresh(true);
                });
                return lineLayout;
            }
        };
        historyRfl.setAdapter(historyAdapter);
    }

    @Override
    public void showHintView(int imgId, String text, View.OnClickListener onClickListener) {
        // The hint view and its image and text children are each null-checked, so a layout without
        // them leaves the call with no effect. The background is forced to white whenever the view
        // exists.
        View hintView = findViewById(R.id.hintview);
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_white));
            ImageView image_view = hintView.findViewById(R.id.hintview_image);
            if (image_view != null) {
                image_view.setOnClickListener(onClickListener);
                image_view.setImageResource(imgId);
            }

            TextView text_view = hintView.findViewById(R.id.hintview_text);
            if (text_view != null)
                text_view.setText(text);
        }
    }
}
