/*
 * Shows a treasure box screen with two tabs, prop cards and headwear, each backed by a
 * TreasureItemFragment, plus the student's credit balance and a bag item count. Start packs the
 * season as JSON and a merchant id into the intent, and onCreate reads them back before building
 * the UI. Tab clicks set tabIndex and call updateTabAndFrag, which shows the selected fragment and
 * hides the other. When a RefreshEvent is delivered, onRefresh refetches the inventory count and
 * credit and updates the badge, the credit text and creditNum.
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
import com.zalbevia.student.activity.PkWebViewActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.CreditConfigManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.pk.PKPromptDialogManager;
import com.zalbevia.student.response.StudentCreditResponse;
import com.zalbevia.student.response.StudentInventoryEntranceResponse;
import com.zalbevia.student.response.vo.Season;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.RedDotHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class TreasureBoxActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Back is ignored while the prompt dialog or exchange dialog view sits in the content
        // frame. Finishing happens only when neither view is found, and super is never called.
        FrameLayout decorView = findViewById(android.R.id.content);
        View promptDialogLay = decorView.findViewById(R.id.pk_commen_dialog);
        View exchangeDialog = decorView.findViewById(R.id.commodity_exchaneg_dialog);
        if (promptDialogLay == null && exchangeDialog == null) {
            finish();
        }
    }

    final static String INTENT_SEASON = "INTENT_SEASON";
    final static String INTENT_MERCHANT_ID = "INTENT_MERCHANT_ID";

    /**
     * Credit type sent to getStudentCredit when the balance is refreshed.
     */
    final static byte CREDIT_TYPE = 1;
    /**
     * Tab keys are also passed to TreasureItemFragment.newInstance and used as keys in
     * indexFragMap; the headwear key is also the RedDotHelper id.
     */
    final static int TAB_PROP = 1;
    final static int TAB_HEADWEAR = 2;

    final String TAG_PROPCARD = "TAG_PROPCARD";
    final String TAG_HEADWEAR = "TAG_HEADWEAR";

    Season season;
    public int merchantId;

    TextView tabPropBtn;
    TextView tabHeadWearBtn;
    View headWearRedDot;
    TextView creditTV;
    TextView itemCountTV;

    /**
     * Maps each tab key to its fragment tag so updateTabAndFrag can look fragments up in the
     * fragment manager; onCreate fills it.
     */
    Map<Integer, String> indexFragMap = new HashMap<>();
    int tabIndex = TAB_PROP;
    /**
     * Holds the last credit value fetched in onRefresh and stays 0 until a fetch succeeds.
     */
    public long creditNum;
    SoundManager soundManager;
    TextView myCreditNameTv;

    public static void Start(Context context, Season season,int merchantId) {
        Intent intent = new Intent(context, TreasureBoxActivity.class);
        // The season travels as a JSON string, and onCreate turns it back into a Season with
        // DataUtils.JsonStr2Obj.
        intent.putExtra(INTENT_SEASON, DataUtils.Obj2JsonStr(season));
        intent.putExtra(INTENT_MERCHANT_ID, merchantId);
        context.startActivity(intent);
    }

    public static class RefreshEvent extends EventConsts.BaseEvent {
    }

    @Subscribe
    public void onRefresh(RefreshEvent refreshEvent) {
        networkManager.getInvetoryEntrance(new RequestListener<StudentInventoryEntranceResponse>() {
            @Override
            public void onSuccess(StudentInventoryEntranceResponse studentInventoryEntranceResponse) {
                // A count of 0 hides the badge; a count of 3, for example, shows the text "3".
                if (studentInventoryEntranceResponse.inventoryItemCount != 0) {
                    itemCountTV.setVisibility(View.VISIBLE);
                    itemCountTV.setText(studentInventoryEntranceResponse.inventoryItemCount + "");
                } else {
                    itemCountTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
            }
        });


        networkManager.getStudentCredit(CREDIT_TYPE, new RequestListener<StudentCreditResponse>() {
            @Override
            public void onSuccess(StudentCreditResponse studentCreditResponse) {
                creditTV.setText(studentCreditResponse.credit + "");
                creditNum = studentCreditResponse.credit;
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_box);
        soundManager=SoundManager.getInstance(this);
        season = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_SEASON), Season.class);
        // Falls back to 2 when the intent carries no merchant id.
        merchantId = getIntent().getIntExtra(INTENT_MERCHANT_ID,2);


        findViewById(R.id.atb_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                finish();
            }
        });
        findViewById(R.id.atb_ruleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                PkWebViewActivity.Start(mActivity, "https://www.app.example/web/student/magicboxrule.html", Utils.getApp().getString(R.string.st_string_id1314));
            }
        });

        tabPropBtn = (TextView) findViewById(R.id.atb_tab_propCard);
        tabHeadWearBtn = (TextView) findViewById(R.id.atb_tab_headWear);
        headWearRedDot = findViewById(R.id.atb_redDot_headWear);
        creditTV = (TextView) findViewById(R.id.atb_integration);
        myCreditNameTv = (TextView) findViewById(R.id.atb_my_credit_name_tv);
        itemCountTV = (TextView) findViewById(R.id.atb_bagItemCount);
        myCreditNameTv.setText(String.format(Utils.getApp().getString(R.string.st_string_id1920), CreditConfigManager.getTTLXCreditName()));
        findViewById(R.id.atb_myBagBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                MyBagActivity.Start(mActivity, season);
            }
        });

        // The headwear red dot stays visible until the headwear tab has been opened once, which
        // consumes it.
        headWearRedDot.setVisibility(RedDotHelper.isRedDotConsumed(TAB_HEADWEAR) ? View.GONE : View.VISIBLE);
        tabPropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reselecting the current tab returns early, so no sound plays and no fragment
                // transactions are made.
                if (tabIndex == TAB_PROP)
                    return;
                soundManager.playSound(2);
                tabIndex = TAB_PROP;
                updateTabAndFrag();
            }
        });
        tabHeadWearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex == TAB_HEADWEAR)
                    return;
                soundManager.playSound(2);
                RedDotHelper.consumeRedDot(TAB_HEADWEAR);
                headWearRedDot.setVisibility(View.GONE);
                tabIndex = TAB_HEADWEAR;
                updateTabAndFrag();
            }
        });
        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores them under the same tags. Adding them again would stack duplicates in the
        // container.
        if (savedInstanceState == null) {
            // Both fragments are added visible. The updateTabAndFrag call below then hides the one
            // that isn't selected.
            getSupportFragmentManager().beginTransaction().add(R.id.atb_fragContainer, TreasureItemFragment.newInstance(TAB_HEADWEAR), TAG_HEADWEAR).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.atb_fragContainer, TreasureItemFragment.newInstance(TAB_PROP), TAG_PROPCARD).commit();
        }
        // Refilled on every create because the map is an instance field and is lost on recreation.
        indexFragMap.put(TAB_PROP, TAG_PROPCARD);
        indexFragMap.put(TAB_HEADWEAR, TAG_HEADWEAR);
        // tabIndex starts as TAB_PROP, so this first call shows the prop fragment and hides the
        // headwear one, including after recreation, since tabIndex is not saved.
        updateTabAndFrag();

        //弹框
        PKPromptDialogManager.getInstance().showPromptDialog(mActivity, season,merchantId);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Background sound resumes and pauses in step with the activity's visibility.
        soundManager.resumeBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundManager.pauseBackground();
    }
    /**
     * Each change runs as its own committed transaction per fragment. Because the loop reads the
     * whole map, it works whatever the iteration order.
     */
    private void updateTabAndFrag() {
        tabPropBtn.setSelected(tabIndex == TAB_PROP);
        tabHeadWearBtn.setSelected(tabIndex == TAB_HEADWEAR);
        for (Map.Entry<Integer, String> indexTagEntry : indexFragMap.entrySet()) {

            String tag = indexTagEntry.getValue();
            TreasureItemFragment treasureItemFragment = (TreasureItemFragment) getSupportFragmentManager().findFragmentByTag(tag);
            // A tag with no fragment, for example before it has been added, is skipped rather than
            // cast.
            if (treasureItemFragment == null)
                continue;
            // The Integer key is compared with the int tabIndex through boxing and equals. For
            // example, with tabIndex 2, TAG_HEADWEAR is shown and TAG_PROPCARD is hidden.
            if (indexTagEntry.getKey().equals(tabIndex)) {
                getSupportFragmentManager().beginTransaction().show(treasureItemFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(treasureItemFragment).commit();
            }
        }

    }
}
