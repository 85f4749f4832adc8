/*
 * Builds the search start view: saved history appears as tappable tags, newest first, and hot
 * search tags come from the network when the needHot argument is set. History is read from the
 * same preference key BookSearchActivity writes, and the activity calls
 * updateHistorySearchTagViews after each save. Tapping any tag posts DoSearchBookEvent, so the
 * activity fills the search box and searches.
 */
package com.zalbevia.student.activity.book.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BookHotSearchResponse;
import com.zalbevia.student.utils.DataUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SearchInitialFragment extends BaseFragment {
    /**
     * Kept in the arguments bundle, which the fragment manager restores after recreation.
     */
    public static final String ARG_NEED_HOT = "ARG_NEED_HOT";

    View historyContainer;
    TagFlowLayout historyFlowLayout;
    View popularLayout;
    TagFlowLayout popularFlowLayout;

    BookSearchActivity bookSearchActivity;

    List<String> historySearchStrList;

    boolean needHot ;

    /**
     * Use this factory: onAttach reads the arguments, and without them getArguments() returns
     * null.
     */
    public static SearchInitialFragment GetInstance(boolean needHot){
        SearchInitialFragment searchInitialFragment = new SearchInitialFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_NEED_HOT,needHot);
        searchInitialFragment.setArguments(bundle);
        return searchInitialFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BookSearchActivity, or this cast throws ClassCastException.
        bookSearchActivity = ((BookSearchActivity) context);
        needHot = getArguments().getBoolean(ARG_NEED_HOT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_booksearch_initial, container, false);
        historyContainer = v.findViewById(R.id.fbi_history_container);
        historyFlowLayout = v.findViewById(R.id.fbi_history_flowLayout);
        popularLayout = v.findViewById(R.id.fbi_popular_container);
        popularFlowLayout = v.findViewById(R.id.fbi_popular_flowLayout);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // History is rebuilt each time the activity is created. Hot tags are fetched only when
        // needHot is set; otherwise popularLayout keeps its layout-defined visibility.
        updateHistorySearchTagViews();

        if(needHot){
            getNetworkManager().getBookHotSearchTags(new RequestListener<BookHotSearchResponse>() {
                @Override
                public void onSuccess(BookHotSearchResponse response) {
                    // The hot section is shown only after a successful fetch and hidden on
                    // failure.
                    popularLayout.setVisibility(View.VISIBLE);
                    popularFlowLayout.setAdapter(new SearchTagAdapter(response.hotSearchInfos));
                }

                @Override
                public void onFailure(BaseException e, Throwable e1) {
                    popularLayout.setVisibility(View.GONE);
                    getNetworkManager().handleNetworkFailure(e, e1);
                }
            });
        }
    }

    //更新历史搜索标签
    public void updateHistorySearchTagViews() {
        // Storage is oldest first, so reversing puts the newest first: stored [a,b,c] shows as c,
        // b, a. An empty list hides the whole history block.
        historySearchStrList = getHistoryStrList();
        Collections.reverse(historySearchStrList);
        if (historySearchStrList.size() > 0) {
            historyContainer.setVisibility(View.VISIBLE);
            historyFlowLayout.setAdapter(new SearchTagAdapter(historySearchStrList));
        } else {
            historyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty list when nothing has been saved yet, so callers can check size() without a
     * null test.
     */
    private List getHistoryStrList() {
        List list = new ArrayList();
        String history_str = DataUtils.GetPreference(bookSearchActivity, "com_tiantian_student", "BOOK_SEARCH_HISTORY");
        if (StringUtils.isNotEmpty(history_str)) {
            list = DataUtils.Str2ObjList(history_str, String.class);
        }
        return list;
    }

    /**
     * Serves both the history and hot tag layouts; each tag is inflated as a TextView item.
     */
    class SearchTagAdapter extends TagAdapter<String> {
        LayoutInflater inflater = LayoutInflater.from(bookSearchActivity);

        private SearchTagAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, final String tag) {
            View itemView = inflater.inflate(R.layout.item_search_tag, parent, false);
            TextView tagV = itemView.findViewById(R.id.ist_tag);
            tagV.setText(tag);
            tagV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tag's text is sent; BookSearchActivity.onEvent does the actual
                    // search.
                    EventManager.GetInstance().post(new BookSearchActivity.DoSearchBookEvent(tag));
                }
            });
            return itemView;
        }
    }
}
