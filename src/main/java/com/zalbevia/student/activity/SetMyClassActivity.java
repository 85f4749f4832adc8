/*
 * Lets the user join a class by typing its name and submitting it through
 * networkManager.joinClass, with a loading overlay shown while the request runs. On success it
 * posts a ClassUpdateEvent and closes; on failure it hands the error to the network manager's
 * handler and stays open. It also handles PushClickEvent, sending pushes whose type appears in the
 * response's jumpCoverTypes to gotoHwCover.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.ClassInfoResponse;

import org.greenrobot.eventbus.Subscribe;

public class SetMyClassActivity extends BaseActivity {

    private EditText classEditText;
    private Button submitBtn;

    public static void Start(Context context) {
        Intent intent = new Intent(context, SetMyClassActivity.class);
        context.startActivity(intent);
    }

    @Subscribe()
    public void onEventMainThread(EventConsts.PushClickEvent event) {
        // A null payload is ignored; only push types listed in that same response's jumpCoverTypes
        // lead to gotoHwCover.
        BasePushResponse response = (BasePushResponse) event.getData();
        if (response != null) {
            if (response.jumpCoverTypes.contains(response.type)) {
                gotoHwCover(this,response);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setmyclass);
        addBackBtn();
        // title comes from the inherited state; when it is null or empty, the string resource is
        // used instead.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.st_string_id215) : title);


        classEditText = (EditText) findViewById(R.id.setmyclass_class_edit);
        classEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-down of Enter, so Enter does not reach the field's default
                // handling; every other key passes through.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                    return true;
                return false;
            }
        });

        submitBtn = (Button) findViewById(R.id.setmyclass_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a name made only of spaces counts as empty and shows
                // the prompt instead of sending a request.
                String className = classEditText.getText().toString().trim();
                if (className == null || className.equals("")) {
                    showText(Utils.getApp().getString(R.string.st_string_id216));
                } else {
                    showLoading(null, BaseActivity.STYLE_TRANSPARENT.intValue());
                    networkManager.joinClass(className, new RequestListener<ClassInfoResponse>() {
                        @Override
                        public void onSuccess(ClassInfoResponse response) {
                            // The overlay is hidden on both success and failure; on success the
                            // event is posted before the screen closes.
                            hideLoading();
                            EventManager.GetInstance().post(new EventConsts.ClassUpdateEvent());
                            finish();
                        }

                        @Override
                        public void onFailure(BaseException exception, Throwable throwable) {
                            // Error display is left to the network manager. The typed name stays
                            // in the field so the user can retry.
                            networkManager.handleNetworkFailure(exception, throwable);
                            hideLoading();
                        }
                    });
                }
            }
        });

        ((TextView)findViewById(R.id.as_joinClass_tv)).setText(
                getString(R.string.school_not_use) + GlobalSettingManager.getOrgName() + "？\n" + getString(R.string.rec_to_teacher));
    }

}
