/*
 * Base class that every student screen inherits its shared behaviour from. onCreate fetches the
 * app-wide manager singletons and registers the screen on the event bus, and onDestroy unregisters
 * it. onResume and onStop flip activityState, which decides whether an incoming push is shown now
 * or waits in PushManager for the next resumed screen. Two overlay slots exist: loadingView,
 * shared by the loading and progress overlays, and pkLoadingView, each cleared by its own hide
 * method. Network-backed actions (update check, sharing, live and class entry) put up a
 * transparent loading overlay first and take it down in both the success and the failure
 * callbacks.
 */
package com.zalbevia.student.activity;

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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.helper.PermisionHelper.PermissionHelper;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.StudentApp;
import com.zalbevia.student.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.student.VAPPSdk.react_native.ReactPageActivity;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.activity.hw.HwCoverActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.activity.hw.qb.QBHwBaseActivity;
import com.zalbevia.student.live.play.LivePlayerActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.VideoPlayActivity;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.student.manager.CreditConfigManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.manager.PushManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.ClassroomDetailResponse;
import com.zalbevia.student.response.ClassroomVideoPlayInfoResponse;
import com.zalbevia.student.response.IMLoginInfoResponse;
import com.zalbevia.student.response.LiveroomDetailResponse;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.UpdateCheckResponse;
import com.zalbevia.student.response.vo.Classroom;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.PeriodTaskHelper;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the student screens: the shared managers, the header bar, the loading and progress
 * overlays, hint view, permissions, sharing, update check, live entry and push dialogs. The
 * overlays are added to the RelativeLayout with id root of the screen's layout.
 */
public abstract class BaseActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The extra key that Start writes and onCreate reads back into title.
     */
    public static final String INTENT_PARAMS_PAGE_TITLE = "intent_params_page_title";
    /**
     * Style values accepted by showLoading and showCustomProgressView; STYLE_NORMAL keeps the
     * layout's dimmed backdrop, and only STYLE_TRANSPARENT changes anything.
     */
    public static final Integer STYLE_NORMAL = 0;
    public static final Integer STYLE_TRANSPARENT = 1;

    /**
     * RUN from onResume and STOP from onStop; it is null until the first onResume, so a push event
     * arriving before then is left stored rather than shown.
     */
    public ActivityState activityState;
    protected String title;
    /**
     * Subclasses set this to defer a refresh: the next onResume calls refreshView once and then
     * clears it.
     */
    protected boolean shouldRefreshView;

    protected StudentManager studentManager;
    protected NetworkManager networkManager;
    protected AnimManager animManager;
    protected HomeworkManager homeworkManager;
    protected MediaManager mediaManager;
    /**
     * Points at this screen so that anonymous listeners and callbacks, where this means the
     * listener, can pass the activity on.
     */
    protected BaseActivity mActivity;

    /**
     * Held so the running frame animation can be stopped later; both showLoadingView and
     * showLoading store into this one field, and whichever hide method runs next stops what it
     * holds.
     */
    public AnimationDrawable loadingAnimationDrawable;
    /**
     * Set by showCustomProgressView from the progress overlay's image; null when that image holds
     * no frame animation.
     */
    public AnimationDrawable dialogAnimationDrawable;
    /**
     * The single overlay slot: showLoading and showCustomProgressView both put their inflated view
     * here, and hideLoading removes whatever it holds from the root layout.
     */
    protected View loadingView;
    /**
     * Non-null only while an overlay opened through showProgressView is up, so updateProgressView
     * and hideProgressView do nothing otherwise.
     */
    protected ProgressBar progressView;

    public enum ActivityState {
        RUN,
        STOP
    }

    /**
     * Starts clz with a page title that onCreate reads back into the title field.
     */
    public static void Start(Context context, Class<?> clz, String title) {
        Intent intent = new Intent(context, clz);
        // onCreate only stores the title; whether it is shown depends on the subclass calling
        // setTitle.
        intent.putExtra(INTENT_PARAMS_PAGE_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Blocking network call; run it off the main thread. Any failure returns null.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            // No timeout is set on the connection, so a slow server keeps the calling thread
            // waiting for as long as the connection itself allows.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four, halving the memory of the
            // decoded image at the cost of any alpha channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            // decodeStream returns null when the bytes are not a decodable image, so callers must
            // handle null both from this and from the catch below.
            return BitmapFactory.decodeStream(input, null, opts);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives every screen at least one subscriber method, so registering with the bus never fails.
     */
    @Subscribe
    public void onEvent(String str) {
        // Logs only; strings posted on the bus are otherwise ignored unless a subclass overrides
        // this.
        Log.d("Event", "default handler");
    }

    /**
     * A push that arrives while this screen is in front is shown at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPushEvent(EventConsts.NewPushEvent event) {
        // ThreadMode.MAIN delivers this on the UI thread, so the dialog can be built directly; a
        // stopped screen leaves the push stored for whichever screen resumes next.
        if (activityState == ActivityState.RUN) {
            showLastPush();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All managers are process-wide singletons, fetched with the application context so they
        // hold no reference to this screen.
        studentManager = StudentManager.GetInstance(getApplicationContext());
        networkManager = NetworkManager.getInstance();
        animManager = AnimManager.GetInstance();
        homeworkManager = HomeworkManager.GetInstance(getApplicationContext());
        mediaManager = MediaManager.GetInstance(getApplicationContext());
        // Called only so ImageManager exists before subclasses use it; the instance is not kept.
        ImageManager.GetInstance(getApplicationContext());

        // onDestroy unregisters, so the bus never keeps a dead screen.
        EventManager.GetInstance().register(this);

        this.mActivity = this;
        // Null when the screen was started without Start.
        this.title = getIntent().getStringExtra(INTENT_PARAMS_PAGE_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked RUN before showLastPush runs, so a push event posted during this resume is shown
        // as well.
        activityState = ActivityState.RUN;
        if (shouldRefreshView) {
            refreshView();
            shouldRefreshView = false;
        }

        // Checked on every resume, so a push stored while no screen was in front appears as soon
        // as any screen comes back.
        showLastPush();

        // JPush is only touched after StudentApp has initialised the third-party SDKs; onPause
        // applies the same guard so the two calls stay paired.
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
        // Set in onStop rather than onPause, so a screen that is partly covered but still visible
        // keeps showing push dialogs.
        activityState = ActivityState.STOP;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any overlay still attached and stops its animation before the screen goes.
        hideLoading();
        EventManager.GetInstance().unregister(this);
        isDownloadApk = false;
    }

    protected void cancelNetRequest() {
        // networkManager is the process-wide singleton, so this cancels every pending request of
        // the app, not only those this screen started.
        networkManager.cancelAllRequest();
    }

    public boolean isDestroyedCompatible() {
        // Thin wrapper that subclasses and callbacks use to check whether the screen has already
        // been destroyed.
        return super.isDestroyed();
    }

    /**
     * Empty hook; onResume calls it when shouldRefreshView is set, and subclasses override it to
     * reload their views.
     */
    public void refreshView() {

    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    /**
     * Applies a default Configuration, so system settings such as the font scale do not change
     * the layout sizes.
     */
    @Override
    public Resources getResources() {
        // Every resource lookup goes through this, so the reset below applies to layouts,
        // dimensions and colours alike.
        Resources res = super.getResources();
        Configuration conf = new Configuration();
        // setToDefaults resets fontScale and the other user-adjustable settings: for example a
        // system fontScale of 1.3 becomes 1.0 here, so sp sizes render as if no font scaling were
        // set.
        conf.setToDefaults();
        // The locales are copied back after the reset, so string resources still follow the device
        // language.
        conf.setLocales(res.getConfiguration().getLocales());
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return res;
    }

    /************************** header ***********************************/
    public void setTitle(String title1) {
        // The layout must include the header views; findViewById returns null otherwise and this
        // method throws.
        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setVisibility(View.VISIBLE);
        // A null title clears the text but still leaves the title view visible.
        if (title1 != null) {
            tv.setText(title1);
        } else {
            tv.setText("");
        }
    }

    public TextView getTitleTextView() {
        return (TextView) findViewById(R.id.header_title);
    }

    /**
     * Shows the header's left button and makes it finish this screen.
     */
    public ImageButton addBackBtn() {
        // Replaces any click listener already on the button.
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
        // Fetching the button also makes it visible, so callers only call this when the screen
        // uses it; getRightTextView and getFeedbackContainer behave the same way.
        ImageButton ib = (ImageButton) findViewById(R.id.header_rightbtn);
        ib.setVisibility(View.VISIBLE);
        return ib;
    }

    public TextView getRightTextView() {
        TextView tv = (TextView) findViewById(R.id.header_righttextbtn);
        tv.setVisibility(View.VISIBLE);
        return tv;
    }

    public LinearLayout getFeedbackContainer() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.header_feedback_container);
        ll.setVisibility(View.VISIBLE);
        return ll;
    }

    public void setHeaderBgColor(int colorRes) {
        // The null check lets screens without a header call this harmlessly.
        View header = findViewById(R.id.header);
        if (header != null) {
            // colorRes is a resource id, resolved through the overridden getResources above.
            header.setBackgroundColor(getResources().getColor(colorRes));
        }
    }

    /**
     * Hides the line under the header, where the layout has one.
     */
    public void hideDivideView() {
        View divide = findViewById(R.id.header_divide);
        if (divide != null) {
            divide.setVisibility(View.GONE);
        }
    }

    /************************** toasts ***********************************/
    public void showText(String text) {
        // Short toast shown through the utility library, callable with the application's strings
        // as the methods below do.
        ToastUtils.showShort(text);
    }

    /************************** loading view ***********************************/

    /**
     * Shows a loading view that is part of the screen's own layout. Its image may hold an
     * AnimationDrawable, which is started.
     */
    public void showLoadingView(View loadingView) {
        // bringToFront lifts the view above its siblings in the screen's own layout, covering the
        // content drawn before it.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
        ImageView img = (ImageView) loadingView.findViewById(R.id.loadingview_image);
        if (img != null && img.getDrawable() instanceof AnimationDrawable) {
            // Stored in the shared field, so a later hideLoading stops this animation too.
            loadingAnimationDrawable = (AnimationDrawable) img.getDrawable();
            loadingAnimationDrawable.start();
        }
    }

    public void hideLoadingView(View loadingView) {
        // Stops whatever animation the shared field holds, which may also be that of an overlay
        // from showLoading.
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
            loadingAnimationDrawable = null;
        }
        loadingView.setVisibility(View.GONE);
    }

    public void showProgressView(String text) {
        // Convenience overload with the dimmed style.
        showProgressView(text, STYLE_NORMAL);
    }

    /**
     * style is STYLE_NORMAL or STYLE_TRANSPARENT, as for showLoading.
     */
    public void showProgressView(String text, Integer style) {
        // Clears any earlier overlay first, so progressView never refers to a bar that is no
        // longer attached.
        hideProgressView();
        progressView = showCustomProgressView(text, style);
    }

    /**
     * p runs from 0 to 1.
     */
    public void updateProgressView(float p) {
        if (progressView != null) {
            // Scaled to the bar's 0 to 100 range and truncated: p = 0.5 gives 50, and p = 0.999
            // gives 99.
            progressView.setProgress((int) (p * 100));
        }
    }

    public void hideProgressView() {
        if (progressView != null) {
            // Filled to 100 before the overlay is removed by hideLoading.
            progressView.setProgress(100);
            hideLoading();
            progressView = null;
        }
    }

    /**
     * Replaces any overlay showing with a progress overlay and returns its bar, set to 0.
     */
    public ProgressBar showCustomProgressView(String text) {
        return showCustomProgressView(text, STYLE_NORMAL);
    }

    /**
     * STYLE_TRANSPARENT leaves the screen around the progress box undimmed.
     */
    public ProgressBar showCustomProgressView(String text, Integer style) {
        // Frees the shared loadingView slot before it is overwritten below.
        hideLoading();

        // Inflated without a parent; showCustomLoadingView supplies its layout parameters.
        loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        ProgressBar pb = (ProgressBar) loadingView.findViewById(R.id.dialog_progress_bar);
        ImageView backgroundImage = (ImageView) loadingView.findViewById(R.id.dialog_progress_img);
        TextView progressText = (TextView) loadingView.findViewById(R.id.dialog_progress_text);
        if (text != null) {
            progressText.setText(text);
        }
        // equals on the boxed value, so a null style falls back to the normal look.
        if (STYLE_TRANSPARENT.equals(style)) {
            loadingView.setBackgroundColor(getResources().getColor(R.color.full_trans));
        }
        // Unlike showLoading, the animation is stored in dialogAnimationDrawable, not in the
        // shared loadingAnimationDrawable.
        dialogAnimationDrawable = startAnimation(backgroundImage);
        // A fresh bar always starts empty; updateProgressView advances it.
        pb.setProgress(0);

        // Attaches the overlay to the root layout; the bar is returned so callers can drive it
        // directly.
        showCustomLoadingView();
        return pb;
    }

    public void showLoading(String text) {
        showLoading(text, STYLE_NORMAL);
    }

    /**
     * Only one overlay is kept: a second call replaces the first, and one hideLoading removes it.
     * style is STYLE_NORMAL or STYLE_TRANSPARENT; a null text hides the label.
     */
    public void showLoading(String text, int style) {
        // Hides any earlier overlay so that at most one is attached at a time.
        hideLoading();

        loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
        View containerBackgroundView = loadingView.findViewById(R.id.root);
        View loadingContainer = loadingView.findViewById(R.id.dialog_loading_container);
        TextView loadingText = (TextView) loadingView.findViewById(R.id.dialog_loading_title);
        ImageView backgroundImage = (ImageView) loadingView.findViewById(R.id.dialog_loading_img);

        // style is unboxed against STYLE_TRANSPARENT, so only the value 1 takes this branch and
        // every other value keeps the normal look.
        if (style == STYLE_TRANSPARENT) {
            containerBackgroundView.setBackgroundColor(getResources().getColor(R.color.full_trans));
            // With the page backdrop cleared, the loading box gets its own dark rounded background
            // so it stays readable.
            loadingContainer.setBackground(getResources().getDrawable(R.drawable.shape_fiveradius_black));
        }

        if (text != null) {
            loadingText.setText(text);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
        }
        // Stored so hideLoading can stop it; null when the image is not a frame animation.
        loadingAnimationDrawable = startAnimation(backgroundImage);

        showCustomLoadingView();
    }

    /**
     * Starts the image's frame animation and returns it, so the caller can stop it when hiding;
     * returns null for a static drawable, which the hide methods already allow for.
     */
    private static AnimationDrawable startAnimation(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
            return (AnimationDrawable) drawable;
        }
        return null;
    }

    /**
     * Adds loadingView over the RelativeLayout with id root, below the header when there is one.
     * The overlay consumes every touch.
     */
    public void showCustomLoadingView() {
        // Fills the root layout, but below the header when the screen has one, so the back button
        // stays reachable while loading.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (findViewById(R.id.header) != null) {
            params.addRule(RelativeLayout.BELOW, R.id.header);
        }
        loadingView.setLayoutParams(params);
        // Returning true consumes every touch, blocking taps on the content underneath.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The screen's layout must have a RelativeLayout with id root; addView would throw on a
        // null root.
        RelativeLayout root = findViewById(R.id.root);
        // loadingView must be set by the caller before this runs, as showLoading and
        // showCustomProgressView do.
        root.addView(loadingView);
        root.bringChildToFront(loadingView);
    }

    /**
     * Safe to call when nothing is showing.
     */
    public void hideLoading() {
        // Stopping first keeps a frame animation from running on a view that is about to be
        // detached.
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
            loadingAnimationDrawable = null;
        }
        if (loadingView != null) {
            View root = findViewById(R.id.root);
            // The instanceof check also covers a layout without a root, leaving nothing to remove.
            if (root instanceof ViewGroup) {
                ((ViewGroup) root).removeView(loadingView);
            }
            // Cleared so a second call is a no-op and the next show starts fresh.
            loadingView = null;
        }
    }

    /************************** PK loading view ***********************************/
    private View pkLoadingView;
    /**
     * Kept apart from loadingAnimationDrawable so the PK overlay and the normal overlay can be
     * hidden independently.
     */
    private AnimationDrawable pkLoadingAnimationDrawable;

    /**
     * Default PK overlay: full style, no label.
     */
    public void showPKLoading() {
        showPKLoading(null, true);
    }

    public void showPKLoading(boolean fullStyle) {
        showPKLoading(null, fullStyle);
    }

    public void showPKLoading(String text) {
        showPKLoading(text, true);
    }

    /**
     * The loading overlay of the PK screens, added over the whole content frame with id
     * pk_commen_dialog, which those screens look for to hold Back and reloads while it shows.
     * fullStyle hides the page below it, for a first load; otherwise the page shows dimmed. A
     * second call replaces the first; a null text hides the label.
     */
    public void showPKLoading(String text, boolean fullStyle) {
        // Removes any earlier PK overlay so only one is attached.
        hidePKLoading();

        // Added to the window's content frame rather than the root layout, so it covers the whole
        // page, header included.
        FrameLayout content = findViewById(android.R.id.content);
        // Inflated against the content frame but not attached, so the XML layout parameters apply
        // as FrameLayout parameters when addView attaches it.
        pkLoadingView = LayoutInflater.from(this).inflate(R.layout.pk_loading_view, content, false);
        pkLoadingView.setId(R.id.pk_commen_dialog);
        // The opaque background shows only in full style; otherwise the page under it stays
        // visible.
        pkLoadingView.findViewById(R.id.pk_loading_bg).setVisibility(fullStyle ? View.VISIBLE : View.GONE);
        TextView loadingText = (TextView) pkLoadingView.findViewById(R.id.pk_loading_text);
        if (text != null) {
            loadingText.setText(text);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
        }
        // Started now and held so hidePKLoading can stop it.
        pkLoadingAnimationDrawable = startAnimation((ImageView) pkLoadingView.findViewById(R.id.pk_loading_img));

        // bringToFront afterwards keeps it on top of any views added to the content frame earlier.
        content.addView(pkLoadingView);
        pkLoadingView.bringToFront();
    }

    /**
     * Safe to call when nothing is showing; leaves the PK dialogs of DialogUtils alone.
     */
    public void hidePKLoading() {
        // Stopping before detaching keeps the animation from running off screen.
        if (pkLoadingAnimationDrawable != null) {
            pkLoadingAnimationDrawable.stop();
            pkLoadingAnimationDrawable = null;
        }
        if (pkLoadingView != null) {
            // Removed from whatever parent it actually has, so it works even if the view was
            // reparented.
            if (pkLoadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) pkLoadingView.getParent()).removeView(pkLoadingView);
            }
            pkLoadingView = null;
        }
    }

    /**
     * Without text, the hint text view is set to null, which a TextView shows as empty.
     */
    public void showHintView(int drawableId, View.OnClickListener clickListener) {
        showHintView(drawableId, null, clickListener);
    }

    /**
     * Does nothing if the layout has no R.id.hintview.
     */
    public void showHintView(int drawableId, String hintText, View.OnClickListener clickListener) {
        // The hint view is part of the screen's own layout; this only reveals and fills it.
        View hintView = findViewById(R.id.hintview);
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.bringToFront();
            ImageView imgHint = (ImageView) hintView.findViewById(R.id.hintview_image);
            if (imgHint != null) {
                // The listener goes on the image, so a tap on the picture (for example to reload)
                // triggers it, not a tap elsewhere in the hint.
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
        // Leaves the image and text as set, so the next showHintView overwrites them.
        View hintView = findViewById(R.id.hintview);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    /******************************** check update ***************************************/
    private boolean isDownloadApk;

    /**
     * Asks the server for a newer version and offers it in a dialog. showIsLatest shows a toast
     * when there is none; showLoading covers the screen during the request.
     */
    public void checkUpdate(final boolean showIsLatest, final boolean showLoading) {
        // When the configured custom id equals this value, no request is made at all and no
        // overlay is shown.
        if ("custom_config_id_1".equals(GlobalSettingManager.GetCustomConfigId())) {
            return;
        }

        if (showLoading) {
            // A null label and the transparent style give a small box without dimming the page.
            showLoading(null, STYLE_TRANSPARENT);
        }
        networkManager.checkUpdate(new RequestListener<UpdateCheckResponse>() {
            @Override
            public void onSuccess(final UpdateCheckResponse response) {
                // The overlay is removed before anything else, so the dialog or toast below is not
                // covered by it.
                if (showLoading) {
                    hideLoading();
                }
                // The response and the flag below are kept on StudentApp so other screens can read
                // the last result without asking again.
                StudentApp.checkResponse = response;
                // A null hasUpdate, false, or an empty download address all count as no update:
                // hasUpdate true with downloadAddress "" still shows the latest-version toast.
                if (response.hasUpdate == null || !response.hasUpdate || StringUtils.isEmpty(response.downloadAddress)) {
                    StudentApp.hasNewVersion = false;
                    if (showIsLatest) {
                        showText(Utils.getApp().getString(R.string.latest_version_already));
                    }
                    return;
                }
                StudentApp.hasNewVersion = true;

                // The callback may arrive after the screen closed, and no offer is made once a
                // download has been started from this screen.
                if (!isDownloadApk && !isDestroyedCompatible()) {
                    DialogUtils.showUpdateApkConfirmCancelDialog(mActivity, response.updateTitle, response.updateDetail, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before the download starts, so a later check on this screen does
                            // not offer the update again.
                            isDownloadApk = true;
                            showText(Utils.getApp().getString(R.string.update_download_started));
                            // Throwable is caught so any failure starting the download ends in a
                            // toast instead of reaching the click handler.
                            try {
                                networkManager.downloadUpdateApk(response);
                            } catch (Throwable tt) {
                                showText(Utils.getApp().getString(R.string.update_download_failed));
                            }
                        }
                    }, null);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // Both callbacks hide the overlay only if this call showed it, leaving an overlay
                // shown by the caller alone.
                if (showLoading) {
                    hideLoading();
                }
                // Error reporting is left to the shared failure handler.
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /******************************** permissions ***************************************/
    private PermissionUtils.PermissionGrant mPermissionGrant;

    /**
     * Wraps the helper's callback in the app's PermissionGrant; the request code reported is
     * always 0, since the groups are asked for together.
     */
    private void requestPermissionGroups(final PermissionUtils.PermissionGrant permissionGrant, String explain, String... groups) {
        PermissionHelper.INSTANCE.request(this, explain
                , new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // Called only when every requested group is granted; onDenied covers any
                        // refusal.
                        permissionGrant.onPermissionGranted(0);
                    }

                    @Override
                    public void onDenied() {
                        permissionGrant.onPermissionFailed(0);
                    }
                }, groups);
    }

    public void getCameraPermission(PermissionUtils.PermissionGrant permissionGrant) {
        // Camera photos are also saved, so storage is requested with the camera.
        requestPermissionGroups(permissionGrant, Utils.getApp().getString(R.string.permission_explain_camera), "CAMERA", "STORAGE");
    }

    public void getWriteSDCardPermission(PermissionUtils.PermissionGrant permissionGrant) {
        // Uses the camera explanation text for the storage request as well.
        requestPermissionGroups(permissionGrant, Utils.getApp().getString(R.string.permission_explain_camera), "STORAGE");
    }

    public void getRecordAudioPermission(PermissionUtils.PermissionGrant permissionGrant) {
        // Recordings are written to storage, hence both groups.
        requestPermissionGroups(permissionGrant, Utils.getApp().getString(R.string.permission_explain_microphone), "MICROPHONE", "STORAGE");
    }

    public void getRecordVideoPermission(PermissionUtils.PermissionGrant permissionGrant) {
        // Same groups and text as getCameraPermission.
        requestPermissionGroups(permissionGrant, Utils.getApp().getString(R.string.permission_explain_camera), "CAMERA", "STORAGE");
    }

    /**
     * Uses the system permission flow; the result arrives through onRequestPermissionsResult.
     */
    public void getLivePermission(PermissionUtils.PermissionGrant permissionGrant) {
        // The live class needs microphone, storage, camera and Bluetooth together.
        getMultiPermissions(permissionGrant, Arrays.asList(new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH
        }));
    }

    public void getMultiPermissions(PermissionUtils.PermissionGrant permissionGrant, List<String> permissions) {
        // Stored so that onRequestPermissionsResult can hand the system's answer back to this
        // grant.
        mPermissionGrant = permissionGrant;
        PermissionUtils.requestMultiPermissions(this, permissionGrant, permissions);
    }

    /**
     * The grant that the next permission result goes to, for views that ask the system themselves.
     */
    public void setmPermissionGrant(PermissionUtils.PermissionGrant permissionGrant) {
        // Overwrites any grant still waiting, so only the newest request receives the result.
        mPermissionGrant = permissionGrant;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant is used for one result only and then cleared; a result with no grant set goes
        // nowhere.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionGrant != null) {
            // PermissionUtils maps the request code and grant results onto the grant's granted or
            // failed callback.
            PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
            mPermissionGrant = null;
        }
    }

    /******************************** sharing ***************************************/

    /**
     * A bottom sheet with the WeChat friends and timeline targets. Neither listener may be null.
     */
    public void showShareDialog(final View.OnClickListener shareFriendsListener, final View.OnClickListener shareTimelinListener) {
        // ActionSheetDialogStyle is the theme for the sheet; the window setup below pins it to the
        // bottom at full width.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = getLayoutInflater().inflate(R.layout.dialog_bottom_share, null);
        View friendsContainer = view.findViewById(R.id.dialog_sharefriends_container);
        View timelineContainer = view.findViewById(R.id.dialog_sharetimeline_container);
        View cancelView = view.findViewById(R.id.dialog_share_cancel);

        friendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFriendsListener.onClick(v);
                // The share runs before the sheet is dismissed, so the listener can still read the
                // tapped view.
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

        // Back and a tap outside both close the sheet without sharing.
        dialog.setCancelable(true);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchored at the bottom and stretched to the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The share sheet of the PK screens: the same two targets on a sheet of backgroundColor, its
     * cancel text in textColor (both colour values, not resource ids).
     */
    public void showPKShareDialog(final View.OnClickListener shareFriendsListener, final View.OnClickListener shareTimelinListener,
                                  int backgroundColor, int textColor) {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = getLayoutInflater().inflate(R.layout.dialog_bottom_share, null);
        // Colour values, applied directly rather than looked up as resources.
        view.setBackgroundColor(backgroundColor);
        TextView cancelView = (TextView) view.findViewById(R.id.dialog_share_cancel);
        cancelView.setTextColor(textColor);

        view.findViewById(R.id.dialog_sharefriends_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in showShareDialog, the share runs first and the sheet closes after.
                shareFriendsListener.onClick(v);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_sharetimeline_container).setOnClickListener(new View.OnClickListener() {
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

        // Same window setup as showShareDialog.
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
     * Fetches the share info of a homework and shares it to the given target.
     */
    public void shareHwTo(long studentHwId, final ShareUtils.ShareType shareType) {
        // ShareInfoListener hides this overlay in both of its callbacks.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getHwShareInfo(studentHwId, new ShareInfoListener(shareType));
    }

    /**
     * Fetches the share info of a PK battle and shares it to the given target.
     */
    public void shareBattleTo(long battleId, final ShareUtils.ShareType shareType) {
        // Same flow as shareHwTo, with the battle id.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getBattleShareInfo(battleId, new ShareInfoListener(shareType));
    }

    /**
     * Fetches the share info of a PK season's brief and shares it to the given target.
     */
    public void shareSeasonTo(long seasonId, final ShareUtils.ShareType shareType) {
        // Same flow, with the season id.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getSeasonShareInfo(seasonId, new ShareInfoListener(shareType));
    }

    /**
     * Fetches the share info of a book lesson (or of one topic of it, when topicId > 0) in the
     * given practice mode and homework type, and shares it to the given target.
     */
    public void shareBookTo(Integer lessonId, int topicId, Byte mode, Byte hwType, final ShareUtils.ShareType shareType) {
        showLoading(null, STYLE_TRANSPARENT);
        // topicId is passed through as given; the server decides what a value of 0 or below
        // selects.
        networkManager.getBookShareInfo(lessonId, topicId, mode, hwType, new ShareInfoListener(shareType));
    }

    /**
     * Tells the credit a share has just earned; a negative credit means none.
     */
    public void showShareCreditText(int credit) {
        // A credit of 0 still shows "+0"; for credit 5 the toast reads "+5" followed by the credit
        // name from CreditConfigManager.
        if (credit >= 0) {
            showText("+" + credit + CreditConfigManager.getTTLXCreditName());
        }
    }

    /**
     * One listener class serves every share request: it removes the overlay, then sends the
     * fetched content to the target chosen when the request was made.
     */
    private class ShareInfoListener implements RequestListener<ShareInfoResponse> {
        private final ShareUtils.ShareType shareType;

        ShareInfoListener(ShareUtils.ShareType shareType) {
            this.shareType = shareType;
        }

        @Override
        public void onSuccess(ShareInfoResponse response) {
            hideLoading();
            // Any type other than WxFriends goes to the timeline.
            if (shareType == ShareUtils.ShareType.WxFriends) {
                shareToWxFriends(response);
            } else {
                shareToWxTimeline(response);
            }
        }

        @Override
        public void onFailure(BaseException e, Throwable t) {
            hideLoading();
            networkManager.handleNetworkFailure(e, t);
        }
    }

    /**
     * Public so subclasses can override where shared content goes.
     */
    public void shareToWxTimeline(ShareInfoResponse response) {
        ShareUtils.shareToWxTimeline(mActivity, response);
    }

    public void shareToWxFriends(ShareInfoResponse response) {
        ShareUtils.shareToWxFriends(mActivity, response);
    }

    /**
     * Plays a local or remote video in the vertical player. An empty url shows a toast.
     */
    public void gotoVideo(Context context, String url, String title) {
        // Checked first, so an empty url never reaches the player screen.
        if (StringUtils.isEmpty(url)) {
            showText(Utils.getApp().getString(R.string.video_address_empty));
            return;
        }
        // A missing title is replaced with the app's default video title.
        if (StringUtils.isEmpty(title)) {
            title = Utils.getApp().getString(R.string.video_default_title);
        }
        // VerticalVideoActivity.Start receives the caller's context, not this screen.
        VerticalVideoActivity.Start(context, url, title);
    }

    /**
     * Opens the homework a push points at.
     */
    protected void gotoHwCover(BaseActivity activity, BasePushResponse pushResponse) {
        // Overridable so a screen can open the homework another way.
        HwJumpCoverActivity.Start(activity, pushResponse);
    }

    /******************************** live ***************************************/

    /**
     * Opens a live room: the player while it is live, else its recording when there is one.
     */
    public void gotoWatchLive(final int liveroomId) {
        // The overlay stays up until the room detail arrives.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getLiveroomDetail(liveroomId, null, new RequestListener<LiveroomDetailResponse>() {
            @Override
            public void onSuccess(LiveroomDetailResponse response) {
                // the request has ended: a deep link's router may close
                PeriodTaskHelper.invokeDone();
                hideLoading();
                // Status 1 opens the live player; any other status falls back to the recording,
                // and when there is none the call ends with the overlay removed and nothing
                // opened.
                if (response.liveroom.status == 1) {
                    LivePlayerActivity.Start(mActivity, response.liveroom);
                } else if (StringUtils.isNotEmpty(response.liveroom.recordVideoUrl)) {
                    VideoPlayActivity.Start(mActivity, response.liveroom.recordVideoUrl, response.liveroom.title);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // Called on failure too, so the router is released whatever the result.
                PeriodTaskHelper.invokeDone();
                hideLoading();
                // 102205: the room needs an invitation code.
                if (e != null && e.code == 102205) {
                    // Shows the invitation dialog, which gets the room id and the network manager
                    // to retry with a code.
                    DialogUtils.showInviteDialog(mActivity, liveroomId, networkManager);
                } else {
                    networkManager.handleNetworkFailure(e, t);
                }
            }
        });
    }

    /**
     * Opens an interactive class: its recording once it has ended, else the class room, which
     * can be entered from 10 minutes before the start.
     */
    public void gotoClassLive(final int classroomId) {
        // The overlay stays up through every request of the chain until a branch takes it down.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getClassroomDetail(classroomId, new RequestListener<ClassroomDetailResponse>() {
            @Override
            public void onSuccess(ClassroomDetailResponse response) {
                // Runs before the branches, since any of them ends this request.
                PeriodTaskHelper.invokeDone();
                final Classroom classroom = response.classroom;
                // Status 4 or 5 takes the recording branch; a recordStatus other than 3 only shows
                // a toast.
                if (classroom.status == 4 || classroom.status == 5) {
                    hideLoading();
                    if (classroom.recordStatus == 3) {
                        // playClassroomRecordVideo puts up its own overlay for the next request.
                        playClassroomRecordVideo(classroom.id);
                    } else {
                        showText(Utils.getApp().getString(R.string.classroom_record_not_ready));
                    }
                    return;
                }

                // The start-time check applies only to status 1: a class 15 minutes away gives
                // 900000 > 600000 and a toast, one 5 minutes away goes on to join; every other
                // status goes straight to joining.
                if (classroom.status == 1 &&
                        classroom.startTime - System.currentTimeMillis() > 10 * 60 * 1000) {
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.classroom_not_started));
                    return;
                }

                // The class is joined first, then login info is fetched in enterClassroom, which
                // removes the overlay.
                networkManager.joinClassroom(classroom.id, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // The overlay is still showing here and is hidden once the login info call
                        // returns.
                        enterClassroom(classroom);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, t);
                    }
                });
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                PeriodTaskHelper.invokeDone();
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    private void enterClassroom(final Classroom classroom) {
        // The login info supplies the identity and signature the class room needs to sign in.
        networkManager.getClassroomLoginInfo(classroom.id, new RequestListener<IMLoginInfoResponse>() {
            @Override
            public void onSuccess(final IMLoginInfoResponse response) {
                hideLoading();
                // The permission prompt comes after the overlay is gone, and the class room opens
                // only once all four permissions are granted.
                getLivePermission(new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        TICClassMainLandScopeActivity.Start(mActivity, classroom, response.identifier, response.userSig);
                    }

                    // A refusal simply leaves the user on this screen.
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

    public void playClassroomRecordVideo(long classroomId) {
        // Fetches the recording's play info, then opens the player with it.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getClassroomRecordVideoInfo(classroomId, new RequestListener<ClassroomVideoPlayInfoResponse>() {
            @Override
            public void onSuccess(ClassroomVideoPlayInfoResponse response) {
                hideLoading();
                // The title is the fixed recording title rather than the class title.
                VideoPlayActivity.Start(mActivity, response.video.playInfo.url, Utils.getApp().getString(R.string.classroom_record_title));
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /******************************** dialogs ***************************************/

    public void showConfirmDialog(String title, View.OnClickListener confirmClickListener) {
        // Delegates to DialogUtils with this screen as the host.
        DialogUtils.showConfirmDialog(this, title, confirmClickListener);
    }

    public void showBottomDialog(List<String> texts, List<View.OnClickListener> listeners) {
        // texts and listeners are handed over as given, for DialogUtils to pair up.
        DialogUtils.showBottomDialog(this, texts, listeners);
    }

    /******************************** push ***************************************/

    private void showLastPush() {
        // PushManager keeps the last push received; null means none is waiting.
        BasePushResponse response = PushManager.getLastPushResponse(this);
        if (response == null) {
            return;
        }
        // Subclasses decide through handlePushNotification whether and how the push is shown.
        Dialog dialog = handlePushNotification(response);
        if (dialog != null) {
            // The stored push is cleared only when a dialog was built, so each push is offered at
            // most once.
            PushManager.setLastPushResponse(this, null);
            if (!isDestroyedCompatible() && !isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Builds the dialog for a stored push; its button opens what the push points at. A screen
     * that returns null shows no push, and the push waits for the next screen.
     */
    protected Dialog handlePushNotification(final BasePushResponse response) {
        if (StringUtils.isEmpty(response.alert)) {
            return null;
        }
        // Builds the dialog without showing it, leaving showLastPush to decide whether to show it.
        return DialogUtils.showPushDialogNotShow(this, response.alert, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click hands the whole push to PushManager, which opens the target.
                PushManager.handlePushClick(mActivity, response);
            }
        });
    }

    /**
     * Whether a screen may open a navigation link now: not while a homework, video, live or
     * React page is open.
     */
    protected boolean enableNavigation() {
        // The utility library tracks every live activity of the app, including those in the
        // background.
        List<Activity> acts = ActivityUtils.getActivityList();
        int count = 0;
        for (Activity activity : acts) {
            // Any one of these screens anywhere in the stack blocks navigation, not only the one
            // in front.
            if (activity instanceof HwBaseActivity
                    || activity instanceof HwCoverActivity
                    || activity instanceof VerticalVideoActivity
                    || activity instanceof VAPPWebViewActivity
                    || activity instanceof LivePlayerActivity
                    || activity instanceof TICClassMainLandScopeActivity
                    || activity instanceof QBHwBaseActivity
                    || activity instanceof ReactPageActivity
            ) {
                count++;
            }
        }
        // True only when none of the listed screens is open.
        return count <= 0;
    }
}
