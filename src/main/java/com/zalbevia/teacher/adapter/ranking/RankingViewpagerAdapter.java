/*
 * Supplies one RankingListFragment per ranking tag, with the tag name as the page title. Each
 * fragment receives its tag and the shared cache map as JSON strings, plus the period, through the
 * argument Bundle under the public keys declared here. A fragment can read these keys back to
 * restore its inputs.
 */
package com.zalbevia.teacher.adapter.ranking;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalbevia.teacher.fragment.RankingListFragment;
import com.zalbevia.teacher.response.vo.RankingTag;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;
import java.util.Map;

public class RankingViewpagerAdapter extends FragmentStatePagerAdapter {
    /**
     * These keys are public so that the fragment can use the same names when it reads its
     * arguments.
     */
    public static final String RANKING_TAG = "RANKING_TAG";
    public static final String PERIOD = "PERIOD";
    public static final String CACHE_MAP = "CACHE_MAP";
    private List<RankingTag> rankingTagList;
    private byte period;
    /**
     * The same map is serialized into every page's arguments. Changes made to it after a page is
     * created reach that page only when it is rebuilt.
     */
    private Map cacheMap;

    public RankingViewpagerAdapter(FragmentManager fragmentManager, List<RankingTag> rankingTagList, Map map, byte period) {
        super(fragmentManager);
        this.rankingTagList = rankingTagList;
        this.cacheMap = map;
        this.period = period;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks, and FragmentStatePagerAdapter restores
        // saved pages through their arguments.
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
        RankingListFragment fragmentRankingList = new RankingListFragment();
        Bundle bundle = new Bundle();
        // The tag and the map are turned into strings at creation time, so the fragment gets data
        // in text form and not the original objects.
        bundle.putString(RANKING_TAG, DataUtils.Obj2JsonStr(rankingTag));
        bundle.putString(CACHE_MAP, DataUtils.Obj2JsonStr(cacheMap));
        bundle.putByte(PERIOD, period);
        fragmentRankingList.setArguments(bundle);
        return fragmentRankingList;
    }
}
