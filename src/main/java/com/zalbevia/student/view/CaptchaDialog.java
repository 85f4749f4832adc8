/*
 * Shows a full-screen image-captcha prompt and, once the user types the code, asks the server to
 * send an SMS code to the stored mobile number for one of four purposes. showDialog packs the
 * number and purpose into arguments; onCreateDialog reads them, wires the views and loads a
 * captcha image keyed by the current time. Confirming calls sendSmsCode, which sends that same
 * time value with the typed text. Success closes the dialog and notifies the registered listener,
 * while failure shows the server message and loads a fresh image. A loading overlay is added to
 * and removed from the dialog's root layout around each request.
 */
package com.zalbevia.student.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.utils.ToastUtils;

public class CaptchaDialog extends DialogFragment {
    /**
     * Purpose codes passed through the arguments; sendSmsCode picks the endpoint from them, with
     * TYPE_FIND and TYPE_MODIFY sharing the password endpoint.
     */
    public static final byte TYPE_LOGIN = 0;
    public static final byte TYPE_FIND = 1;
    public static final byte TYPE_MODIFY = 2;
    public static final byte TYPE_BIND_PHONE = 3;

    public static final String PARAM_MOBILE = "PARAM_MOBILE";
    public static final String PARAM_CAPTCHA_TYPE="PARAM_CAPTCHA_TYPE";

    private Dialog dialog;
    private NetworkManager networkManager;
    private ImageView closeIv;
    private EditText captchaEt;
    private RoundedImageView captchaIv;
    private TextView confirmTv;
    private TextView errorTipTv;
    private BaseActivity activity;
    private String mobile;

    private byte type;
    /**
     * Time of the latest image request; it is part of the image URL and is also sent with the
     * typed code, so each refresh replaces the value the next request carries.
     */
    private long timeStamp;
    private OnCaptchaResultListener onCaptchaResultListener;

    /**
     * Creates the dialog, stores both values as arguments, turns off cancelling by back button or
     * outside touch, and shows it at once; callers attach a result listener to the returned
     * instance.
     */
    public static CaptchaDialog showDialog(FragmentManager fragmentManager,String mobile,byte type){
        CaptchaDialog captchaDialog=new CaptchaDialog();
        Bundle bundle=new Bundle();
        bundle.putString(PARAM_MOBILE,mobile);
        bundle.putByte(PARAM_CAPTCHA_TYPE,type);
        captchaDialog.setArguments(bundle);
        captchaDialog.setCancelable(false);
        captchaDialog.show(fragmentManager,"");
        return  captchaDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must be a BaseActivity or this cast throws ClassCastException;
        // activity is later used to build the dialog and to inflate the loading overlay.
        activity  = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(activity, R.style.dialog);

        dialog.setContentView(R.layout.dialog_captcha);
        final Window widow = dialog.getWindow();
        // The window is anchored to the bottom and stretched to fill the screen in both
        // directions.
        widow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wp = widow.getAttributes();
        wp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        wp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        widow.setAttributes(wp);
        // Arguments written by showDialog; type and mobile are read only here, so they stay fixed
        // for the life of this dialog.
        Bundle bundle=getArguments();
        type=bundle.getByte(PARAM_CAPTCHA_TYPE);
        mobile=bundle.getString(PARAM_MOBILE);

        networkManager = NetworkManager.getInstance();

        closeIv=(ImageView)dialog.findViewById(R.id.close_iv);
        captchaEt=(EditText)dialog.findViewById(R.id.captcha_et);
        captchaIv=(RoundedImageView)dialog.findViewById(R.id.captcha_iv);
        confirmTv=(TextView)dialog.findViewById(R.id.confirm_tv);
        errorTipTv=(TextView)dialog.findViewById(R.id.error_tip_tv);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous error is cleared first so an old message does not sit beside the
                // result of a new attempt.
                errorTipTv.setText("");
                sendSmsCode();
            }
        });

        // Tapping the image fetches a new one under a new time stamp.
        captchaIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImageCaptcha();
            }
        });

        captchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Confirm is enabled and styled as selected only while the field holds at least
                // one character; spaces count here, although sendSmsCode trims the text before
                // sending it.
                if(editable.length()>0){
                    confirmTv.setSelected(true);
                    confirmTv.setClickable(true);
                }else{
                    confirmTv.setSelected(false);
                    confirmTv.setClickable(false);
                }
            }
        });

        // setOnClickListener above marks the view clickable, so it is switched back off until the
        // watcher sees text.
        confirmTv.setClickable(false);

        getImageCaptcha();

        return dialog;
    }

    private void getImageCaptcha(){
        // A new millisecond value on every call; for example, tapping the image twice yields two
        // stamps and only the later one is sent with the code.
        timeStamp = System.currentTimeMillis();
        ImageManager.GetInstance().displayCaptcha(networkManager.getCaptchaUrl(timeStamp),captchaIv);
    }

    public void setOnCaptchaResultListener(OnCaptchaResultListener onCaptchaResultListener){
        this.onCaptchaResultListener = onCaptchaResultListener;
    }

    /**
     * Sends the trimmed input and the current stamp to the endpoint for this dialog's type, and
     * reports the outcome through the listener defined here.
     */
    private void sendSmsCode(){

        RequestListener<BaseResponse> listener = new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse resultBody) {
                hideLoading();
                // On success the dialog closes, a confirmation toast is shown and then the
                // optional result listener is told.
                dismissAllowingStateLoss();
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id122));
                if(onCaptchaResultListener!=null){
                    onCaptchaResultListener.onSuccess();
                }
            }

            @Override
            public void onFailure(BaseException exception,Throwable rawException) {
                hideLoading();
                // The server message is shown, and clearing the input disables confirm again
                // through the watcher; a new image is then loaded so the next attempt goes with a
                // new stamp.
                errorTipTv.setText(exception.message);
                captchaEt.setText("");
                getImageCaptcha();
            }
        };
        // Both listener paths call hideLoading, so the overlay stays up for exactly the time the
        // request is outstanding.
        showLoading();
        String captcha=captchaEt.getText().toString().trim();
         // Only the four type constants lead to a request.
         switch(type){
            case TYPE_LOGIN:
                networkManager.sendSmsCodeForFastLogin(mobile,String.valueOf(timeStamp),captcha,listener);
                break;
            case TYPE_MODIFY:
            case TYPE_FIND:
                networkManager.sendSmsCodeForPassword(mobile,String.valueOf(timeStamp),captcha,listener);
                break;
             case TYPE_BIND_PHONE:
                networkManager.sendSmsCodeForBandPhone(mobile,String.valueOf(timeStamp),captcha,listener);
                break;
        }
    }

    public static interface OnCaptchaResultListener{
        void onSuccess();
    }

    protected View loadingView;

    public void showLoading() {
        // Any overlay already shown is removed first, so repeated calls leave a single one on
        // screen.
        hideLoading();

        loadingView= LayoutInflater.from(activity).inflate(R.layout.dialog_loading,null);
        View root=loadingView.findViewById(R.id.root);
        View containerView=loadingView.findViewById(R.id.dialog_loading_container);
        TextView titleTv=(TextView)loadingView.findViewById(R.id.dialog_loading_title);
        ImageView loadingImg=(ImageView)loadingView.findViewById(R.id.dialog_loading_img);
        // The overlay uses a transparent backdrop around a rounded dark box with its title hidden
        // and the frame animation running.
        root.setBackgroundColor(getResources().getColor(R.color.full_trans));
        containerView.setBackground(getResources().getDrawable(R.drawable.shape_fiveradius_black));
        titleTv.setVisibility(View.GONE);
        loadingAnimationDrawable=(AnimationDrawable)loadingImg.getDrawable();
        loadingAnimationDrawable.start();

        // The overlay is added to the dialog's root RelativeLayout at full size, covering the
        // captcha views; this needs onCreateDialog to have built dialog.
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.root);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(params);
        layout.addView(loadingView);
    }

    public AnimationDrawable loadingAnimationDrawable;
    /**
     * Can be called with nothing shown: both fields are null-checked, and loadingView is cleared
     * so a second call removes nothing.
     */
    public void hideLoading() {
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
        }

        if (loadingView != null) {
            RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.root);
            layout.removeView(loadingView);
            loadingView = null;
        }
    }
}
