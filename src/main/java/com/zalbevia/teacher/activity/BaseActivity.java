/*
 * Serves as the shared base for the app's screens. onCreate wires each screen to the singleton
 * managers and the event bus. Subclasses then call its helpers for header controls, blocking
 * overlays, dialogs, permissions, live-class entry, sharing and countdown timers. Most network
 * helpers follow one path: show a transparent loading overlay, call a NetworkManager method, then
 * hide the overlay in both onSuccess and onFailure and pass failures to handleNetworkFailure. The
 * overlay, the progress bar and the two Timer/TimerTask pairs live in instance fields, which is
 * why the overlay and mic helpers first clear whatever an earlier call left behind. Lifecycle
 * callbacks keep activityState, pending push notices, the SMS countdown and event-bus registration
 * in step with the screen.
 */
package com.zalbevia.teacher.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.helper.PermisionHelper.PermissionHelper;
import com.zalbevia.student.R;
import com.zalbevia.student.StudentApp;
import com.zalbevia.teacher.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.teacher.VAPPSdk.react_native.ReactPageActivity;
import com.zalbevia.teacher.activity.hw.HwBaseActivity;
import com.zalbevia.teacher.activity.hw.HwCoverActivity;
import com.zalbevia.teacher.activity.hw.StudentHwCoverActivity;
import com.zalbevia.teacher.activity.questionBank.hw.QBHwBaseActivity;
import com.zalbevia.teacher.compose.utils.DpKt;
import com.zalbevia.teacher.live.play.LivePlayerActivity;
import com.zalbevia.teacher.live.push.camera.LivePusherActivity;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.VideoPlayActivity;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.manager.PushManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.receiver.vo.BasePushResponse;
import com.zalbevia.teacher.response.ClassroomDetailResponse;
import com.zalbevia.teacher.response.ClassroomVideoPlayInfoResponse;
import com.zalbevia.teacher.response.IMLoginInfoResponse;
import com.zalbevia.teacher.response.LiveroomDetailResponse;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.UpdateCheckResponse;
import com.zalbevia.teacher.response.vo.Classroom;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ShareUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.student.view.IconFontTextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnRequestPermissionsResultCallback so that results of getMultiPermissions come back
 * through onRequestPermissionsResult. The overlay and keyboard helpers look up R.id.root and cast
 * it to RelativeLayout, so a subclass layout must have a RelativeLayout with that id before those
 * helpers are used.
 */
public abstract class BaseActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Intent extra key that Start writes and onCreate reads back into title.
     */
    public static final String INTENT_PARAMS_PAGE_TITLE = "intent_params_page_title";
    /**
     * Set to RUN in onResume and STOP in onStop; it stays null until the first onResume.
     */
    public ActivityState activityState;
    /**
     * Style values for showLoading: NORMAL keeps the layout's own backgrounds, TRANSPARENT swaps
     * in te_full_trans behind the overlay and te_shape_fiveradius_black around the spinner.
     */
    public static final Integer STYLE_NORMAL = 0;
    public static final Integer STYLE_TRANSPARENT = 1;
    protected String title;
    /**
     * Timer and task of the mic level display; showMicView creates both, and stopMicTimerTask
     * cancels and nulls both together.
     */
    protected Timer micTimer;
    protected TimerTask micTimerTask;
    /**
     * 5 * 60 * 1000 = 300000 ms; showMicView compares the elapsed milliseconds since it was called
     * against this value.
     */
    private static final Integer MAX_RECORD_TIME = 5 * 60 * 1000;
    /**
     * When a subclass sets this to true, the next onResume calls refreshView once and resets it to
     * false.
     */
    protected boolean shouldRefreshView;
    /**
     * Length of the SMS countdown in seconds, compared with whole elapsed seconds in
     * startSmsTimerTask.
     */
    long totalTimeSeconds = 30;
    /**
     * -1 means no countdown start has been stamped; the first timer tick stores the current time
     * in ms, and only the end of the countdown puts it back to -1.
     */
    long beginTime = -1;
    Timer smsTimer;
    TimerTask smsTimerTask;
    protected HomeworkManager homeworkManager;
    /**
     * Animation of the progress overlay, started in showCustomProgressView.
     */
    public AnimationDrawable dialogAnimationDrawable;
    /**
     * ProgressBar inside the current progress overlay; while it is null, updateProgressView and
     * hideProgressView do nothing.
     */
    protected ProgressBar progressView;

    protected TeacherManager teacherManager;
    protected NetworkManager networkManager;
    protected AnimManager animManager;
    protected MediaManager mediaManager;
    /**
     * Shared by showLoading and showLoadingView/hideLoadingView, so it refers to whichever
     * animation was started last.
     */
    public AnimationDrawable loadingAnimationDrawable;
    /**
     * The single overlay that showLoading or showCustomProgressView adds to root; hideLoading
     * removes it and sets it back to null.
     */
    protected View loadingView;
    /**
     * Points at this activity, set in onCreate, so anonymous callbacks can pass the activity to
     * Start methods and managers.
     */
    protected BaseActivity mActivity;

    /**
     * Starts clz with the title stored under INTENT_PARAMS_PAGE_TITLE, which the new screen's
     * onCreate copies into title.
     */
    public static void Start(Context context, Class<?> clz, String title) {
        Intent intent = new Intent(context, clz);
        intent.putExtra(INTENT_PARAMS_PAGE_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Connects and decodes on the calling thread and returns null on any exception, including a
     * bad URL, an IO failure or the NetworkOnMainThreadException Android throws when this runs on
     * the main thread. RGB_565 uses 2 bytes per pixel instead of 4, so a 1000x1000 image needs
     * about 2 MB rather than 4 MB, but it keeps no alpha.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap myBitmap = BitmapFactory.decodeStream(input, null, opts);
            return myBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Subscribe
    public void onEvent(String str) {
        Log.d("Event", "default handler");
    }

    public enum ActivityState {
        RUN,
        STOP
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager getters receive the application context rather than this activity.
        networkManager = NetworkManager.getInstance();
        teacherManager = TeacherManager.GetInstance(getApplicationContext());
        animManager = AnimManager.GetInstance();
        homeworkManager = HomeworkManager.GetInstance(getApplicationContext());
        mediaManager = MediaManager.GetInstance(getApplicationContext());
        // The returned instance is not stored; the call is made only for whatever set-up
        // GetInstance performs.
        ImageManager.GetInstance(getApplicationContext());

        // Paired with unregister in onDestroy; the default onEvent above is what keeps this call
        // from throwing.
        EventManager.GetInstance().getEventBus().register(this);

        this.mActivity = this;

        // Null when the activity was started without the INTENT_PARAMS_PAGE_TITLE extra.
        this.title = getIntent().getStringExtra(INTENT_PARAMS_PAGE_TITLE);


        // Recomputes the DpKt ratio from the smallest screen width in dp. Any Throwable is printed
        // and swallowed so that a failure here does not abort onCreate.
        try {
            DpKt.reCalculateRdbRatio(this.getResources().getConfiguration().smallestScreenWidthDp);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = ActivityState.RUN;
        // The pending refresh runs before the push check, so a push dialog appears over the
        // refreshed view.
        if (shouldRefreshView) {
            refreshView();
            shouldRefreshView = false;
        }

        // A stored push notice is shown on the next resume of any screen. handlePushNotification
        // clears it afterwards, so it is shown only once.
        BasePushResponse response = PushManager.getLastPushResponse(this);
        if (response != null) {
            handlePushNotification(response);
        }

        // JPush is touched only after the app has set hasInitThirdSDK; onPause applies the same
        // guard so the calls stay paired.
        if (StudentApp.hasInitThirdSDK)
            JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (StudentApp.hasInitThirdSDK)
            JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the SMS countdown here cancels its timer but leaves beginTime unchanged.
        activityState = ActivityState.STOP;
        stopSmsTimeTask();
    }

    private boolean mDestroyed = false;

    @Override
    protected void onDestroy() {
        mDestroyed = true;

        super.onDestroy();
        // Runs after super.onDestroy and removes any overlay still attached to root, so
        // loadingView is null afterwards.
        hideLoading();

        EventManager.GetInstance().getEventBus().unregister(this);
        // Clears the flag set when the user accepted an update in checkUpdate.
        isDownloadApk = false;
    }

    /**
     * Delegates to NetworkManager.cancelAllRequest.
     */
    protected void cancelNetRequest() {
        networkManager.cancelAllRequest();
    }

    /**
     * Wraps Activity.isDestroyed; the two dialog builders that return a Dialog check it and skip
     * show() on a destroyed activity, where showing a dialog fails.
     */
    public boolean isDestroyedCompatible() {
        return isDestroyedCompatible17();
    }

    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    /**
     * Empty hook; subclasses override it, and onResume calls it when shouldRefreshView is set.
     */
    public void refreshView() {

    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    /**
     * Every call builds a default Configuration and applies it to the shared Resources.
     * setToDefaults puts fontScale back to 1, so sp sizes here ignore the system font-size
     * setting. Because this runs on every lookup, including those in showLoading and
     * showBottomDialog, the reset is applied again each time.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration conf = new Configuration();
        conf.setToDefaults();
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return res;
    }


    /************************** header Editor ***********************************/
    public void setTitle(String title1) {
        // Overloads Activity.setTitle(CharSequence); a call with a String argument resolves here.
        // The layout must contain header_title. A null title shows an empty string instead of
        // keeping the old text, and the view is always made visible.
        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setVisibility(View.VISIBLE);
        if (title1 != null) {
            tv.setText(title1);
        } else {
            tv.setText("");
        }
    }

    public TextView getTitleTextView() {
        TextView tv = (TextView) findViewById(R.id.header_title);
        return tv;
    }

    public ImageButton addBackBtn() {
        // The layout must contain header_leftbtn; a tap finishes only this activity.
        ImageButton ib = (ImageButton) findViewById(R.id.header_leftbtn);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ib.setVisibility(View.VISIBLE);
        return ib;
    }

    public ImageButton getRightBtn() {
        // Calling the getter is enough to show the control, because it also sets the view to
        // VISIBLE; the same holds for the two getters below.
        ImageButton ib = (ImageButton) findViewById(R.id.header_rightbtn);
        ib.setVisibility(View.VISIBLE);
        return ib;
    }

    public TextView getRightTextView() {
        TextView ib = (TextView) findViewById(R.id.header_righttextbtn);
        ib.setVisibility(View.VISIBLE);
        return ib;
    }

    public LinearLayout getFeedbackContainer() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.header_feedback_container);
        ll.setVisibility(View.VISIBLE);
        return ll;
    }

    /************************** loading view ***********************************/
    public void showText(String text) {
        // Shows a short toast through ToastUtils; the dialog and network helpers use it for their
        // messages.
        ToastUtils.showShort(text);
    }


    /**
     * Works on a view supplied by the caller, which must contain loadingview_image holding an
     * AnimationDrawable, or the cast throws. It overwrites the shared loadingAnimationDrawable
     * reference.
     */
    public void showLoadingView(View loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
        ImageView img = (ImageView) loadingView.findViewById(R.id.loadingview_image);
        loadingAnimationDrawable = (AnimationDrawable) img.getDrawable();
        loadingAnimationDrawable.start();
    }

    /**
     * Unlike hideLoading, this only sets the caller's view to GONE and leaves it in the hierarchy;
     * the shared animation is stopped and forgotten.
     */
    public void hideLoadingView(View loadingView) {
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
            loadingAnimationDrawable = null;
        }
        loadingView.setVisibility(View.GONE);
    }

    public void showProgressView() {
        showProgressView(null);
    }

    public void showProgressView(String text) {
        // Removing any earlier bar first means only one progress overlay exists.
        // showCustomProgressView also calls hideLoading, so this replaces a plain loading overlay
        // too.
        hideProgressView();
        progressView = showCustomProgressView(text);
    }

    public void updateProgressView(float p) {
        if (progressView != null) {
            // p is a fraction: 0.37 becomes 37. ProgressBar.setProgress clamps the value to its
            // range, so 1.2 shows as full.
            progressView.setProgress((int) (p * 100));
        }
    }

    public void hideProgressView() {
        if (progressView != null) {
            // The bar jumps to 100 before the overlay is removed and progressView is cleared.
            progressView.setProgress(100);
            hideLoading();
            progressView = null;
        }
    }

    /**
     * Builds the te_dialog_progress overlay. A null text keeps the layout's own label. The bar
     * starts at 0 and the overlay is attached through showCustomLoadingView. The bar is returned
     * so that showProgressView can keep it for updates.
     */
    public ProgressBar showCustomProgressView(String text) {
        hideLoading();

        LayoutInflater inflater = LayoutInflater.from(this);
        loadingView = inflater.inflate(R.layout.te_dialog_progress, null);
        ProgressBar pb = (ProgressBar) loadingView.findViewById(R.id.dialog_progress_bar);
        ImageView backgroundImage = (ImageView) loadingView.findViewById(R.id.dialog_progress_img);
        TextView progressText = (TextView) loadingView.findViewById(R.id.dialog_progress_text);
        if (text != null) {
            progressText.setText(text);
        }
        dialogAnimationDrawable = (AnimationDrawable) backgroundImage.getDrawable();
        dialogAnimationDrawable.start();

        pb.setProgress(0);

        showCustomLoadingView();

        return pb;
    }

    public void showLoading(String text) {
        showLoading(text, STYLE_NORMAL);
    }

    public void showLoading(String text, int style) {
        // Removing the previous overlay first keeps at most one overlay in root; without it,
        // repeated calls would stack views and lose the reference to the earlier one.
        hideLoading();

        Log.d("showloadingtime", "   " + System.currentTimeMillis());
        LayoutInflater inflater = LayoutInflater.from(this);
        loadingView = inflater.inflate(R.layout.te_dialog_loading, null);

        View containerBackgroundView = loadingView.findViewById(R.id.root);
        View loadingContainer = loadingView.findViewById(R.id.dialog_loading_container);
        TextView loadingText = (TextView) loadingView.findViewById(R.id.dialog_loading_title);
        ImageView backgroundImage = (ImageView) loadingView.findViewById(R.id.dialog_loading_img);

        // style is compared against the unboxed STYLE_TRANSPARENT value 1; any other value keeps
        // the layout's backgrounds.
        if (style == STYLE_TRANSPARENT) {
            containerBackgroundView.setBackgroundColor(getResources().getColor(R.color.te_full_trans));
            loadingContainer.setBackground(getResources().getDrawable(R.drawable.te_shape_fiveradius_black));
        }

        // A null text hides the title row instead of showing the layout default.
        if (text != null) {
            loadingText.setText(text);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
        }
        loadingAnimationDrawable = (AnimationDrawable) backgroundImage.getDrawable();
        loadingAnimationDrawable.start();

        showCustomLoadingView();
    }

    /**
     * Requires loadingView to be set. The overlay fills root, but it is laid out below R.id.header
     * when the layout has one, so the header's back button stays reachable while the rest is
     * blocked.
     */
    public void showCustomLoadingView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (findViewById(R.id.header) != null) {
            params.addRule(RelativeLayout.BELOW, R.id.header);
        }
        loadingView.setLayoutParams(params);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //禁止点击遮罩层
                return true;
            }
        });

        RelativeLayout root = findViewById(R.id.root);
        // Adding the overlay as the last child and bringing it to front keeps it above every
        // sibling in root.
        root.addView(loadingView);
        root.bringChildToFront(loadingView);
    }

    public void hideLoading() {
        // Only detaches the view; it neither stops loadingAnimationDrawable nor clears
        // progressView.
        if (loadingView != null) {
            Log.d("hideloadingtime", "   " + System.currentTimeMillis());

            RelativeLayout root = findViewById(R.id.root);
            root.removeView(loadingView);
            loadingView = null;
        }
    }

    public void showHintView(int drawableId, View.OnClickListener clickListener) {
        showHintView(drawableId, null, clickListener);
    }

    /**
     * Every lookup is null-checked, so on screens without a hintview the call does nothing. A null
     * hintText clears any earlier text.
     */
    public void showHintView(int drawableId, String hintText, View.OnClickListener clickListener) {
        View hintView = findViewById(R.id.hintview);
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.bringToFront();
            ImageView imgHint = (ImageView) hintView.findViewById(R.id.hintview_image);
            if (imgHint != null) {
                imgHint.setOnClickListener(clickListener);
                imgHint.setImageResource(drawableId);
            }
            TextView textHint = (TextView) hintView.findViewById(R.id.hintview_text);
            if (textHint != null) {
                textHint.setText(hintText);
            }
        }
    }

    public void hideHintView() {
        View hintView = findViewById(R.id.hintview);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Consumes IME Done and any Enter key event: it hides the keyboard and returns true, so the
     * editor's default action does not run. Other actions return false and keep their default
     * handling.
     */
    public void interceptEditEnter(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    KeyboardUtils.hideSoftInput(BaseActivity.this);
                    return true;
                }

                return false;
            }
        });
    }

    public void hideSoftKeyboard() {
        // Requests a forced show on root and then immediately hides the keyboard using root's
        // window token; root must exist or the second lookup throws.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(findViewById(R.id.root), InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(findViewById(R.id.root).getWindowToken(), 0);
    }


    /**
     * 点击空白区域隐藏键盘.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a tap hides the keyboard at its start. The event always
        // continues to super, so the tap still reaches its target view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要隐藏键盘
     *
     * @param v     当前视图
     * @param ev    点击事件
     * @return  true 隐藏；false 不隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // bounds. Both getLocationInWindow and the event x/y are window coordinates. The edges are
        // exclusive, so a touch exactly on the border counts as outside. Example: an EditText at
        // (100,200) sized 300x80 covers x 100..400 and y 200..280, so a touch at (50,240) returns
        // true.
        boolean shouldHide = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return shouldHide;
    }

    /******************************** check upate ***************************************/
    private boolean isDownloadApk;

    /**
     * showIsLatest adds a toast when no update is found; showLoading wraps the request in a
     * transparent overlay. A build whose custom config id matches the literal below makes no
     * request at all.
     */
    public void checkUpdate(final boolean showIsLatest, final boolean showLoading) {
        // 自定义 包 不检查
        if ("custom_config_id_1".equals(GlobalSettingManager.GetCustomConfigId())) {
            return;
        }

        if (showLoading) {
            showLoading(null, STYLE_TRANSPARENT);
        }
        networkManager.checkUpdate(new RequestListener<UpdateCheckResponse>() {
            @Override
            public void onSuccess(final UpdateCheckResponse response) {
                if (showLoading) {
                    hideLoading();
                }
                // An update counts only when hasUpdate is set and downloadAddress is non-empty;
                // either one failing takes the no-update path.
                if (!response.hasUpdate || StringUtils.isEmpty(response.downloadAddress)) {
                    // 没有新版本
                    if (showIsLatest) {
                        showText(Utils.getApp().getString(R.string.te_string_id34));
                    }
                    return;
                }

                if (!isDownloadApk) {
                    // 有新版本，提示是否升级
                    showUpdateApkConfirmCancelDialog(response.updateTitle, response.updateDetail, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set before the download starts, so it stays true even
                            // when downloadUpdateApk throws and the failure toast is shown.
                            isDownloadApk = true;
                            showText(Utils.getApp().getString(R.string.te_string_id32));
                            try {
                                networkManager.downloadUpdateApk(response);
                            } catch (Throwable tt) {
                                showText(Utils.getApp().getString(R.string.te_string_id33));
                            }
                        }
                    }, null);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                if (showLoading) {
                    hideLoading();
                }
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Callback for the request started by getMultiPermissions. onRequestPermissionsResult forwards
     * the result to it once and then clears it; a second request made before a result arrives
     * replaces it.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant;

    /**
     * The request goes through PermissionHelper with a rationale text. The result comes back
     * through SimpleCallback, not through onRequestPermissionsResult, and the grant always reports
     * request code 0.
     */
    public void getCameraPermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionHelper.INSTANCE.request(this, "用于拍摄图片或视频形式的任务要求并保存到本地;"
                , new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        permissionGrant.onPermissionGranted(0);
                    }

                    @Override
                    public void onDenied() {
                        permissionGrant.onPermissionFailed(0);
                    }
                }, "CAMERA", "STORAGE");
    }

    /**
     * Same flow as getCameraPermission, asking only for the STORAGE group.
     */
    public void getWriteSDCardPermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionHelper.INSTANCE.request(this, "用于拍摄图片或视频形式的任务要求并保存到本地;"
                , new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        permissionGrant.onPermissionGranted(0);
                    }

                    @Override
                    public void onDenied() {
                        permissionGrant.onPermissionFailed(0);
                    }
                }, "STORAGE");
    }

    /**
     * Same flow, asking for the MICROPHONE and STORAGE groups with an audio rationale.
     */
    public void getRecordAudioPermission(PermissionUtils.PermissionGrant permissionGrant) {

        PermissionHelper.INSTANCE.request(this, "用于录制任务要求等音频;"
                , new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        permissionGrant.onPermissionGranted(0);
                    }

                    @Override
                    public void onDenied() {
                        permissionGrant.onPermissionFailed(0);
                    }
                }, "MICROPHONE", "STORAGE");

    }

    /**
     * Same groups as getCameraPermission, with a rationale text that also covers avatar photos.
     */
    public void getRecordVideoPermission(PermissionUtils.PermissionGrant permissionGrant) {
        PermissionHelper.INSTANCE.request(this, "用户拍摄用户头像并上传;用于拍摄和保存图片、视频任务，并以图片或视频形式提交;"
                , new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        permissionGrant.onPermissionGranted(0);
                    }

                    @Override
                    public void onDenied() {
                        permissionGrant.onPermissionFailed(0);
                    }
                }, "CAMERA", "STORAGE");
    }

    /**
     * Unlike the helpers above, this uses getMultiPermissions, so the answer arrives through
     * onRequestPermissionsResult and the stored mPermissionGrant.
     */
    public void getLivePermission(PermissionUtils.PermissionGrant permissionGrant) {
        getMultiPermissions(permissionGrant, Arrays.asList(new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH
        }));
    }

    //获取其他权限
    public void getMultiPermissions(PermissionUtils.PermissionGrant permissionGrant, List<String> permissions) {
        mPermissionGrant = permissionGrant;
        PermissionUtils.requestMultiPermissions(this, permissionGrant, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are forwarded only while a grant is pending; otherwise this override drops them.
        if (mPermissionGrant != null) {
            PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
            mPermissionGrant = null;
        }
    }

    /**
     * Loads the live room and chooses between the live player and the recorded video; the overlay
     * is hidden on every path before any choice is made.
     */
    public void gotoWatchLive(final int liveroomId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getLiveroomDetail(liveroomId, new RequestListener<LiveroomDetailResponse>() {
            @Override
            public void onSuccess(LiveroomDetailResponse response) {
                hideLoading();
                // Status 1 combined with a matching teacher id only shows a toast. The teacher
                // info is null-checked before its id is read.
                if (response.liveroom.status == 1 &&
                        (TeacherManager.GetInstance(mActivity).getTeacherInfoResponse() != null &&
                                response.liveroom.teacher.id == TeacherManager.GetInstance(mActivity).getTeacherInfoResponse().teacher.id)) {
                    //自己的直播不能看
                    showText(Utils.getApp().getString(R.string.te_string_id35));
                    return;
                }

                // Status 1 opens the live player. Otherwise a non-empty recordVideoUrl opens the
                // recording. Any other case ends silently once the overlay is gone.
                if (response.liveroom.status == 1) {
                    LivePlayerActivity.Start(mActivity, response.liveroom);
                } else if (StringUtils.isNotEmpty(response.liveroom.recordVideoUrl)) {
                    VideoPlayActivity.Start(mActivity, response.liveroom.recordVideoUrl, response.liveroom.title);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Loads the classroom and then takes one of four paths: a replay, a too-early toast,
     * activation followed by entry, or direct entry.
     */
    public void gotoClassLive(long classroomId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getClassroomDetail(classroomId, new RequestListener<ClassroomDetailResponse>() {
            @Override
            public void onSuccess(ClassroomDetailResponse response) {
                final Classroom classroom = response.classroom;
                if (classroom.status == 4 ||
                        classroom.status == 5) {
                    //已结束的直播看回放
                    hideLoading();
                    // A replay is requested only when recordStatus is 3; otherwise a toast is
                    // shown.
                    if (classroom.recordStatus == 3) {
                        playClassroomRecordVideo(classroom.id);
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id36));
                    }

                    return;
                }

                // 10 * 60 * 1000 = 600000 ms. A start 15 minutes ahead gives 900000 > 600000 and
                // shows the toast; 8 minutes ahead gives 480000 and passes. A start time already
                // past gives a negative difference and passes too.
                if (classroom.status == 1 &&
                        classroom.startTime - System.currentTimeMillis() > 10 * 60 * 1000) {
                    //未开始的直播且时间大于10分钟
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.te_string_id37));

                    return;
                }

                // The overlay stays up while activeClassroom and enterClassroom run; it is hidden
                // in enterClassroom's callbacks or on the failure branch here.
                if (classroom.status == 1) {
                    //没有上课或下课的直接上课后才能进
                    networkManager.activeClassroom(classroom.id, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            enterClassroom(classroom);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable t) {
                            // An error with code 102305 is handled like success and still enters
                            // the classroom; other errors hide the overlay and report the failure.
                            if (e.code == 102305) {
                                enterClassroom(classroom);
                            } else {
                                hideLoading();
                                networkManager.handleNetworkFailure(e, t);
                            }
                        }
                    });
                } else {
                    enterClassroom(classroom);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Fetches identifier and userSig, then asks for the live permissions, and only when they are
     * granted starts the classroom screen; a refusal does nothing further.
     */
    private void enterClassroom(final Classroom classroom) {
        networkManager.getClassroomLoginInfo(classroom.id, new RequestListener<IMLoginInfoResponse>() {
            @Override
            public void onSuccess(final IMLoginInfoResponse response) {
                hideLoading();

                getLivePermission(new PermissionUtils.PermissionGrant() {

                    @Override
                    public void onPermissionGranted(int requestCode) {
                        TICClassMainLandScopeActivity.Start(mActivity, classroom, response.identifier, response.userSig);

                    }

                    @Override
                    public void onPermissionFailed(int requestCode) {
                    }
                });


            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Starts VideoPlayActivity with response.video.playInfo.url and a fixed title taken from
     * string resources.
     */
    public void playClassroomRecordVideo(long classroomId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getClassroomRecordVideoInfo(classroomId, new RequestListener<ClassroomVideoPlayInfoResponse>() {
            @Override
            public void onSuccess(ClassroomVideoPlayInfoResponse response) {
                hideLoading();

                VideoPlayActivity.Start(mActivity, response.video.playInfo.url, Utils.getApp().getString(R.string.te_string_id38));
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /********************************* dialog *************************************/
    public Dialog showNewConfirmCancelDialog(String title,
                                             String detail,
                                             String tips,
                                             String confirmBtnText,
                                             String cancelBtnText,
                                             View.OnClickListener confirmClickListener,
                                             View.OnClickListener cancelClickListener) {
        // Empty title, detail or tips hide their views, and empty button texts fall back to string
        // resources. Each button runs its listener, if any, then dismisses. The dialog cannot be
        // closed by back or by touching outside. On a destroyed activity it is built and returned
        // but not shown.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.te_dialog_new_confirm_cancel, null);
        TextView titleTextView = view.findViewById(R.id.dialog_title);
        if (StringUtils.isNotEmpty(title)) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        TextView detailTextView = view.findViewById(R.id.dialog_detail);
        detailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (StringUtils.isNotEmpty(detail)) {
            detailTextView.setText(detail);
        } else {
            detailTextView.setVisibility(View.GONE);
        }
        TextView tipsTextView = view.findViewById(R.id.dialog_tip);
        if (StringUtils.isNotEmpty(tips)) {
            tipsTextView.setText(tips);
        } else {
            tipsTextView.setVisibility(View.GONE);
        }
        TextView confirmTextView = view.findViewById(R.id.dialog_confirm);
        if (StringUtils.isNotEmpty(confirmBtnText)) {
            confirmTextView.setText(confirmBtnText);
        } else {
            confirmTextView.setText(Utils.getApp().getString(R.string.te_string_id39));
        }
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        TextView cancelTextView = view.findViewById(R.id.dialog_cancel);
        if (StringUtils.isNotEmpty(cancelBtnText)) {
            cancelTextView.setText(cancelBtnText);
        } else {
            cancelTextView.setText(Utils.getApp().getString(R.string.te_string_id40));
        }
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        if (!this.isDestroyedCompatible()) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Empty title or info are set INVISIBLE rather than GONE, so they keep their space in the
     * layout. The update image confirms and the close icon cancels, each followed by dismiss.
     */
    public Dialog showUpdateApkConfirmCancelDialog(String title, String info, View.OnClickListener confirmClickListener
            , View.OnClickListener cancelClickListener) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.te_dialog_update_apk, null);
        TextView titleTextView = view.findViewById(R.id.dialog_title);
        if (StringUtils.isNotEmpty(title)) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.INVISIBLE);
        }
        TextView detailTextView = view.findViewById(R.id.dialog_detail);
        detailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (StringUtils.isNotEmpty(info)) {
            detailTextView.setText(info);
        } else {
            detailTextView.setVisibility(View.INVISIBLE);
        }
        ImageView updateIv = view.findViewById(R.id.update_now_iv);
        updateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        IconFontTextView cancelIv = view.findViewById(R.id.close_iftv);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        if (!this.isDestroyedCompatible()) {
            dialog.show();
        }

        return dialog;
    }

    public void showConfirmCancelDialog(String title, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener) {
        showConfirmCancelDialog(title, null, null, confirmClickListener, cancelClickListener);
    }

    public void showConfirmCancelDialog(String title, String confirmButtonText, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener) {
        showConfirmCancelDialog(title, confirmButtonText, null, confirmClickListener, cancelClickListener);
    }

    public void showConfirmCancelDialog(String title, String confirmButtonText, String detail, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener) {
        // The title is set as given, so null shows nothing. The detail view is made visible only
        // for a non-null detail. Cancel uses dialog.cancel(); no OnCancelListener is registered
        // here, so it closes the dialog like dismiss. This builder shows the dialog without the
        // isDestroyedCompatible check.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.te_dialog_confirmcancel, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_confirmcancel_title);
        titleTextView.setText(title);

        TextView confirmTextView = (TextView) view.findViewById(R.id.dialog_confirmcancel_confirm);
        if (confirmButtonText != null) {
            confirmTextView.setText(confirmButtonText);
        }

        if (detail != null) {
            TextView detailTextView = (TextView) view.findViewById(R.id.dialog_confirmcancel_detail);
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText(detail);
        }

        View confirmView = view.findViewById(R.id.dialog_confirmcancel_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        View cancelView = view.findViewById(R.id.dialog_confirmcancel_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                dialog.cancel();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    public void showConfirmDialog(String title, View.OnClickListener confirmClickListener) {
        // Reuses the confirm/cancel layout and hides its cancel container, leaving a single
        // button.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.te_dialog_confirmcancel, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_confirmcancel_title);
        titleTextView.setText(title);

        View confirmView = view.findViewById(R.id.dialog_confirmcancel_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        View cancelContainer = view.findViewById(R.id.dialog_confirmcancel_cancelcontainer);
        cancelContainer.setVisibility(View.GONE);

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    public void showPermissionDialog(String permissions, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener) {
        // A null permissions text hides the list. Otherwise the list scrolls inside its TextView
        // through ScrollingMovementMethod.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.te_dialog_permission, null);
        TextView permissionsTextView = (TextView) view.findViewById(R.id.dialog_permission_permissions);
        if (permissions != null) {
            permissionsTextView.setText(permissions);
        } else {
            permissionsTextView.setVisibility(View.GONE);
        }
        permissionsTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        View confirmView = view.findViewById(R.id.dialog_permission_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        View cancelView = view.findViewById(R.id.dialog_permission_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                dialog.cancel();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    public void showBottomDialog(List<String> texts, List<View.OnClickListener> listeners) {
        // Needs two non-empty lists of equal size, matched by index; any mismatch returns without
        // showing anything.
        if (texts == null || texts.size() == 0 ||
                listeners == null || listeners.size() == 0 ||
                listeners.size() != texts.size()) {
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(viewParams);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.te_white));

        // item 1
        for (int i = 0; i < texts.size(); i++) {
            View itemView = getLayoutInflater().inflate(R.layout.te_dialog_bottom_item1, null);
            View lineView = null;
            // A 2 px divider goes before every item but the first. For 3 texts the sheet holds
            // item, line, item, line, item, then the cancel row.
            if (i != 0) {
                lineView = new View(this);
                ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                lineView.setLayoutParams(lineParams);
                lineView.setBackgroundColor(getResources().getColor(R.color.te_gray_a));
            }

            TextView tv = (TextView) itemView.findViewById(R.id.dialog_bottom_text);
            tv.setText(texts.get(i));

            // Each row keeps its own listener, which is called without a null check, so every
            // entry in listeners must be non-null.
            final View.OnClickListener listener = listeners.get(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });

            if (lineView != null) {
                mainLayout.addView(lineView);
            }
            mainLayout.addView(itemView);
        }

        // item 2
        View itemView2 = getLayoutInflater().inflate(R.layout.te_dialog_bottom_item2, null);
        View cancelView = itemView2.findViewById(R.id.dialog_bottom_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mainLayout.addView(itemView2);

        dialog.setCancelable(true);
        dialog.setContentView(mainLayout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        // The window is widened to full width; together with Gravity.BOTTOM this makes the sheet
        // span the bottom of the screen.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Any earlier mic timer is stopped first. A new timer then refreshes the elapsed seconds and
     * the level image of containerView every 200 ms, which must contain recordview_time and
     * recordview_img.
     */
    public void showMicView(View containerView, final MediaManager mediaManager, final RecordTimeListener recordTimeListener) {
        stopMicTimerTask();

        containerView.setVisibility(View.VISIBLE);
        containerView.bringToFront();
        containerView.setFocusable(true);
        containerView.setFocusableInTouchMode(true);
        containerView.setClickable(true);

        final long recordTimestamp = System.currentTimeMillis();
        final TextView recTimeTextView = (TextView) containerView.findViewById(R.id.recordview_time);
        final ImageView recordImageView = (ImageView) containerView.findViewById(R.id.recordview_img);
        containerView.setVisibility(View.VISIBLE);

        // The Handler binds to the calling thread's Looper, so this must be called from the main
        // thread; the Timer thread only posts work to it.
        final Handler handler = new Handler();
        micTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long sendTime = System.currentTimeMillis() - recordTimestamp;

                        // With a null listener the limit is never enforced, and the display keeps
                        // counting past 300 s.
                        if (sendTime >= MAX_RECORD_TIME &&
                                recordTimeListener != null) {
                            recordTimeListener.onMaxDuration();
                            stopMicTimerTask();
                        } else {
                            recTimeTextView.setText(sendTime / 1000 + "s");
                            int db = 0;// 分贝
                            int ratio = 0;
                            if (mediaManager.getMediaRecorder() != null) {
                                double amplitude = 0;
                                try {
                                    // getMaxAmplitude returns an int and the division is done on
                                    // ints, so amplitude holds whole thousands: 12345 becomes
                                    // 12.0.
                                    amplitude = mediaManager.getMediaRecorder().getMaxAmplitude() / 1000;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Raw amplitudes below 2000 leave db at 0. Example: 12000 gives
                                // 12, 20*log10(12) is about 21.6, so db is 21 and ratio is 5; 2000
                                // gives about 6.02, so db is 6 and ratio is 1.
                                if (amplitude > 1)
                                    db = (int) (20 * Math.log10(amplitude));
                                ratio = db / 4;
                            }
                            // Ratio 5 reuses img_mic_4. Ratio 0 and anything above 5, such as
                            // 32767 giving ratio 7, fall to img_mic_0.
                            switch (ratio) {
                                case 1:
                                    recordImageView.setImageResource(R.drawable.img_mic_1);
                                    break;
                                case 2:
                                    recordImageView.setImageResource(R.drawable.img_mic_2);
                                    break;
                                case 3:
                                    recordImageView.setImageResource(R.drawable.img_mic_3);
                                    break;
                                case 4:
                                    recordImageView.setImageResource(R.drawable.img_mic_4);
                                    break;
                                case 5:
                                    recordImageView.setImageResource(R.drawable.img_mic_4);
                                    break;
                                case 0:
                                default:
                                    recordImageView.setImageResource(R.drawable.img_mic_0);
                                    break;
                            }
                        }
                    }
                });
            }
        };
        micTimer = new Timer();
        // The first tick runs immediately, then one runs every 200 ms at a fixed rate.
        micTimer.scheduleAtFixedRate(micTimerTask, 0, 200);
    }

    /**
     * Cancels and nulls both the timer and the task; once both are null, further calls do nothing.
     */
    public void stopMicTimerTask() {
        if (micTimer != null) {
            micTimer.cancel();
            micTimer = null;
        }

        if (micTimerTask != null) {
            micTimerTask.cancel();
            micTimerTask = null;
        }
    }

    /**
     * Counts down totalTimeSeconds on textView once per second, keeping it disabled until the end,
     * then re-enables it with its original label. It does not stop a countdown already running.
     */
    protected void startSmsTimerTask(final TextView textView) {
        smsTimer = new Timer();
        smsTimerTask = new TimerTask() {
            @Override
            public void run() {
                // beginTime is stamped on the Timer thread and read in the runnable posted to the
                // view's UI thread.
                if (beginTime == -1) {
                    beginTime = System.currentTimeMillis();
                }
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed time is truncated to whole seconds. At 12.4 s, totalTime is 12
                        // and the label shows 18 of 30. At 30 s or more the timer stops, beginTime
                        // returns to -1 and the view is enabled again.
                        long totalTime = System.currentTimeMillis() - beginTime;
                        totalTime = totalTime / 1000;
                        if (totalTime < totalTimeSeconds) {
                            textView.setText(String.format(Utils.getApp().getString(R.string.te_string_id41), totalTimeSeconds - totalTime));
                            textView.setEnabled(false);
                        }

                        if (totalTime >= totalTimeSeconds) {
                            stopSmsTimeTask();
                            beginTime = -1;
                            textView.setEnabled(true);
                            textView.setText(Utils.getApp().getString(R.string.te_string_id42));
                        }
                    }
                });
            }
        };
        smsTimer.schedule(smsTimerTask, 0, 1000);
    }

    protected void stopSmsTimeTask() {
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
        }

        if (smsTimerTask != null) {
            smsTimerTask.cancel();
            smsTimerTask = null;
        }
    }

    /**
     * Called on the main thread through showMicView's Handler once recording time reaches
     * MAX_RECORD_TIME; the mic timer stops right after.
     */
    public static interface RecordTimeListener {
        public void onMaxDuration();
    }

    /**
     * Both listeners are called without null checks, so callers must pass non-null ones. Every
     * option dismisses the sheet, and so does a touch outside it.
     */
    public void showShareDialog(View.OnClickListener shareFriendsListener, View.OnClickListener shareTimelinListener) {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = getLayoutInflater().inflate(R.layout.te_dialog_bottom_share, null);
        View friendsContainer = view.findViewById(R.id.dialog_sharefriends_container);
        View timelineContainer = view.findViewById(R.id.dialog_sharetimeline_container);
        View cancelView = view.findViewById(R.id.dialog_share_cancel);

        friendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFriendsListener.onClick(v);
                dialog.dismiss();
            }
        });
        timelineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTimelinListener.onClick(v);
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Loads homework share info, then hands it to shareToWxTimeline; shareHwToWxFriends below
     * differs only in the share target.
     */
    public void shareHwToWxTimeline(long hwId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getHwShareInfo(hwId, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse response) {
                hideLoading();
                shareToWxTimeline(response);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    public void shareHwToWxFriends(long hwId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getHwShareInfo(hwId, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse response) {
                hideLoading();
                shareToWxFriends(response);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Same flow keyed by student id, using shareStudentStat for the content.
     */
    protected void shareStatToWxTimeline(int student_id) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.shareStudentStat(student_id, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse response) {
                hideLoading();
                shareToWxTimeline(response);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    protected void shareStatToWxFriends(int student_id) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.shareStudentStat(student_id, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse response) {
                hideLoading();
                shareToWxFriends(response);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Both share targets delegate to ShareUtils with this activity.
     */
    public void shareToWxTimeline(ShareInfoResponse response) {
        ShareUtils.shareToWxTimeline(mActivity, response);
    }

    public void shareToWxFriends(ShareInfoResponse response) {
        ShareUtils.shareToWxFriends(mActivity, response);
    }

    /**
     * An empty url shows a toast and stops; an empty title falls back to a string resource.
     * VerticalVideoActivity starts only when both dimensions reported by MediaManager are above 0;
     * otherwise an error toast is shown. It starts from the given context, not from this.
     */
    protected void gotoVideo(Context context, String url, String title) {
        if (StringUtils.isEmpty(url)) {
            showText(Utils.getApp().getString(R.string.te_string_id43));
            return;
        }

        if (StringUtils.isEmpty(title)) {
            title = Utils.getApp().getString(R.string.te_string_id44);
        }

        Pair<Float, Float> dem = MediaManager.getVideoWidthAndHeight(url);
        float width = dem.first;
        float height = dem.second;
        if (width > 0 && height > 0) {
            VerticalVideoActivity.Start(context, url, title);
        } else {
            showText(Utils.getApp().getString(R.string.te_string_id45));
        }
    }

    /**
     * Types 1 and 2 both show the alert text in a single-button dialog; other types show nothing.
     * The stored notice is cleared in every case.
     */
    protected void handlePushNotification(BasePushResponse response) {
        if (response.type == 1) {
            showConfirmDialog(response.alert, null);
        } else if (response.type == 2) {
            showConfirmDialog(response.alert, null);
        }

        PushManager.setLastPushResponse(this, null);
    }

    //是否允许开启后台查看
    protected boolean enableNavigation() {
        List<Activity> acts = ActivityUtils.getActivityList();
        int count = 0;
        for (Activity activity : acts) {
            if (activity instanceof HwBaseActivity
                    || activity instanceof HwCoverActivity
                    || activity instanceof VerticalVideoActivity
                    || activity instanceof StudentHwCoverActivity
                    || activity instanceof VAPPWebViewActivity
                    || activity instanceof LivePlayerActivity
                    || activity instanceof LivePusherActivity
                    || activity instanceof TICClassMainLandScopeActivity
                    || activity instanceof QBHwBaseActivity
                    || activity instanceof ReactPageActivity
            ) {
                count++;
            }
        }

        return count <= 0;
    }
}
