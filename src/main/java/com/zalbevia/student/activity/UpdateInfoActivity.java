/*
 * Edits a single field of the cached student profile, chosen by the INTENT_TYPE extra. TYPE_SEX
 * shows the two gender buttons; any other type shows the text field, filled with the alias or the
 * name. initView seeds the controls from studentManager's cached StudentInfoResponse. save sends
 * only the edited field and, once the server accepts it, writes it back into that cache and posts
 * a ProfileEvent before closing.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.event.Events;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.response.vo.InfoDelivery;

import org.apache.commons.lang.StringUtils;

/**
 * Edits one field of the student's profile: the name, the foreign (alias) name or the gender, and
 * saves it on the server.
 */
public class UpdateInfoActivity extends BaseActivity {
    public static final String INTENT_TYPE = "INTENT_TYPE";
    /**
     * Callers pass one of these as INTENT_TYPE; a missing extra means TYPE_NAME.
     */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_ALIAS = 2;
    public static final int TYPE_SEX = 3;

    private int type;
    private EditText infoEditText;
    private TextView maleTextView;
    private TextView femaleTextView;
    /**
     * Boxed so it can stay null outside TYPE_SEX. In TYPE_SEX, initView calls selectSex before the
     * save button can be pressed.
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
        setContentView(R.layout.activity_update_info);
        type = getIntent().getIntExtra(INTENT_TYPE, TYPE_NAME);
        initView();
    }

    private void initView() {
        addBackBtn();
        infoEditText = findViewById(R.id.update_info_et);
        maleTextView = findViewById(R.id.update_info_male_tv);
        femaleTextView = findViewById(R.id.update_info_female_tv);
        View sexContainer = findViewById(R.id.update_info_sex_container);

        StudentInfoResponse response = studentManager.getStudentInfoResponse();
        Student student = response != null ? response.student : null;
        if (type == TYPE_SEX) {
            setTitle(Utils.getApp().getString(R.string.update_info_sex));
            infoEditText.setVisibility(View.GONE);
            sexContainer.setVisibility(View.VISIBLE);
            // Falls back to male when there is no cached student or no stored gender.
            selectSex(student != null && student.sex != null ? student.sex : Student.SEX_MALE);
            maleTextView.setOnClickListener(v -> selectSex(Student.SEX_MALE));
            femaleTextView.setOnClickListener(v -> selectSex(Student.SEX_FEMALE));
        } else {
            setTitle(Utils.getApp().getString(type == TYPE_ALIAS ? R.string.update_info_alias : R.string.update_info_name));
            sexContainer.setVisibility(View.GONE);
            if (student != null) {
                // Without a cached student, the field starts empty.
                infoEditText.setText(type == TYPE_ALIAS ? student.alias : student.name);
            }
        }

        TextView saveButton = getRightTextView();
        saveButton.setText(Utils.getApp().getString(R.string.update_info_save));
        saveButton.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(mActivity);
            save();
        });
    }

    private void selectSex(byte value) {
        sex = value;
        maleTextView.setSelected(value == Student.SEX_MALE);
        femaleTextView.setSelected(value == Student.SEX_FEMALE);
    }

    private void save() {
        // Only the edited field gets a value; the other two go to updateStudentInfo as null, as
        // does the fourth argument.
        String name = null;
        String alias = null;
        Byte newSex = null;
        if (type == TYPE_SEX) {
            newSex = sex;
        } else {
            // Trimming turns "   " into an empty string. That is refused for a name but sent as an
            // empty alias.
            String text = infoEditText.getText().toString().trim();
            if (type == TYPE_NAME) {
                // A student always has a name; the alias may be cleared.
                if (StringUtils.isEmpty(text)) {
                    showText(Utils.getApp().getString(R.string.update_info_name_empty));
                    return;
                }
                name = text;
            } else {
                alias = text;
            }
        }

        // Final copies for the anonymous listener, which runs after this method has returned.
        final String finalName = name;
        final String finalAlias = alias;
        final Byte finalSex = newSex;
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.updateStudentInfo(name, alias, newSex, null, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                // The cached profile follows the server; saving it tells the profile screens.
                StudentInfoResponse tmp = studentManager.getStudentInfoResponse();
                if (tmp != null && tmp.student != null) {
                    // Only the field that was sent is written back; the null ones leave the cache
                    // untouched.
                    if (finalName != null) tmp.student.name = finalName;
                    if (finalAlias != null) tmp.student.alias = finalAlias;
                    if (finalSex != null) tmp.student.sex = finalSex;
                    studentManager.setStudentInfoResponse(tmp);
                }
                // The first-login screen waits for the entered name or alias.
                InfoDelivery delivery = new InfoDelivery();
                // After a gender change, both name and alias in the event are null.
                delivery.name = finalName;
                delivery.alias = finalAlias;
                EventManager.GetInstance().post(new Events.ProfileEvent(delivery));
                showText(Utils.getApp().getString(R.string.update_info_saved));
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
