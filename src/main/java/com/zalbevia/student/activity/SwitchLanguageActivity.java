/*
 * Builds two Language entries, reads the saved choice from the APP_LANGUAGE preference, with
 * Chinese when none is stored, and inflates one row per entry. Tapping a row only changes
 * chooseLanguage and repaints the rows. Saving writes the choice back as JSON, lets
 * LanguageSwitchUtil apply it and starts the home through TabActivity.startNewTask. languageList
 * and itemViews are filled in the same order, so index i in one belongs to index i in the other.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.Language;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.LanguageSwitchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the student pick the app language (Chinese or English). Saving stores the choice, applies
 * it and opens the home again, so every screen shows the new language.
 */
public class SwitchLanguageActivity extends BaseActivity {

    private final List<Language> languageList = new ArrayList<>();
    private final List<TextView> itemViews = new ArrayList<>();
    /**
     * Never null once initData has run; updateItems reads its type without a check.
     */
    private Language chooseLanguage;

    public static void Start(Context context) {
        context.startActivity(new Intent(context, SwitchLanguageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_language);
        initData();
        initView();
    }

    private void initData() {
        Language chinese = new Language();
        chinese.type = Language.TYPE_CHINESE;
        chinese.languageName = Utils.getApp().getString(R.string.language_chinese);
        languageList.add(chinese);

        Language english = new Language();
        english.type = Language.TYPE_ENGLISH;
        english.languageName = Utils.getApp().getString(R.string.language_english);
        languageList.add(english);

        // A missing or unreadable preference yields null here and falls back to Chinese. Only the
        // type of the stored object is used later, so a languageName saved in the other language
        // does not affect which row is marked.
        chooseLanguage = DataUtils.JsonStr2Obj(
                DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual", "APP_LANGUAGE"), Language.class);
        if (chooseLanguage == null) {
            chooseLanguage = chinese;
        }
    }

    private void initView() {
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.language_title));
        TextView saveTv = getRightTextView();
        saveTv.setText(Utils.getApp().getString(R.string.update_info_save));
        saveTv.setOnClickListener(v -> {
            // Saving does not check for a change: the same choice is stored, applied and the home
            // restarted again.
            DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "APP_LANGUAGE",
                    DataUtils.Obj2JsonStr(chooseLanguage));
            LanguageSwitchUtil.switchLanguage(getApplicationContext());
            TabActivity.startNewTask(mActivity);
        });

        LinearLayout listLl = findViewById(R.id.language_list_ll);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final Language language : languageList) {
            // Passing the parent with false gives the row its LinearLayout params without
            // attaching it; it is added by hand below.
            TextView item = (TextView) inflater.inflate(R.layout.item_language_switch, listLl, false);
            item.setText(language.languageName);
            item.setOnClickListener(v -> {
                chooseLanguage = language;
                updateItems();
            });
            itemViews.add(item);
            listLl.addView(item);
        }
        updateItems();
    }

    private void updateItems() {
        for (int i = 0; i < languageList.size(); i++) {
            // Rows match by type, not by object, because a saved choice is a new object decoded
            // from JSON. For example, a stored English entry marks the second row.
            boolean chosen = languageList.get(i).type == chooseLanguage.type;
            itemViews.get(i).setSelected(chosen);
            // The chosen row turns blue_c and every other row black_d, so exactly one row stands
            // out.
            itemViews.get(i).setTextColor(ContextCompat.getColor(this, chosen ? R.color.blue_c : R.color.black_d));
        }
    }
}
