/*
 * Supplies one RankingListFragment page per RankingTag, titled with the tag's name. Each page's
 * Bundle carries the tag and the cache map as JSON strings, plus the period, under the public key
 * constants so the fragment can read them back.
 */
package com.zalbevia.student.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.student.fragment.RankingListFragment;
import com.zalbevia.student.response.vo.RankingTag;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;
import java.util.Map;

public class RankingViewpagerAdapter extends FragmentStatePagerAdapter {
    private List<RankingTag> rankingTagList;
    private Map cacheMap;
    private int period;

    public final static String RANKING_TAG = "RANKING_TAG"; // RankingTag json 数据
    public final static String CACHE_MAP = "CACHE_MAP"; // 排行需要的数据
    public final static String PERIOD = "PERIOD";

    public RankingViewpagerAdapter(FragmentManager fragmentManager, List<RankingTag> rankingTagList, Map cacheMap, int period) {
        super(fragmentManager);
        this.rankingTagList = rankingTagList;
        this.cacheMap = cacheMap;
        this.period = period;
    }
    /**
     * Builds a fresh fragment on each call; the pager adapter decides when pages are created and
     * destroyed.
     */
    @Override
    public Fragment getItem(int position) {
        return newInstance(rankingTagList.get(position));
    }

    @Override
    public int getCount() {
        return rankingTagList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return rankingTagList.get(position).name;
    }

    public RankingListFragment newInstance(RankingTag rankingTag) {
        RankingListFragment rankingListFragment = new RankingListFragment();
        Bundle args = new Bundle();
        args.putString(RANKING_TAG, DataUtils.Obj2JsonStr(rankingTag));
        // The whole cache map is serialised into every page's arguments.
        args.putString(CACHE_MAP, DataUtils.Obj2JsonStr(cacheMap));
        args.putInt(PERIOD, period);
        rankingListFragment.setArguments(args);
        return rankingListFragment;
    }
}
