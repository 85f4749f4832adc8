/*
 * Adds a teacher to an organization, or shows and edits an existing teacher's remark and role,
 * depending on the mode extra. In update mode, initData decodes the Teacher JSON and copies out
 * its duty, first account, role and id. initView then fills and locks the account field from those
 * values. Text watchers and the role picker copy the user's input into the fields mobileOrAccount,
 * duty and role. addUpdateTeacher reads only those fields, checks them, and calls addTeacher or
 * updateTeacher. On success it posts TeacherAddUpdateEvent and closes the screen.
 */
package com.zalbevia.teacher.activity.teachermanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.vo.Account;
import com.zalbevia.teacher.response.vo.OrganizationTeacher;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.view.TERoundTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 添加老师，查看老师信息
 */
@SuppressWarnings("unchecked")
public class TeacherInfoEditActivity extends BaseActivity {
    public static final String INTENT_ORG_ID = "intent_org_id";
    public static final String INTENT_TEACHER = "intent_teacher";
    public static final String INTENT_MODE = "intent_mode";
    /**
     * Mode values passed through INTENT_MODE. Any value other than MODE_CREATE is handled as an
     * update in addUpdateTeacher and its callback.
     */
    public static final byte MODE_CREATE = 1;
    public static final byte MODE_UPDATE = 2;

    private TextView mobileAccountTitleTv;
    private TextView authorityTv;
    private TERoundTextView confirmRtv;
    private EditText phoneEt;
    private EditText remarkEt;

    public int orgId;
    private int teacherId;
    private byte mode;

    /**
     * Kept current by phoneEt's watcher (trimmed), so this value, not the view, is what gets sent.
     */
    private String mobileOrAccount;    //手机号或者第三方账号名
    private String duty;
    private Account account;
    /**
     * Boxed so that "no role chosen" can be null, which addUpdateTeacher rejects before any
     * request.
     */
    private Byte role;
    /**
     * The order of this list matters: the picker maps index 0 to ROLE_NORMAL and any other index
     * to ROLE_MASTER.
     */
    private List<String> roleStrList = new ArrayList<>(Arrays.asList(Utils.getApp().getString(R.string.te_teacher), Utils.getApp().getString(R.string.te_master)));

    public static void start(Context context, int orgId, Teacher teacher, byte mode) {
        Intent intent = new Intent(context, TeacherInfoEditActivity.class);
        // The teacher is always serialized, even in create mode. It is read back only when the
        // mode is MODE_UPDATE.
        intent.putExtra(INTENT_TEACHER, DataUtils.Obj2JsonStr(teacher));
        intent.putExtra(INTENT_ORG_ID, orgId);
        intent.putExtra(INTENT_MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_teacher_info_show_and_edit);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing mode extra defaults to create, so the teacher extra is then ignored.
        mode = intent.getByteExtra(INTENT_MODE, MODE_CREATE);
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);
        if (mode == MODE_UPDATE) {
            Teacher teacher = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_TEACHER), Teacher.class);
            duty = teacher.organizationTeacher.duty;
            // Only the first account is used. It supplies both the account text and its type
            // label.
            account = teacher.accountList.get(0);
            role = teacher.organizationTeacher.role;
            teacherId = teacher.id;
        }
    }

    private void initView() {
        addBackBtn();
        mobileAccountTitleTv = (TextView) findViewById(R.id.mobile_account_title_tv);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        remarkEt = (EditText) findViewById(R.id.remark_et);
        authorityTv = (TextView) findViewById(R.id.authority_tv);
        confirmRtv = (TERoundTextView) findViewById(R.id.confirm_rtv);

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is stored here. In update mode, the setText call further down
                // also triggers this watcher.
                mobileOrAccount = s.toString().trim();
            }
        });
        authorityTv.setOnClickListener(v -> DialogUtils.showStringPickerDialog(mActivity, roleStrList, (options1, option2, options3, v1) -> {
            authorityTv.setText(roleStrList.get(options1));
            if (options1 == 0) {
                role = OrganizationTeacher.ROLE_NORMAL;
            } else {
                role = OrganizationTeacher.ROLE_MASTER;
            }
        }));
        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the remark makes duty an empty string, and that is what is sent on
                // confirm.
                duty = s.toString().trim();
            }
        });
        confirmRtv.setOnClickListener(v -> addUpdateTeacher());

        if (mode == MODE_UPDATE) {
            setTitle(Utils.getApp().getString(R.string.te_teacher_info));
            // The field's title depends on the account type: phone accounts get the phone-number
            // label, and all other types get a different label.
            if (account.accountType == Account.TYPE_PHONE) {
                mobileAccountTitleTv.setText(Utils.getApp().getString(R.string.te_phone_number));
            } else {
                mobileAccountTitleTv.setText(Utils.getApp().getString(R.string.te_string_id138));
            }
            mobileOrAccount = account.account;
            confirmRtv.setText(Utils.getApp().getString(R.string.te_string_id192));
            phoneEt.setText(mobileOrAccount);
            // Disabling the field and removing its key listener makes the account read-only. An
            // update therefore always resends the original account. Ellipsizing keeps long account
            // names on one line.
            phoneEt.setEnabled(false);
            phoneEt.setKeyListener(null);
            phoneEt.setEllipsize(TextUtils.TruncateAt.END);
            // Any role other than ROLE_NORMAL is shown as the second list entry, matching the
            // picker's mapping.
            if (role.byteValue() == OrganizationTeacher.ROLE_NORMAL) {
                authorityTv.setText(roleStrList.get(0));
            } else {
                authorityTv.setText(roleStrList.get(1));
            }
            if (StringUtils.isNotEmpty(duty)) {
                remarkEt.setText(duty);
            }
        } else {
            mobileAccountTitleTv.setText(Utils.getApp().getString(R.string.te_phone_number));
            setTitle(Utils.getApp().getString(R.string.te_add_teacher));
            confirmRtv.setText(Utils.getApp().getString(R.string.te_add));
            phoneEt.setEnabled(true);
            authorityTv.setText(roleStrList.get(0));
            // Create mode starts with the normal-teacher role preselected, so confirm can pass the
            // role check without opening the picker.
            role = OrganizationTeacher.ROLE_NORMAL;
        }
    }

    /**
     * Checks the cached input in order: first the account, then the role. Each failure shows a
     * message and sends nothing. Both add and update share one listener, and its success message
     * depends on the mode.
     */
    private void addUpdateTeacher() {
        if (StringUtils.isEmpty(mobileOrAccount)) {
            showText(Utils.getApp().getString(R.string.te_string_id59));
            return;
        }
        if (role == null) {
            showText(Utils.getApp().getString(R.string.te_please_select_authority));
            return;
        }
        showLoading("", STYLE_TRANSPARENT);
        RequestListener requestListener = new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                if (mode == MODE_CREATE) {
                    showText(Utils.getApp().getString(R.string.te_string_id322));
                } else {
                    showText(Utils.getApp().getString(R.string.te_string_id298));
                }
                // Other screens are notified through the event bus before this one finishes.
                EventManager.GetInstance().post(new EventConsts.TeacherAddUpdateEvent());
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(e, error);
            }
        };
        if (mode == MODE_CREATE) {
            networkManager.addTeacher(orgId, mobileOrAccount, duty, role, requestListener);
        } else {
            networkManager.updateTeacher(orgId, teacherId, mobileOrAccount, duty, role, requestListener);
        }
    }
}
