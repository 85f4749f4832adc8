/*
 * Extends the GSY standard video player with its own layout, start-button state, a fullscreen
 * toggle and a manual screen-rotate button. The custom buttons and rotation handling are set up
 * only in the (Context, AttributeSet) constructor, the one Android uses when inflating from XML,
 * while the other two constructors only call the base class. Callers pass a source to setMediaPath
 * and then start playback with startPlayAudio.
 */
package com.zalbevia.student.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zalbevia.student.R;

public class IJKVideoView extends StandardGSYVideoPlayer {

    public IJKVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public IJKVideoView(Context context) {
        super(context);
    }

    public IJKVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Icons shown on the fullscreen button for entering and leaving fullscreen.
        setEnlargeImageRes(R.drawable.btn_fullscreen);
        setShrinkImageRes(R.drawable.btn_smallscreen);


        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches to the opposite of the current fullscreen state.
                setVideoFullScreen(!isIfCurrentIsFullscreen());
            }
        });

        this.setShowFullAnimation(false);

        // The context must be an Activity for this cast; automatic orientation handling is turned
        // off, so the screen turns only through the rotate button.
        OrientationUtils orientationUtils=new OrientationUtils((Activity) context, this);
        orientationUtils.setEnable(false);
        ImageView screenRotateBtn=(ImageView)findViewById(R.id.screen_rotate);
        screenRotateBtn.setImageResource(R.drawable.bg_btn_rotate_right);
        screenRotateBtn.setOnClickListener(v-> {
            // The icon is picked from the screen type read before resolveByClick changes it.
            updateScreenRotateImg(orientationUtils, screenRotateBtn);
            orientationUtils.resolveByClick();
        });
    }

    @Override
    protected void updateStartImage() {
        Log.e("tagggg", "updateStartImage: " );
        ImageView imageView = (ImageView) mStartButton;
        // The start button is selected only while playing, which lets its drawable show a playing
        // look.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            imageView.setSelected(true);
        } else {
            imageView.setSelected(false);
        }
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {

    }

    public void setMediaPath(String mediaPath,String mediaTitle){
        setUp(mediaPath, true,mediaTitle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_ijkvideoview;
    }

    public void startPlayAudio(){
        startPlayAudio(0);
    }

    /**
     * Position to seek to when playback starts; the no-argument form passes 0.
     */
    public void startPlayAudio(long seekOnStart){
        setSeekOnStart(seekOnStart);
        startPlayLogic();
    }

    public void setVideoFullScreen(boolean fullscreen){

        if(fullscreen){
            // Fullscreen is entered only once the video's width and height are known; before that
            // a request does nothing.
            if(getCurrentVideoHeight()>0&&getCurrentVideoWidth()>0){
                setAutoFullWithSize(true);
                startWindowFullscreen(getContext(), false, false);
            }
        }else{
            setAutoFullWithSize(false);
            backToNormal();
        }
    }

    private void updateScreenRotateImg(OrientationUtils orientationUtils, ImageView screenRotateBtn){

        if(orientationUtils.getScreenType()==1||orientationUtils.getScreenType()==9) {
            screenRotateBtn.setImageResource(R.drawable.te_bg_btn_rotate_right);
        }else{
            screenRotateBtn.setImageResource(R.drawable.te_bg_btn_rotate_left);
        }

    }

}
