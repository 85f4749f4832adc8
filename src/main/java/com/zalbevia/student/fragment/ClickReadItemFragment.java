/*
 * Shows one click-read page: a background image fitted to the view pager at the image file's own
 * aspect ratio, with a clickable rectangle over it for each question that has click-read bounds.
 * Setup waits on two global-layout listeners. Once the root has a non-zero size, the ratio is
 * chosen and the image is loaded. Once the image has a size and both homework objects exist, the
 * rectangles are drawn. Rectangles are stored by question id so the current one can later be
 * reselected and its background refreshed.
 */
package com.zalbevia.student.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.AnimManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.ClickReadInfo;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.ImageUtils;
import com.zalbevia.student.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioAbsoluteLayout;

import org.apache.commons.lang.StringUtils;

public class ClickReadItemFragment extends BaseFragment {

    View root;

    ImageView bgImageView;
    RatioAbsoluteLayout ratioAbsoluteLayout;

    BaseActivity activity;
    HomeworkManager homeworkManager;
    ImageManager imageManager;
    MediaManager mediaManager;

    AnimManager animManager;

    Topic topic;

    /**
     * Question id to overlay view, filled by showQuestionClickArea and read by
     * updateCurrentZoomView; a repeated id replaces the earlier entry, so only the last view for
     * that id stays reachable.
     */
    Map<Integer, ImageView> questionImgViewMap;


    ClickReadActivityInterface viewPagerInterface;
    /**
     * The host activity must implement this, because onAttach casts the context to it and the cast
     * throws ClassCastException otherwise.
     */
    public interface ClickReadActivityInterface{
        ViewPager getViewPager();
        boolean getIsAutoPlay();
        boolean getIsClickReadRecording();
    }

    /**
     * Must be called before onCreateView; with a null topic no layout listener is registered and
     * the page shows only the inflated layout.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        viewPagerInterface = (ClickReadActivityInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.frag_item_clickread, null);

        initData();

        if(topic != null){
            ratioAbsoluteLayout = (RatioAbsoluteLayout) root.findViewById(R.id.item_clickread_ratiolayout);
            bgImageView = (ImageView) root.findViewById(R.id.item_clickread_zoomimage);

            // The root and the view pager report zero size before the first layout pass, so
            // initView runs from this listener instead of here.
            root.getViewTreeObserver().addOnGlobalLayoutListener(rootSizeListener);
        }
        return root;
    }

    private void initData(){
        homeworkManager = HomeworkManager.GetInstance();
        imageManager = ImageManager.GetInstance();
        mediaManager = MediaManager.GetInstance(activity);
        animManager = AnimManager.GetInstance();

        questionImgViewMap = new HashMap<Integer, ImageView>();
    }

    /**
     * The ratio layout keeps the image file's proportions and fixes whichever side lets the whole
     * image fit. Example: a 1200x800 image (ratio 1.5) in a 1080x1920 pager (ratio 0.5625) gives
     * 1.5 > 0.5625, so the width is fixed and the height follows. A taller image fixes the height
     * instead.
     */
    private void initView() {
        bgImageView.getViewTreeObserver().addOnGlobalLayoutListener(bgSizeListener);

        String imgPath = homeworkManager.getDownloadSavePath(topic.imgUrl);
        Point point = ImageUtils.GetImageFileSize(imgPath);
        double imageRatio = (double)point.x / (double)point.y;

        double vpWidth = (double)viewPagerInterface.getViewPager().getWidth();
        double vpHeight = (double)viewPagerInterface.getViewPager().getHeight();
        double vpRatio = (double)vpWidth / (double)vpHeight;

        if (imageRatio > vpRatio) {
            ratioAbsoluteLayout.setRatio(RatioDatumMode.DATUM_WIDTH, point.x, point.y);
        } else {
            ratioAbsoluteLayout.setRatio(RatioDatumMode.DATUM_HEIGHT, point.x, point.y);
        }

        //显示缩放图片
        imageManager.displayLocalImage(activity, imgPath, bgImageView, new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                ToastUtils.showLong(Utils.getApp().getString(R.string.st_string_id889));

                // ClearFile runs on its own thread, so finish() below does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GlobalSettingManager.ClearFile(activity, false);
                    }
                }).start();

                // Any exception from finish() is swallowed, so the failure callback always
                // returns.
                try {
                    activity.finish();
                } catch (Exception e1) {
                }

                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
    }

    ViewTreeObserver.OnGlobalLayoutListener bgSizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener stays registered until the image has a size and both homework objects
            // are present, so it can fire on several layouts. It is removed right after
            // updateView, so the rectangles are drawn once.
            if (bgImageView.getWidth() != 0 && bgImageView.getHeight() != 0 && homeworkManager.getHomework() != null){
                if (homeworkManager.getStudentHomework() != null) {
                    updateView();
                    bgImageView.getViewTreeObserver().removeOnGlobalLayoutListener(bgSizeListener);
                }
            }
        }
    };

    ViewTreeObserver.OnGlobalLayoutListener rootSizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (root.getWidth() != 0 && root.getHeight() != 0){
                initView();
                bgImageView.getViewTreeObserver().removeOnGlobalLayoutListener(rootSizeListener);
            }
        }
    };

    /**
     * Builds the list of recorded question ids and then adds one overlay per question; questions
     * without click-read info are skipped inside showQuestionClickArea.
     */
    private void updateView(){
        //获取已经录音的题目ID
        List<String> recordedIds = new ArrayList<String>();
        File userRecLogFolder = new File(GlobalSettingManager.GetAnswerUploadPath());
        // listFiles returns null when the folder is missing or is not a directory; then no ids are
        // collected and each question counts as unrecorded.
        File[] files = userRecLogFolder.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if(files[i].getName().endsWith(".aac") && files[i].getName().contains(homeworkManager.getFileHwId() + "_")){
                    // The id is the text between the last underscore and ".aac": with hw id "123",
                    // the file "a_123_45.aac" contains "123_" and yields "45".
                    recordedIds.add(files[i].getName().substring(files[i].getName().lastIndexOf("_") + 1, files[i].getName().lastIndexOf(".aac")));
                }
            }
        }

        //画题目透明框
        if (topic.questions != null && topic.questions.size() > 0) {
            for (final Question question : topic.questions) {
                showQuestionClickArea(question, recordedIds);
            }
        }
    }

    private void showQuestionClickArea(final Question question, List<String> recordedIds) {

        final ClickReadInfo clickReadInfo = question.clickReadInfo;
        if (clickReadInfo == null) {
            return;
        }
        int bgImgWidth = bgImageView.getWidth();
        int bgImgHeight = bgImageView.getHeight();

        ImageView imageView = new ImageView(activity);
        // Bounds are fractions of the displayed image. Example: left 0.1, right 0.4, top 0.2,
        // bottom 0.3 on a 1000x600 image give a 300x60 box at x=100, y=120. The int casts
        // truncate.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams((int)((clickReadInfo.getRight() - clickReadInfo.getLeft()) * bgImgWidth), (int)((clickReadInfo.getBottom() - clickReadInfo.getTop()) * bgImgHeight), (int)(bgImgWidth * clickReadInfo.getLeft()), (int)(bgImgHeight * clickReadInfo.getTop()));
        imageView.setLayoutParams(layoutParams);
        imageView.setVisibility(View.VISIBLE);

        // In mode 1 every box is plain. In other modes, status 1 marks only recorded questions as
        // finished, and any other status marks all questions as finished.
        if (homeworkManager.getHomework().mode != 1) {
            if (1 == homeworkManager.getStudentHomework().status) {
                if (recordedIds.contains(String.valueOf(question.id))) {
                    imageView.setBackgroundResource(R.drawable.bg_clickread_zoom_finish);
                } else {
                    imageView.setBackgroundResource(R.drawable.bg_clickread_zoom);
                }
            } else {
                imageView.setBackgroundResource(R.drawable.bg_clickread_zoom_finish);
            }
        } else {
            imageView.setBackgroundResource(R.drawable.bg_clickread_zoom);
        }

        // This is a reference comparison, so it matches only when the current question is the same
        // object held in the topic.
        if (question == homeworkManager.getCurrentQuestion()){
            imageView.setSelected(true);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while auto play or click-read recording is active.
                if (!viewPagerInterface.getIsAutoPlay()
                        && !viewPagerInterface.getIsClickReadRecording()){
                    EventManager.GetInstance().post(new EventConsts.QuestionClicked().setData(question));
                }
            }
        });
        ratioAbsoluteLayout.addView(imageView);

        questionImgViewMap.put(question.id, imageView);
    }

    /**
     * All boxes are deselected first. Then only the current question's box is refreshed: under
     * status 1 it checks the local recording path, otherwise the downloaded answer path. An empty
     * downloaded path leaves file null, so the box is plain.
     */
    public void updateCurrentZoomView(boolean isSelect) {
        if(questionImgViewMap != null){
            initZoomImageView();
            Question currentIndex = homeworkManager.getCurrentQuestion();
            if (currentIndex == null) {
                return;
            }

            // The current question may belong to another page, in which case no view is found here
            // and the method returns with every box deselected.
            ImageView imageView = questionImgViewMap.get(homeworkManager.getCurrentQuestion().id);
            if (imageView == null) {
                return;
            }

            File file = null;
            if(1 == homeworkManager.getStudentHomework().status){
                file = new File(homeworkManager.getAnswerAudioRecordPath(topic, currentIndex));
            }else{
                if(StringUtils.isNotEmpty(homeworkManager.getDownloadedAnswerPath(currentIndex))){
                    file = new File(homeworkManager.getDownloadedAnswerPath(currentIndex));
                }
            }

            if (file != null && file.exists()) {
                imageView.setBackgroundResource(R.drawable.bg_clickread_zoom_finish);
            } else {
                imageView.setBackgroundResource(R.drawable.bg_clickread_zoom);
            }

            //当前
            imageView.setSelected(isSelect);
        }
    }

    private void initZoomImageView(){
        for (Map.Entry<Integer, ImageView> entry : questionImgViewMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().setSelected(false);
            }
        }
    }

}
