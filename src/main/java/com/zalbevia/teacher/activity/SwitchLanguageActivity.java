/*
 * Lets the user pick the app language from a fixed list and saves the choice. initData builds the
 * two options and restores the saved selection from a JSON preference, defaulting to type 1.
 * initView shows the list, where tapping a row only changes the in-memory choice and redraws it.
 * The right title-bar text writes the choice back to the same preference and then calls
 * TabActivity.startKillOldProcess, so nothing is stored until that tap.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Language;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchLanguageActivity extends BaseActivity{

    private RecyclerView languageListRv;
    private List<Language> languageList;
    private LanguageAdapter languageAdapter;
    /**
     * Current selection. Rows are matched against it by type, not by object, because after a
     * restore it is a separate object parsed from JSON.
     */
    private Language chooseLanguage;

    public static void Start(Context context) {
        Intent intent = new Intent(context, SwitchLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_switch_language);

        initData();
        initView();
    }

    private void initData() {
        languageList = new ArrayList<>();

        Language language = new Language();
        language.type = 1;
        language.languageName = Utils.getApp().getString(R.string.te_string_id194);
        languageList.add(language);

        Language language2 = new Language();
        language2.type = 2;
        language2.languageName = Utils.getApp().getString(R.string.te_string_id195);
        languageList.add(language2);

        // Reads the saved choice as a JSON string from the same file and key that the confirm
        // action in initView writes.
        String languageStr = DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual", "APP_LANGUAGE");
        chooseLanguage = DataUtils.JsonStr2Obj(languageStr, Language.class);
        // When no choice is restored, the first option (type 1) is selected so convert always has
        // a selection to compare against.
        if (chooseLanguage == null) {
            chooseLanguage = new Language();
            chooseLanguage.languageName = Utils.getApp().getString(R.string.te_string_id194);
            chooseLanguage.type = 1;
        }
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_string_id191));
        addBackBtn();
        getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id192));
        getRightTextView().setOnClickListener(v -> {
            DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "APP_LANGUAGE",
                    DataUtils.Obj2JsonStr(chooseLanguage));
            TabActivity.startKillOldProcess(mActivity);
        });

        languageListRv = (RecyclerView) findViewById(R.id.language_list_rv);
        languageListRv.setLayoutManager(new LinearLayoutManager(mActivity));

        languageAdapter = new LanguageAdapter(R.layout.te_item_language_switch, languageList);
        languageListRv.setAdapter(languageAdapter);
        languageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // notifyDataSetChanged rebinds every row, so convert recolors them: the tapped row
                // turns blue and the previously chosen one goes back to black.
                chooseLanguage = languageAdapter.getItem(position);
                languageAdapter.notifyDataSetChanged();
            }
        });
    }

    class LanguageAdapter extends BaseQuickAdapter<Language, BaseViewHolder> {
        public LanguageAdapter(int layoutResId, List<Language> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Language item) {
            helper.setText(R.id.item_language_name_tv, item.languageName);
            // Only the row whose type equals the selection's type is highlighted; with a
            // chooseLanguage of type 2, the type 1 row stays black.
            if (chooseLanguage.type == item.type) {
                helper.setTextColor(R.id.item_language_name_tv, ContextCompat.getColor(mContext, R.color.te_blue_c));
            } else {
                helper.setTextColor(R.id.item_language_name_tv, ContextCompat.getColor(mContext, R.color.te_black_d));
            }
        }
    }
}
