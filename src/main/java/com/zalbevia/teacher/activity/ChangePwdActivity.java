/*
 * Runs a two-page password reset flow: the first page takes a mobile number and a captcha answer
 * to request an SMS code, then has the server check that code; the second page takes the new
 * password twice and submits it. An inner pager adapter inflates both pages up front, assigns the
 * activity's view fields, and keeps a "has text" flag for each field that turns the action buttons
 * on or off. The mobile and smsCode fields are filled during step one and read again by the reset
 * call in step two, so a reset relies on step one having run. A single timestamp taken in onCreate
 * is used both for the captcha image URL and for the SMS request.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds input state for both pages; the view fields stay null until the ChangePwdAdapter
 * constructor runs inside initView.
 */
public class ChangePwdActivity extends BaseActivity {

    /**
     * These views are found and assigned by the adapter from its inflated page layouts, not by
     * this activity's own layout.
     */
    ImageView captureImg;
    EditText newPwdEditText;
    EditText confirmPwdEditText;
    EditText mobileEditText;
    EditText captureEditText;
    TextView finishBtn;
    TextView sendSmsBtn;
    TextView nextStepBtn;
    EditText smsEditText;
    CustomViewPager viewPager;

    /**
     * Trimmed copies of the inputs; mobile and smsCode set in step one are the values later passed
     * to resetPassword in step two.
     */
    String captureCode;
    String mobile;
    String smsCode;
    String newPwd;
    String confirmPwd;
    /**
     * Set once in onCreate and never changed, so every captcha reload and every SMS request during
     * this screen's life sends the same value.
     */
    long timeStamp;
    /**
     * Page indices that match the order in which the adapter adds its views: first step, then
     * second step.
     */
    static final int PAGE_STEP_ONE = 0;
    static final int PAGE_STEP_TWO = 1;

    /**
     * Key of the extra carrying the mode; initView compares its value with INTENT_CHANGE_PASSWORD,
     * and any other value, including INTENT_FORGET_PASSWORD, gets the second title.
     */
    public static final String INTENT_CHANGE_PASSWORD = "INTENT_CHANGE_PASSWORD";
    public static final String INTENT_FORGET_PASSWORD = "INTENT_FORGET_PASSWORD";
    public static final String INTENT_CHANGE_OR_FORGET_PASSWORD = "INTENT_CHANGE_OR_FORGET_PASSWORD";
    String intentStr;

    /**
     * Launches this screen with the given mode string stored under
     * INTENT_CHANGE_OR_FORGET_PASSWORD, which onCreate reads back into intentStr.
     */
    public static void Start(Context context, String changeOrForget) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        intent.putExtra(INTENT_CHANGE_OR_FORGET_PASSWORD, changeOrForget);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_regorforgetpwd);
        // Must be set before initView, because constructing the adapter calls displayCaptcha,
        // which builds the captcha URL from this value.
        timeStamp = System.currentTimeMillis();
        intentStr = getIntent().getStringExtra(INTENT_CHANGE_OR_FORGET_PASSWORD);
        initView();
    }


    @Override
    public void onBackPressed() {
        // On step two, back returns to step one instead of closing, so the user can correct the
        // mobile or SMS code; it closes only from step one.
        if (viewPager.getCurrentItem() == PAGE_STEP_ONE) {
            finish();
        } else {
            viewPager.setCurrentItem(PAGE_STEP_ONE, true);
        }
    }


    private void initView() {
        // The title bar back button follows the same rule as onBackPressed; it reads viewPager
        // only when clicked, after it has been assigned further down.
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == PAGE_STEP_ONE) {
                    finish();
                } else {
                    viewPager.setCurrentItem(PAGE_STEP_ONE, true);
                }
            }
        });
        // Picks the title from the launch mode; only an exact match with INTENT_CHANGE_PASSWORD
        // selects the first string.
        if (intentStr.equals(INTENT_CHANGE_PASSWORD)) {
            setTitle(Utils.getApp().getString(R.string.te_string_id54));
        } else {
            setTitle(Utils.getApp().getString(R.string.te_string_id55));
        }
        viewPager = (CustomViewPager) findViewById(R.id.changepwd_viewpager);
        // Swiping is turned off, so step two is reached only through nextStep after the server
        // accepts the SMS code.
        viewPager.setPagingEnabled(false);
        // Constructing the adapter inflates both pages and binds every view field, so nothing may
        // use those fields before this line.
        ChangePwdAdapter adapter = new ChangePwdAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(PAGE_STEP_ONE, true);
    }

    /**
     * Reads and trims the mobile and captcha entries, stops with a message if either is empty, and
     * otherwise sends them along with the timestamp; on success it passes the send button to
     * startSmsTimerTask, and on failure it enables the button again.
     */
    private void sendSmsCode() {
        mobile = mobileEditText.getText().toString().trim();
        captureCode = captureEditText.getText().toString().trim();
        if (checkNull(mobile)) {
            showText(Utils.getApp().getString(R.string.te_string_id56));
            return;
        }
        if (checkNull(captureCode)) {
            showText(Utils.getApp().getString(R.string.te_string_id57));
            return;
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.sendSmsCodeForPassword(mobile, String.valueOf(timeStamp), captureCode, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id58));
                startSmsTimerTask(sendSmsBtn);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleLoginNetworkFailure(e, throwable);
                sendSmsBtn.setEnabled(true);
            }
        });
    }


    /**
     * True for null or zero length; callers trim first, so an entry of "  " becomes "" and is
     * treated as empty.
     */
    private boolean checkNull(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Reads the mobile field again rather than reusing the value from sendSmsCode, so a number
     * edited after the SMS was sent is the one checked and later used for the reset.
     */
    private void nextStep() {
        mobile = mobileEditText.getText().toString().trim();
        smsCode = smsEditText.getText().toString().trim();
        if (checkNull(mobile)) {
            showText(Utils.getApp().getString(R.string.te_string_id59));
            return;
        }
        if (checkNull(smsCode)) {
            showText(Utils.getApp().getString(R.string.te_string_id60));
            return;
        }
        networkManager.checkSmsCode(mobile, smsCode, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Only a server-accepted code moves the pager forward; mobile and smsCode now hold
                // the values the reset will send.
                viewPager.setCurrentItem(PAGE_STEP_TWO, true);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * Checks that both entries are non-empty after trimming and equal; for example "abc1" and
     * "abc2" are rejected with a message, while " abc1" and "abc1" match because both trim to
     * "abc1".
     */
    private void changePwd() {
        newPwd = newPwdEditText.getText().toString().trim();
        confirmPwd = confirmPwdEditText.getText().toString().trim();
        if (checkNull(newPwd)) {
            showText(Utils.getApp().getString(R.string.te_string_id61));
            return;
        }
        if (checkNull(confirmPwd)) {
            showText(Utils.getApp().getString(R.string.te_string_id62));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            showText(Utils.getApp().getString(R.string.te_string_id63));
            return;
        }
        showLoading(Utils.getApp().getString(R.string.te_string_id64), STYLE_TRANSPARENT);
        // Sends the mobile and smsCode stored by nextStep together with the new password; neither
        // is read from the first page again here.
        networkManager.resetPassword(mobile, newPwd, smsCode, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                showText(Utils.getApp().getString(R.string.te_string_id65));
                // After a successful reset, QuitFromTeacher is called with this activity before
                // the loading dialog is hidden and the screen closes.
                SelectRoleActivity.QuitFromTeacher(mActivity);
                hideLoading();
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleLoginNetworkFailure(e, throwable);
                hideLoading();
            }
        });
    }


    /**
     * Serves two prebuilt pages and tracks, for each input, whether it currently holds any text,
     * so it can toggle the send, next and finish buttons.
     */
    class ChangePwdAdapter extends PagerAdapter {
        private List<View> viewList;

        /**
         * Each flag follows the raw text length from its watcher, so a field holding only spaces
         * counts as filled here but is still rejected by checkNull after trimming.
         */
        private boolean isMobileInput = false;
        private boolean isCaptureInput = false;

        private boolean isSmsInput = false;

        private boolean isNewPwdInput = false;
        private boolean isConfirmPwdInput = false;

        public ChangePwdAdapter() {
            viewList = new ArrayList<>();
            addFirstStepView();
            addSecondStepView();
        }

        private void addFirstStepView() {
            // Inflated with no parent; the pager attaches it later in instantiateItem.
            View firstView = LayoutInflater.from(ChangePwdActivity.this).inflate(R.layout.te_item_changepwd_firststep, null);
            mobileEditText = (EditText) firstView.findViewById(R.id.changepwd_mobile_edit);
            captureEditText = (EditText) firstView.findViewById(R.id.changepwd_capture_edit);
            captureImg = (ImageView) firstView.findViewById(R.id.changepwd_capture_img);
            // The SMS field and send button sit on the first page with the mobile and captcha
            // fields, so step one covers both requesting and entering the code.
            smsEditText = (EditText) firstView.findViewById(R.id.changepwd_sms_edit);
            sendSmsBtn = (TextView) firstView.findViewById(R.id.changepwd_sms_send);
            nextStepBtn = (TextView) firstView.findViewById(R.id.changepwd_next_btn);

            setEditHintStr(mobileEditText, Utils.getApp().getString(R.string.te_string_id66));
            mobileEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Updates the mobile flag on every edit, then recomputes whether the send
                    // button is active.
                    if (s.length() > 0) {
                        isMobileInput = true;
                    } else {
                        isMobileInput = false;
                    }
                    checkMobileCaptureInput();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            setEditHintStr(captureEditText, Utils.getApp().getString(R.string.te_string_id67));
            captureEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same pattern for the captcha field; its flag feeds both
                    // checkMobileCaptureInput and checkFirstAllInput.
                    if (s.length() > 0) {
                        isCaptureInput = true;
                    } else {
                        isCaptureInput = false;
                    }
                    checkMobileCaptureInput();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            captureEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacting only to ACTION_DOWN makes one Enter press trigger once rather than
                    // once for down and again for up; returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        sendSmsCode();
                        return true;
                    }
                    return false;
                }
            });
            setEditHintStr(smsEditText, Utils.getApp().getString(R.string.te_string_id60));
            smsEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The SMS flag updates only the next-step button, which also needs the mobile
                    // and captcha flags.
                    if (s.length() > 0) {
                        isSmsInput = true;
                    } else {
                        isSmsInput = false;
                    }
                    checkFirstAllInput();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            smsEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter in the SMS field hides the keyboard and runs nextStep, just as the
                    // next-step button does.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        nextStep();
                        return true;
                    }
                    return false;
                }
            });
            // Loads a captcha as soon as the page is built; tapping the image reloads it with the
            // same timestamp.
            displayCaptcha(captureImg);
            captureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayCaptcha(captureImg);
                }
            });
            sendSmsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSmsCode();
                }
            });
            nextStepBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextStep();
                }
            });
            // Added first, so it sits at index 0, which is PAGE_STEP_ONE.
            viewList.add(firstView);
        }

        private void addSecondStepView() {
            // Second page, added at index 1 to match PAGE_STEP_TWO; its fields feed changePwd.
            View secondView = LayoutInflater.from(ChangePwdActivity.this).inflate(R.layout.te_item_changepwd_steptwo, null);
            newPwdEditText = (EditText) secondView.findViewById(R.id.changepwd_newpwd_edit);
            confirmPwdEditText = (EditText) secondView.findViewById(R.id.changepwd_confirmpwd_edit);
            finishBtn = (TextView) secondView.findViewById(R.id.changepwd_finish_btn);

            setEditHintStr(newPwdEditText, Utils.getApp().getString(R.string.te_string_id61));
            newPwdEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Both password watchers update their own flag and then call
                    // checkSecondAllInput.
                    if (s.length() > 0) {
                        isNewPwdInput = true;
                    } else {
                        isNewPwdInput = false;
                    }
                    checkSecondAllInput();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            setEditHintStr(confirmPwdEditText, Utils.getApp().getString(R.string.te_string_id70));
            confirmPwdEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        isConfirmPwdInput = true;
                    } else {
                        isConfirmPwdInput = false;
                    }
                    checkSecondAllInput();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            confirmPwdEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter in the confirm field hides the keyboard and submits through changePwd,
                    // the same path the finish button uses.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        changePwd();
                        return true;
                    }
                    return false;
                }
            });
            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePwd();
                }
            });
            viewList.add(secondView);
        }

        /**
         * The send button is selected and clickable only when both the mobile and captcha flags
         * are true; for example, clearing the captcha turns both states off.
         */
        private void checkMobileCaptureInput() {
            if (isCaptureInput && isMobileInput) {
                sendSmsBtn.setSelected(true);
                sendSmsBtn.setClickable(true);
            } else {
                sendSmsBtn.setSelected(false);
                sendSmsBtn.setClickable(false);
            }
        }

        /**
         * Also needs the captcha flag, so clearing the captcha after an SMS was sent disables the
         * next-step button even when the SMS field has text.
         */
        private void checkFirstAllInput() {
            if (isCaptureInput && isMobileInput && isSmsInput) {
                nextStepBtn.setSelected(true);
                nextStepBtn.setClickable(true);
            } else {
                nextStepBtn.setSelected(false);
                nextStepBtn.setClickable(false);
            }
        }

        private void setEditHintStr(EditText editText, String hintStr) {
            // Wraps the hint with ViewUtils.getSizeString, passing 12 as its size argument, before
            // setting it on the field.
            editText.setHint(ViewUtils.getSizeString(ChangePwdActivity.this, hintStr, 12));
        }

        /**
         * Builds the captcha URL from the screen's single timestamp and lets ImageManager load it
         * into the given view.
         */
        private void displayCaptcha(ImageView imgView) {
            String url = networkManager.getCaptchaUrl(timeStamp);
            ImageManager.GetInstance().displayCaptcha(url, imgView);
        }

        /**
         * The finish button needs both password fields non-empty; whether they match is checked
         * only when changePwd runs.
         */
        private void checkSecondAllInput() {
            if (isNewPwdInput && isConfirmPwdInput) {
                finishBtn.setSelected(true);
                finishBtn.setClickable(true);
            } else {
                finishBtn.setSelected(false);
                finishBtn.setClickable(false);
            }
        }

        /**
         * Always 2, since the constructor adds exactly two views.
         */
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the same instance stays in viewList, so its text is kept if
            // the pager adds it again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the prebuilt view for the position instead of inflating a new one, which
            // keeps the view fields bound in the add methods valid.
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to treat every item as changed whenever
            // notifyDataSetChanged is called, so it rebuilds its pages from instantiateItem.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each key object returned by instantiateItem is the page view itself, so an identity
            // check is enough.
            return (view == object);
        }
    }

}
