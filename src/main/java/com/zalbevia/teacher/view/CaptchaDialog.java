/*
 * Shows a bottom-anchored, full-screen dialog that loads an image captcha, takes the user's
 * answer, and then requests an SMS code for a mobile number. showDialog puts the mobile number and
 * captcha type into the arguments. onCreateDialog reads them, wires the views and loads the first
 * captcha image. getImageCaptcha stores a timestamp that sendSmsCode later sends with the typed
 * answer, so each request is matched to the image last loaded. On success the dialog closes and
 * tells the registered listener; on failure it shows the server message and loads a new image.
 * showLoading and hideLoading add and remove an overlay in the dialog's root layout.
 */
package com.zalbevia.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.utils.ToastUtils;

/**
 * @description :获取图片验证码和发送短信验证码
 */
public class CaptchaDialog extends DialogFragment {
    /**
     * Optional callback. It runs only after the SMS request succeeds; if it is null, a success
     * just closes the dialog.
     */
    private OnCaptchaResultListener onCaptchaResultListener;

    /**
     * Set in onAttach by a cast, so attaching to a context that is not a BaseActivity throws
     * ClassCastException.
     */
    private BaseActivity activity;

    /**
     * Created in onCreateDialog. showLoading and hideLoading find the root layout through it, so
     * they need onCreateDialog to have run first.
     */
    private Dialog dialog;

    private ImageView closeIv;
    private TextView confirmTv;
    private TextView errorTipTv;
    private EditText captchaEt;
    private RoundedImageView captchaIv;

    /**
     * Millisecond value used in the captcha image URL and sent again, as a string, with the SMS
     * request. It is replaced each time an image loads, so the answer is always sent with the
     * newest image's value.
     */
    private long timeStamp;

    //login
    public static final byte TYPE_LOGIN = 0;
    // find password
    public static final byte TYPE_FIND = 1;
    //密码修改
    public static final byte TYPE_MODIFY = 2;
    //绑定手机
    public static final byte TYPE_BIND_PHONE = 3;
    /**
     * Argument keys written by showDialog and read back in onCreateDialog.
     */
    public static final String PARAM_CAPTCHA_TYPE = "PARAM_CAPTCHA_TYPE";
    public static final String PARAM_MOBILE = "PARAM_MOBILE";

    /**
     * One of the TYPE_ constants. It decides which SMS endpoint sendSmsCode calls.
     */
    private byte type;
    private String mobile;

    private NetworkManager networkManager;

    //loadingView
    public AnimationDrawable loadingAnimationDrawable; // Loading Animation Drawable
    protected View loadingView;   //loading Dialog
    /**
     * Packs the mobile number and type into the arguments and shows the dialog with an empty tag.
     * The caller can set the result listener on the returned instance, and it only has to be in
     * place before the user confirms.
     */
    public static CaptchaDialog showDialog(FragmentManager fragmentManager, String mobile, byte type) {
        CaptchaDialog result = new CaptchaDialog();
        //send data
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_MOBILE, mobile);
        bundle.putByte(PARAM_CAPTCHA_TYPE, type);
        result.setArguments(bundle);
        // show dialog
        result.show(fragmentManager, "");
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        //init dialog
        dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_captcha);
        Window window = dialog.getWindow();
        // Bottom gravity with match-parent width and height makes the dialog window fill the
        // screen.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        //params
        Bundle bundle = getArguments();
        // getArguments is null if the dialog was not created through showDialog or setArguments,
        // and this lookup then throws.
        type = bundle.getByte(PARAM_CAPTCHA_TYPE);
        mobile = bundle.getString(PARAM_MOBILE);

        networkManager = NetworkManager.getInstance();

        //find view
        closeIv = dialog.findViewById(R.id.close_iv);
        captchaEt = dialog.findViewById(R.id.captcha_et);
        captchaIv = dialog.findViewById(R.id.captcha_iv);
        confirmTv = dialog.findViewById(R.id.confirm_tv);
        errorTipTv = dialog.findViewById(R.id.error_tip_tv);

        //init view
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still closes the dialog when the activity's state has
                // already been saved, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous error before a new attempt, so an old message does not stay
                // next to a new result.
                errorTipTv.setText("");
                //send sms code
                sendSmsCode();
            }
        });

        captchaIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get image captcha
                getImageCaptcha();
            }
        });

        captchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is selected and clickable only while the field has at least one
                // character. For example, typing "a" enables it and deleting that "a" disables it
                // again.
                if (s.length() > 0) {
                    confirmTv.setSelected(true);
                    confirmTv.setClickable(true);
                } else {
                    confirmTv.setSelected(false);
                    confirmTv.setClickable(false);
                }
            }
        });

        // setOnClickListener above made the button clickable, so it is switched off here until the
        // text watcher sees input.
        confirmTv.setClickable(false);

        // Loads the first image while the dialog is being built; tapping the image loads a new
        // one.
        getImageCaptcha();

        return dialog;
    }

    private void getImageCaptcha() {
        timeStamp = System.currentTimeMillis();
        ImageManager.GetInstance().displayCaptcha(networkManager.getCaptchaUrl(timeStamp), captchaIv);
    }

    /**
     * 回调函数
     *
     * @param onCaptchaResultListener
     */
    public void setOnCaptchaResultListener(OnCaptchaResultListener onCaptchaResultListener) {
        this.onCaptchaResultListener = onCaptchaResultListener;
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // Both callbacks remove the overlay first, so it never outlives the request.
        final RequestListener listener = new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResult) {
                hideLoading();
                dismissAllowingStateLoss();
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id58));
                if (onCaptchaResultListener != null) {
                    onCaptchaResultListener.onSuccess();
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable error) {
                hideLoading();
                // After a failed attempt the shown image counts as used: the answer is cleared and
                // a new image brings a new timeStamp.
                errorTipTv.setText(e.message);
                captchaEt.setText("");
                getImageCaptcha();
            }
        };
        // The overlay is shown before the switch. For a type with no request, it is removed in
        // the default branch.
        showLoading();
        // Leading and trailing spaces are trimmed, so " ab12 " is sent as "ab12".
        String imageCaptcha = captchaEt.getText().toString().trim();
        // TYPE_LOGIN uses the fast-login endpoint, and TYPE_FIND and TYPE_MODIFY share the
        // password endpoint. Any other value, TYPE_BIND_PHONE included, reaches the default branch
        // and sends nothing.
        switch (type) {
            case TYPE_LOGIN:
                networkManager.sendSmsCodeForFastLogin(mobile, String.valueOf(timeStamp), imageCaptcha, listener);
                break;
            case TYPE_FIND:
            case TYPE_MODIFY:
                networkManager.sendSmsCodeForPassword(mobile, String.valueOf(timeStamp), imageCaptcha, listener);
                break;
            default:
                hideLoading();
                break;
        }
    }

    public void showLoading() {
        // Any existing overlay is removed first, so repeated calls never stack two overlays in the
        // root.
        hideLoading();
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.te_dialog_loading, null);
        View loadingRoot = loadingView.findViewById(R.id.root);
        View loadingContainer = loadingView.findViewById(R.id.dialog_loading_container);
        TextView loadingTitle = loadingView.findViewById(R.id.dialog_loading_title);
        ImageView loadingImg = loadingView.findViewById(R.id.dialog_loading_img);
        loadingRoot.setBackgroundColor(getResources().getColor(R.color.te_full_trans));
        loadingContainer.setBackground(getResources().getDrawable(R.drawable.te_shape_fiveradius_black));
        loadingTitle.setVisibility(View.GONE);
        // The cast requires the loading image's drawable to be an AnimationDrawable.
        loadingAnimationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        loadingAnimationDrawable.start();

        // The overlay is added to the dialog's root RelativeLayout with match-parent size, so it
        // covers the whole dialog content.
        RelativeLayout root = (RelativeLayout) dialog.findViewById(R.id.root);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(params);
        root.addView(loadingView);
    }

    public void hideLoading() {
        // Calling this with no overlay shown only stops the animation, or does nothing if no
        // animation was ever created.
        if(loadingAnimationDrawable!=null){
            loadingAnimationDrawable.stop();
        }
        if (loadingView != null) {
            RelativeLayout root = (RelativeLayout) dialog.findViewById(R.id.root);
            root.removeView(loadingView);
            // Clearing the reference lets the next call skip the removal.
            loadingView = null;
        }
    }

    /**
     * Single-method callback, fired once for each successful SMS request.
     */
    public interface OnCaptchaResultListener{
        void onSuccess();
    }
}
