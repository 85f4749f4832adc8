/*
 * Runs the search bar for book screens and keeps searchText, which each subclass's refresh sends.
 * It also keeps a search history per scope, stored as a JSON list of strings in a preference and
 * shown as tappable chips. Subclasses supply refresh and getHistoryScopeType and must call
 * initData before initView, because the chip adapter wraps historyList. Submitting, tapping a chip
 * or pressing back while searching each lead into the subclass's refresh or cancel handling.
 */
package com.zalbevia.teacher.activity.bookmanage;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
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

public abstract class SearchOrgBookActivity extends BaseActivity {

    protected LinearLayout editableSearchContainerLl;
    protected EditText searchEt;
    protected ImageView deleteTextIv;
    protected TextView cancelSearchTv;

    protected View searchHistoryContainer;
    protected TextView clearHistoryTv;
    protected TagFlowLayout historyRfl;
    protected List<String> historyList;
    protected TagAdapter<String> historyAdapter;

    /**
     * Trimmed field text, updated on each edit. Any refresh, including a pull in a subclass, sends
     * what is typed even if it was never submitted. It is null until the first edit, and a
     * subclass may set it back to null.
     */
    protected String searchText;

    protected abstract void refresh(boolean isShowLoading);

    protected abstract byte getHistoryScopeType();

    @Override
    public void onBackPressed() {
        // While the editable bar shows, back acts as the cancel button, whose listener the
        // subclass sets. Otherwise the screen closes.
        if (editableSearchContainerLl.getVisibility() == View.VISIBLE) {
            cancelSearchTv.performClick();
        } else {
            finish();
        }
    }

    protected void initData() {
        // A missing or empty stored list becomes a new empty list, so the later add and clear
        // calls never meet null.
        historyList = (List<String>) DataUtils.Str2ObjList(DataUtils.GetPreference(mActivity, "com_tiantian_teacher",
                "SCHOOL_BOOK_SERIES_SEARCH_HISTORY_" + getHistoryScopeType()), String.class);
        if (DataUtils.isListEmpty(historyList)) historyList = new ArrayList<>();
    }

    protected void initView() {
        editableSearchContainerLl = findViewById(R.id.editable_search_container_ll);
        searchEt = findViewById(R.id.search_et);
        deleteTextIv = findViewById(R.id.delete_text_iv);
        cancelSearchTv = findViewById(R.id.cancel_search_tv);

        searchHistoryContainer = findViewById(R.id.book_search_history_container);
        clearHistoryTv = findViewById(R.id.clear_history_tv);
        historyRfl = findViewById(R.id.history_rfl);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) deleteTextIv.setVisibility(View.GONE);
                else deleteTextIv.setVisibility(View.VISIBLE);
                searchText = searchEt.getText().toString().trim();
            }
        });
        searchEt.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchText = searchEt.getText().toString().trim();
                // Clearing focus hides the history panel and keyboard through the focus listener.
                // The term is saved after refresh starts the request.
                searchEt.clearFocus();
                refresh(true);
                saveHistory(searchText);
                // Returning true consumes the search action. Other actions fall through to default
                // handling.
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
        deleteTextIv.setOnClickListener(v -> {
            // Clearing the text does not reload the list. Focus is requested so the history stays
            // visible.
            searchEt.setText("");
            searchText = "";
            searchEt.requestFocus();
        });
        clearHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearHistory();
            }
        });

        initSearchHistory();
    }

    private void saveHistory(String historyText) {
        // A term already present stays where it is and is not moved up. New terms go first, so
        // entries run newest to oldest, and the list has no size limit.
        if (historyList.contains(historyText)) {
            return;
        }
        historyList.add(0, historyText);
        // Every change rewrites the whole list as JSON under this scope's key.
        DataUtils.SetPreference(mActivity, "com_tiantian_teacher",
                "SCHOOL_BOOK_SERIES_SEARCH_HISTORY_" + getHistoryScopeType(), DataUtils.Obj2JsonStr(historyList));
        historyAdapter.notifyDataChanged();
    }

    private void clearHistory() {
        if (DataUtils.isListEmpty(historyList)) return;
        historyList.clear();
        DataUtils.SetPreference(mActivity, "com_tiantian_teacher",
                "SCHOOL_BOOK_SERIES_SEARCH_HISTORY_" + getHistoryScopeType(), DataUtils.Obj2JsonStr(historyList));
        historyAdapter.notifyDataChanged();
    }

    private void initSearchHistory() {
        historyAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String historyText) {
                // Each chip is a rounded text view inside its own wrapping LinearLayout, which
                // holds the chip's margins.
                LinearLayout container = new LinearLayout(mActivity);

                TERoundTextView textView = new TERoundTextView(mActivity);
                textView.setText(historyText);
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_c));
                textView.setTextSize(14.0f);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setIncludeFontPadding(false);
                textView.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_msg_bg_color));
                textView.setCornerRadius(ViewUtils.dp2px(mActivity, 15));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                TagFlowLayout.MarginLayoutParams layoutParams = new TagFlowLayout.MarginLayoutParams(TagFlowLayout.MarginLayoutParams.WRAP_CONTENT,
                        ViewUtils.dp2px(mActivity, 30));
                layoutParams.leftMargin = ViewUtils.dp2px(mActivity, 12);
                layoutParams.rightMargin = ViewUtils.dp2px(mActivity, 0);
                layoutParams.topMargin = ViewUtils.dp2px(mActivity, 14);
                layoutParams.bottomMargin = ViewUtils.dp2px(mActivity, 0);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(ViewUtils.dp2px(mActivity, 12),  0,  ViewUtils.dp2px(mActivity, 16), 0);
                container.addView(textView);

                container.setLayoutParams(new TagFlowLayout.MarginLayoutParams(TagFlowLayout.MarginLayoutParams.WRAP_CONTENT, TagFlowLayout.MarginLayoutParams.WRAP_CONTENT));
                // Runs the search with the stored term without saving it again. setText also fires
                // the text watcher before searchText is set to the term.
                container.setOnClickListener(v -> {
                    searchEt.clearFocus();
                    searchEt.setText(historyText);
                    searchText = historyText;
                    refresh(true);
                });

                return container;
            }
        };
        historyRfl.setAdapter(historyAdapter);
    }

    @Override
    public void showHintView(int resid, String hint, View.OnClickListener onClickListener) {
        // Looks up the hint view in the current layout and skips any part that is missing. The
        // click handler goes on the image, so a retry means tapping the image.
        View hintView = findViewById(R.id.hintview);
        if(hintView != null){
            hintView.setVisibility(View.VISIBLE);
            ImageView imageView = hintView.findViewById(R.id.hintview_image);
            if(imageView != null){
                imageView.setOnClickListener(onClickListener);
                imageView.setImageResource(resid);
            }
            TextView textView = hintView.findViewById(R.id.hintview_text);
            if(textView != null){
                textView.setText(hint);
            }
        }
    }
}
