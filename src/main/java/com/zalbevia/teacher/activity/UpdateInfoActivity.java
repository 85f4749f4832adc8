/*
 * Edits one profile field, chosen by the INTENT_TYPE extra. The sex type shows two selectable
 * labels whose choice is kept in sex; the other types show a text field prefilled from the cached
 * teacher. The header's save button sends only the edited field to updateTeacherInfo, and on
 * success patches and stores the cached profile, shows a message and closes.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.Teacher;

import org.apache.commons.lang.StringUtils;

/**
 * Edits one field of the teacher's profile: the name, the foreign (alias) name or the gender.
 */
public class UpdateInfoActivity extends BaseActivity {
    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final int TYPE_NAME = 0;
    public static final int TYPE_ALIAS = 2;
    public static final int TYPE_SEX = 3;

    private int type;
    private EditText infoEditText;
    private TextView maleTextView;
    private TextView femaleTextView;
    /**
     * Boxed so it can stay null; only the sex type sets it, through selectSex, and only that type
     * reads it when saving.
     */
    private Byte sex;

    public static void Start(Context context, int type) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_update_info);
        // A missing extra opens the name editor.
        type = getIntent().getIntExtra(INTENT_TYPE, TYPE_NAME);
        initView();
    }

    private void initView() {
        addBackBtn();
        infoEditText = findViewById(R.id.update_info_et);
        maleTextView = findViewById(R.id.update_info_male_tv);
        femaleTextView = findViewById(R.id.update_info_female_tv);
        View sexContainer = findViewById(R.id.update_info_sex_container);

        TeacherInfoResponse response = teacherManager.getTeacherInfoResponse();
        Teacher teacher = response != null ? response.teacher : null;
        if (type == TYPE_SEX) {
            setTitle(Utils.getApp().getString(R.string.te_string_id85));
            infoEditText.setVisibility(View.GONE);
            sexContainer.setVisibility(View.VISIBLE);
            maleTextView.setText(Utils.getApp().getString(R.string.te_string_id86));
            femaleTextView.setText(Utils.getApp().getString(R.string.te_string_id87));
            // With no cached teacher, or no sex stored on it, male is preselected, so sex is never
            // null when the sex type saves.
            selectSex(teacher != null && teacher.sex != null ? teacher.sex : Teacher.SEX_MALE);
            maleTextView.setOnClickListener(v -> selectSex(Teacher.SEX_MALE));
            femaleTextView.setOnClickListener(v -> selectSex(Teacher.SEX_FEMALE));
        } else {
            setTitle(Utils.getApp().getString(type == TYPE_ALIAS ? R.string.te_string_id84 : R.string.te_string_id83));
            sexContainer.setVisibility(View.GONE);
            if (teacher != null) {
                infoEditText.setText(type == TYPE_ALIAS ? teacher.alias : teacher.name);
            }
        }

        // The header's right text view acts as the save button.
        TextView saveButton = getRightTextView();
        saveButton.setText(Utils.getApp().getString(R.string.te_save));
        saveButton.setOnClickListener(v -> {
            // The keyboard is hidden before saving so it does not stay over the loading overlay or
            // remain after the screen closes.
            KeyboardUtils.hideSoftInput(mActivity);
            save();
        });
    }

    /**
     * Keeps exactly one of the two labels selected and records the choice for save.
     */
    private void selectSex(byte value) {
        sex = value;
        maleTextView.setSelected(value == Teacher.SEX_MALE);
        femaleTextView.setSelected(value == Teacher.SEX_FEMALE);
    }

    private void save() {
        String name = null;
        String alias = null;
        Byte newSex = null;
        if (type == TYPE_SEX) {
            newSex = sex;
        } else {
            // Trimmed first, so "  Li " is saved as "Li" and a name of only spaces counts as
            // empty.
            String text = infoEditText.getText().toString().trim();
            if (type == TYPE_NAME) {
                // A teacher always has a name; the alias may be cleared.
                if (StringUtils.isEmpty(text)) {
                    showText(Utils.getApp().getString(R.string.te_string_id83));
                    return;
                }
                name = text;
            } else {
                // An empty alias is sent as an empty string, not null, so the cache update below
                // also sets alias to "".
                alias = text;
            }
        }

        // Final copies let the callback patch only the field that was sent; the other two stay
        // null and are skipped.
        final String finalName = name;
        final String finalAlias = alias;
        final Byte finalSex = newSex;
        showLoading(Utils.getApp().getString(R.string.te_string_id143), STYLE_TRANSPARENT);
        networkManager.updateTeacherInfo(name, alias, newSex, null, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                // The cached profile follows the server; saving it tells the profile screens.
                TeacherInfoResponse tmp = teacherManager.getTeacherInfoResponse();
                // Without a cached profile the success message still shows and the screen still
                // closes; only the local update is skipped.
                if (tmp != null && tmp.teacher != null) {
                    if (finalName != null) tmp.teacher.name = finalName;
                    if (finalAlias != null) tmp.teacher.alias = finalAlias;
                    if (finalSex != null) tmp.teacher.sex = finalSex;
                    teacherManager.setTeacherInfoResponse(tmp);
                }
                showText(Utils.getApp().getString(R.string.te_string_id144));
                finish();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }
}
