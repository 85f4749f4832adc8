/*
 * Shows one click-read topic page: the topic's downloaded image fills a layout that keeps the
 * image's aspect ratio, and each question gets a tappable overlay placed from fractional
 * coordinates. Setup runs in two stages driven by layout passes. Once the root has a size, the
 * ratio is set and the image is loaded; once the background image view has a size, the question
 * overlays are added. The hosting NewClickReadActivity supplies the pager size, auto-play flag and
 * option type, and calls updateCurrentZoomView to refresh which overlays appear selected.
 */
package com.zalbevia.teacher.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.hw.NewClickReadActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.ClickReadInfo;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.utils.ImageUtils;
import com.zalbevia.teacher.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioAbsoluteLayout;

public class ClickReadItemFragment extends BaseFragment {

    ImageView bgImageView;
    NewClickReadActivity activity;
    View root;
    RatioAbsoluteLayout ratioAbsoluteLayout;
    ImageManager imageManager;
    Topic topic;
    HomeworkManager homeworkManager;
    MediaManager mediaManager;

    //所有点读题ImageView, 便于定位点读题ImageView位置
    Map<Integer, ImageView> questionImgViewMap;
    AnimManager animManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to a NewClickReadActivity; any other host
        // throws a ClassCastException here.
        this.activity = (NewClickReadActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.te_frag_item_clickread, null, false);
        // Loads the managers, the overlay map and the topic before the layout listener is
        // registered, because that listener's later callback reads topic.
        initData();
        ratioAbsoluteLayout = (RatioAbsoluteLayout) root.findViewById(R.id.item_clickread_ratiolayout);
        bgImageView = root.findViewById(R.id.item_clickread_zoomimage);
        // Image work waits for a layout pass because the ratio choice in initView needs real
        // sizes.
        root.getViewTreeObserver().addOnGlobalLayoutListener(rootSizeListener);
        return root;
    }

    private void initData() {
        homeworkManager = HomeworkManager.GetInstance();
        imageManager = ImageManager.GetInstance(activity);
        mediaManager = MediaManager.GetInstance(activity);
        animManager = AnimManager.GetInstance();
        questionImgViewMap = new HashMap<>();
        Bundle bundle = getArguments();
        // The value stored under "POSITION" is passed to getTopic as the topic id; if no arguments
        // Bundle was set, bundle is null and this line throws.
        int topicId = bundle.getInt("POSITION");
        topic = homeworkManager.getTopic(topicId);
    }


    ViewTreeObserver.OnGlobalLayoutListener rootSizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Layout callbacks can fire before the view is measured; a zero width or height means
            // sizes are not known yet, so it waits for a later pass.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                return;
            }
            initView();
            bgImageView.getViewTreeObserver().removeOnGlobalLayoutListener(rootSizeListener);
        }
    };

    /**
     * Picks how the ratio layout sizes itself, then loads the local image into bgImageView, plain
     * or blurred.
     */
    private void initView() {
        // Registered before the load so the overlays are placed only after bgImageView has been
        // laid out at its ratio-adjusted size.
        bgImageView.getViewTreeObserver().addOnGlobalLayoutListener(bgSizeListener);
        String imageLocalPath = homeworkManager.getDownloadSavePath(topic.imgUrl);
        Point imgPoint = ImageUtils.GetImageFileSize(imageLocalPath);
        double ivWidth = activity.viewPager.getWidth();
        double ivheight = activity.viewPager.getHeight();
        // Compares aspect ratios: a 1200x600 image (2.0) in a 1080x1620 pager (0.67) takes the
        // width branch; a 600x1200 image (0.5) takes the height branch.
        if (((double) imgPoint.x / (double) imgPoint.y) > (ivWidth / ivheight)) {
            ratioAbsoluteLayout.setRatio(RatioDatumMode.DATUM_WIDTH, imgPoint.x, imgPoint.y);
        } else {
            ratioAbsoluteLayout.setRatio(RatioDatumMode.DATUM_HEIGHT, imgPoint.x, imgPoint.y);
        }
        if (homeworkManager.getHomework().isCopyrightOfImage()){
            // On failure the user sees a toast, cached files are cleared on a background thread
            // and the activity is closed; returning false leaves Glide's own failure handling in
            // place.
            imageManager.displayLocalImage(activity, imageLocalPath, bgImageView,new RequestListener(){
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1127)); // 加载失败，返回上一层页面
                    new Thread(()->{
                        try{
                            GlobalSettingManager.ClearFile(activity);
                        }catch (Exception e1){}
                    }).start();
                    try{
                        activity.finish();
                    }catch (Exception e1){}
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the loaded image into the view as usual.
                    return false;
                }
            });
        }else{
            // Failure handling matches the branch above; only the blur differs.
            imageManager.displayLocalImage(activity, imageLocalPath, bgImageView, new BlurTransformation(15, 3),new RequestListener(){
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1127)); // 加载失败，返回上一层页面
                    new Thread(()->{
                        try{
                            GlobalSettingManager.ClearFile(activity);
                        }catch (Exception e1){}
                    }).start();
                    try{
                        activity.finish();
                    }catch (Exception e1){}
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        }

    }


    ViewTreeObserver.OnGlobalLayoutListener bgSizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Overlay sizes are products of this view's width and height, so a zero size would
            // give zero-sized overlays.
            if (bgImageView.getWidth() == 0 || bgImageView.getHeight() == 0) {
                return;
            }
            updateView();
            // Removed after the first run so overlays are added once; left registered, each later
            // layout pass would add another set.
            bgImageView.getViewTreeObserver().removeOnGlobalLayoutListener(bgSizeListener);
        }
    };

    private void updateView() {
        // With no questions no overlays are made, and initZoomImageView simply walks an empty map.
        if (topic.questions != null && topic.questions.size() > 0) {
            for (Question question : topic.questions) {
                showQuestionClickArea(question);
            }
        }
        initZoomImageView();
    }

    /**
     * Builds one overlay per question, sized and placed inside the ratio layout from the
     * question's fractional rectangle.
     */
    private void showQuestionClickArea(final Question question) {
        ClickReadInfo info = question.clickReadInfo;
        int bgImageViewWidth = bgImageView.getWidth();
        int bgImageViewHeight = bgImageView.getHeight();
        final ImageView questionZoomImgView = new ImageView(activity);
        // Fractions scale by the view size and truncate: left 0.1, right 0.4, top 0.2, bottom 0.3
        // on a 1000x800 view give a 300x80 box at (100, 160).
        AbsoluteLayout.LayoutParams flp = new AbsoluteLayout.LayoutParams((int) ((info.getRight() - info.getLeft()) * bgImageViewWidth),
                (int) ((info.getBottom() - info.getTop()) * bgImageViewHeight),
                (int) (info.getLeft() * bgImageViewWidth),
                (int) (info.getTop() * bgImageViewHeight));
        questionZoomImgView.setLayoutParams(flp);
        questionZoomImgView.setVisibility(View.VISIBLE);
        // A student homework status of 1 selects the te_bg_clickread_zoom background; every other
        // status uses the finish variant.
        if (1 == homeworkManager.getStudentHomework().status){
            questionZoomImgView.setBackgroundResource(R.drawable.te_bg_clickread_zoom);
        }else {
            questionZoomImgView.setBackgroundResource(R.drawable.te_bg_clickread_zoom_finish);
        }
        questionZoomImgView.setOnClickListener(v -> {
            // 自动播放时，禁止点击
            if (activity.isAutoPlay)
                return;
            // The tapped question travels as the event's data to whatever subscribes to
            // QuestionClicked.
            EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(question));
        });
        ratioAbsoluteLayout.addView(questionZoomImgView);
        // Keyed by question id; a duplicate id replaces the map entry, so the earlier overlay
        // stays on screen but is no longer updated.
        questionImgViewMap.put(question.id, questionZoomImgView);
    }

    /**
     * Resets every overlay's selection, then marks the current question's overlay. The null check
     * skips calls made before onCreateView has built the map.
     */
    public void updateCurrentZoomView() {
        if (questionImgViewMap != null) {
            initZoomImageView();
            Question question = homeworkManager.getCurrentQuestion();
            if (question != null) {
                ImageView questionImgView = questionImgViewMap.get(question.id);
                // With option type 1, selection already reflects each question's isUnSelected
                // flag, so the current question is not highlighted on top of it.
                if (questionImgView != null && activity.hwOptionType != 1) {
                    questionImgView.setSelected(true);
                }
            }
        }
    }

    /**
     * With option type 1, each overlay is selected unless its question is flagged isUnSelected;
     * with any other type, all overlays are cleared.
     */
    private void initZoomImageView() {
        for (Map.Entry<Integer, ImageView> entry : questionImgViewMap.entrySet()) {
            if (entry.getValue() != null) {
                if (activity.hwOptionType == 1){
                    entry.getValue().setSelected(!homeworkManager.getQuestionById(entry.getKey()).isUnSelected);
                }else {
                    entry.getValue().setSelected(false);
                }
            }
        }
    }
}
