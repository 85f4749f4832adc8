/*
 * Shows the player's bag as two tabs, prop cards and headwear, each a MyBagItemFragment that is
 * added once and then shown or hidden according to tabIndex. The season passed to Start travels as
 * a JSON extra and controls a remaining-time tip. The tip stays hidden when there is no season or
 * the status is 1, on the headwear tab, and after a PropTimeCardVisibleEvent asks to hide it.
 * RefreshEvent rewrites the tip's text, while background sound pauses and resumes with the screen.
 */
package com.zalbevia.student.pk.treasurebag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.response.vo.Season;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

public class MyBagActivity extends BaseActivity {

    /**
     * Posted to show or hide the prop card time tip; the choice is kept in hidePropCard so later
     * tab switches respect it.
     */
    public static class PropTimeCardVisibleEvent extends EventConsts.BaseEvent{
        public PropTimeCardVisibleEvent(boolean isVisible){this.isVisible = isVisible;}
        public boolean isVisible;
    }

    public static class RefreshEvent extends EventConsts.BaseEvent{}

    final String TAG_PROPCARD = "TAG_PROPCARD";
    final String TAG_HEADWEAR = "TAG_HEADWEAR";
    static final int TAB_PROP = 1;
    static final int TAB_HEADWEAR = 2;
    static final String INTENT_SEASON = "INTENT_SEASON";
    SoundManager soundManager;
    public long creditNum;


    TextView tabPropBtn;
    TextView tabHeadWearBtn;
    TextView propCardTimeTV;

    /**
     * Maps each tab constant to its fragment tag, so tab switches can look fragments up by tag.
     */
    Map<Integer, String> indexFragMap = new HashMap<>();
    int tabIndex = TAB_PROP;

    /**
     * Serializes the season to JSON for the intent; onCreate reads it back with the same key.
     */
    public static void Start(Context c, Season season){
        Intent intent = new Intent(c, MyBagActivity.class);
        intent.putExtra(INTENT_SEASON, DataUtils.Obj2JsonStr(season));
        c.startActivity(intent);
    }

    Season season;
    boolean hidePropCard;
    @Subscribe
    public void onRefresh(RefreshEvent event){
        updatePropTimeTip();
    }

    @Subscribe
    public void onEvent(PropTimeCardVisibleEvent event){

        // This early return leaves hidePropCard unchanged.
        if(season == null || season.status == 1){
            // 没有赛季或者赛季状态为1时 都不显示
            propCardTimeTV.setVisibility(View.GONE);
            return;
        }
        hidePropCard = !event.isVisible;
        // The tip shows only on the prop tab, even when the event asks for it to be visible.
        if(tabIndex == TAB_PROP &&
                event.isVisible){
            propCardTimeTV.setVisibility(View.VISIBLE);
        }else{
            propCardTimeTV.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bag);
        soundManager = SoundManager.getInstance(this);
        season = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_SEASON), Season.class);
        findViewById(R.id.amb_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity).playSound(2);
                finish();
            }
        });
        tabPropBtn = findViewById(R.id.amb_tab_propCard);
        tabHeadWearBtn = findViewById(R.id.amb_tab_headWear);
        propCardTimeTV = findViewById(R.id.amb_propCard_TimeTip);

        tabPropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tabIndex == TAB_PROP )return;
                SoundManager.getInstance(mActivity).playSound(2);
                tabIndex = TAB_PROP;
                updateTabAndFrag();
            }
        });

        tabHeadWearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tabIndex == TAB_HEADWEAR )return;
                SoundManager.getInstance(mActivity).playSound(2);
                tabIndex = TAB_HEADWEAR;
                updateTabAndFrag();
            }
        });

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores both tagged fragments and adding them again would duplicate them. Running
        // pending transactions at once lets updateTabAndFrag find them by tag straight away.
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(R.id.amb_fragContainer, MyBagItemFragment.newInstance(TAB_HEADWEAR), TAG_HEADWEAR).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.amb_fragContainer, MyBagItemFragment.newInstance(TAB_PROP), TAG_PROPCARD).commit();
            getSupportFragmentManager().executePendingTransactions();
        }


        indexFragMap.put(TAB_PROP, TAG_PROPCARD);
        indexFragMap.put(TAB_HEADWEAR, TAG_HEADWEAR);
        updateTabAndFrag();

    }

    @Override
    protected void onResume() {
        super.onResume();
        soundManager.resumeBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundManager.pauseBackground();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while either dialog view is attached to the content root; otherwise the
        // screen finishes.
        FrameLayout ct = (FrameLayout) findViewById(android.R.id.content);
        View pkCommonDialog = ct.findViewById(R.id.pk_commen_dialog);
        View itemDialog = ct.findViewById(R.id.stackeditem_use_dialog);

        if(pkCommonDialog != null || itemDialog != null){
            return;
        }else {
            finish();
        }
    }

    private void updatePropTimeTip(){
        if(season == null || season.status == 1){
            // 没有赛季或者赛季状态为1时 都不显示
            hidePropCard = true;
            propCardTimeTV.setVisibility(View.GONE);
            return;
        }
        // Milliseconds from now to the season end, formatted and placed after a label taken from
        // resources.
        long leftTime = season.endTime - System.currentTimeMillis();
        propCardTimeTV.setText(Utils.getApp().getString(R.string.st_string_id1304) + CommonUtils.resolveTimeDateStr(leftTime));

    }

    /**
     * Syncs the tab highlight, the time tip and fragment visibility to tabIndex, and is called at
     * creation and after each tab change. The fragment that matches the tab is shown and the other
     * is hidden; a tag with no fragment is skipped.
     */
    private void updateTabAndFrag(){
        tabPropBtn.setSelected(tabIndex == TAB_PROP);
        tabHeadWearBtn.setSelected(tabIndex == TAB_HEADWEAR);
        if(hidePropCard){
            propCardTimeTV.setVisibility(View.GONE);
        }else {
            propCardTimeTV.setVisibility(tabIndex == TAB_PROP ? View.VISIBLE: View.GONE);
        }
        updatePropTimeTip();
        Set<Map.Entry<Integer, String>> entries = indexFragMap.entrySet();
        for (Map.Entry<Integer, String> entry : entries) {
            String fragTag = entry.getValue();
            MyBagItemFragment itemFragment =(MyBagItemFragment) getSupportFragmentManager().findFragmentByTag(fragTag);
            if(itemFragment == null) continue;
            // tabIndex is boxed to Integer for equals, so the keys are compared by value.
            if(entry.getKey().equals(tabIndex)){
                getSupportFragmentManager().beginTransaction().show(itemFragment).commit();
            }else{
                getSupportFragmentManager().beginTransaction().hide(itemFragment).commit();
            }
        }
    }


}
