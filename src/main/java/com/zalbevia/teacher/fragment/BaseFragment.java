/*
 * Base fragment that ties each screen to its hosting BaseActivity and to shared managers captured
 * in onAttach. It is subscribed to the event bus from onActivityCreated until onDestroy. It runs
 * refreshView once on the next onResume when shouldRefreshView is set. It shows hint views and a
 * blocking loading overlay inside its own RelativeLayout root, and passes dialog-style loading and
 * text messages to the activity.
 */
package com.zalbevia.teacher.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.manager.TeacherManager;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends Fragment {

    public static final Integer STYLE_NORMAL = 0;
    public static final Integer STYLE_TRANSPARENT = 1;

    /**
     * Set in onAttach; null before attach, so the activity-delegating methods need an attached
     * fragment.
     */
    protected BaseActivity activity;
    protected TeacherManager teacherManager;

    /**
     * When true, the next onResume calls refreshView once and then clears it.
     */
    protected boolean shouldRefreshView;
    protected NetworkManager networkManager;
    /**
     * Most recent overlay from showFragLoading; hideFragLoading only sets it to GONE and keeps the
     * reference.
     */
    protected View loadingView = null;
    protected AnimationDrawable loadingAnimationDrawable = null;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
        this.networkManager = NetworkManager.getInstance();
        this.teacherManager = TeacherManager.GetInstance();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; a recreated view runs this again, so an existing
        // registration is kept.
        if (!EventManager.GetInstance().getEventBus().isRegistered(this)) {
            EventManager.GetInstance().getEventBus().register(this);
        }
    }

    public void onResume() {
        super.onResume();
        if (shouldRefreshView) {
            refreshView();
            // Cleared after refreshing so one request causes only one refresh.
            shouldRefreshView = false;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        EventManager.GetInstance().getEventBus().unregister(this);
    }

    /**
     * Does nothing by default; subclasses override it to redraw on resume.
     */
    public void refreshView() {
        return;
    }

    public void showFragHintView(View view, int img, View.OnClickListener click) {
        // Empty text leaves the hint's current text unchanged, because of the isNotEmpty check
        // below.
        showFragHintView(view, img, "", click);
    }

    public void showFragHintView(View view, int img, String text, View.OnClickListener click) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(click);
        view.bringToFront();
        // The view must contain hintview_image; hintview_text is optional.
        ImageView imageView = view.findViewById(R.id.hintview_image);
        imageView.setImageResource(img);
        TextView textView = view.findViewById(R.id.hintview_text);
        if (textView != null && StringUtils.isNotEmpty(text)) {
            textView.setText(text);
        }
        return;
    }

    public void hideFragHintView(View view) {
        view.setVisibility(View.GONE);
        return;
    }

    public void showLoading(String text) {
        activity.showLoading(text);
    }

    public void showLoading(String text, int loadingStyle) {
        activity.showLoading(text, loadingStyle);
    }

    public void hideLoading() {
        activity.hideLoading();
    }

    public void showText(String text) {
        activity.showText(text);
    }

    public void showFragLoading(String text) {
        showFragLoading(text, STYLE_NORMAL);
    }

    public void showFragLoading(String text, int loadingStyle) {
        // Stops any earlier overlay's animation and hides it, even if the root check below then
        // returns early.
        hideFragLoading();
        View contentView = this.getView();
        // The overlay is only supported on a RelativeLayout root; otherwise nothing is shown.
        if (contentView == null || !(contentView instanceof RelativeLayout)) {
            return;
        }

        loadingView = LayoutInflater.from(activity).inflate(R.layout.te_dialog_loading, null);
        View loadingContainer = loadingView.findViewById(R.id.dialog_loading_container);
        TextView loadingTitle = loadingView.findViewById(R.id.dialog_loading_title);
        // Style 1 gives a transparent backdrop with a dark rounded box; any other value keeps the
        // layout's own look.
        if (loadingStyle == STYLE_TRANSPARENT) {
            loadingView.setBackgroundColor(getResources().getColor(R.color.te_full_trans));
            loadingContainer.setBackground(getResources().getDrawable(R.drawable.te_shape_fiveradius_black));
        }

        if (StringUtils.isNotEmpty(text)) {
            loadingTitle.setText(text);
            loadingTitle.setVisibility(View.VISIBLE);
        } else {
            loadingTitle.setVisibility(View.GONE);
        }
        View header = contentView.findViewById(R.id.header);
        RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // If the root has a header view, the overlay starts below it, so the header stays
        // touchable; otherwise it fills the whole root.
        if (header != null) {
            contentViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.header);
        }
        loadingView.setLayoutParams(contentViewLayoutParams);
        // Consume touches so the content under the loading overlay stays inert
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView img = loadingView.findViewById(R.id.dialog_loading_img);
        // The loading image's drawable must be an AnimationDrawable, or this cast fails.
        loadingAnimationDrawable = (AnimationDrawable) img.getDrawable();
        loadingAnimationDrawable.start();
        RelativeLayout layout = (RelativeLayout) contentView;
        layout.addView(loadingView);
        // Added last and brought to front, so it draws and takes touches above the content.
        layout.bringChildToFront(loadingView);
    }

    public void hideFragLoading() {
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
            // Nulled so a repeated hide does not stop the animation twice.
            loadingAnimationDrawable = null;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives every subclass a subscriber method, which EventBus requires for register to succeed;
     * subclasses override it to handle String events.
     */
    @Subscribe
    public void onEvent(String evt) {
        return;
    }

    protected NetworkManager getNetworkManager() {
        // Returns null before attach. Otherwise it prefers the activity's NetworkManager and falls
        // back to the singleton, which the networkManager field always holds.
        if (this.activity == null) {
            return null;
        }

        NetworkManager networkManager = this.activity.getNetworkManager();
        if (networkManager != null) {
            return networkManager;
        }
        return NetworkManager.getInstance();
    }
}
