/*
 * Lets the user pick one video, either through the system content picker or from a grid of the
 * device's videos, and hands it to the video editor. onCreate reads the output path, the submit
 * flag and the picker mode from the launching intent. In picker mode it starts an
 * ACTION_GET_CONTENT request. Otherwise it builds the grid and scans videos on a background
 * HandlerThread, passing the list back through a main-thread handler. A picked video is
 * size-checked, copied on a pooled thread to a temporary file beside dstPath, and passed with
 * dstPath to TCVideoEditorActivity.
 */
package com.zalbevia.student.txvideosdk.videochoose;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.txvideosdk.utils.TCVideoFileInfo;
import com.zalbevia.student.txvideosdk.videoeditor.TCVideoEditorActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;

public class TCVideoChooseActivity extends HwBaseActivity implements View.OnClickListener {

    private View mTvBack;

    private RecyclerView mRecyclerView;
    private TCVideoEditorListAdapter mAdapter;

    /**
     * Background looper used only for the video scan; it is created in onCreate in both modes and
     * quit in onDestroy.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private TCVideoEditerMgr mTCVideoEditerMgr;

    public String dstPath;

    public boolean needSubmit;

    /**
     * These two flags together let onResume close this screen once the editor has been launched
     * from picker mode.
     */
    private boolean chooseFromAlbum = false;
    private boolean hasJumpToEditor = false;
    private static final String INTENT_NEED_SUBMIT = "INTENT_NEED_SUBMIT";
    private static final String INTENT_OUT_PATH = "INTENT_OUT_PATH";
    private static final String INTENT_CHOOSE_FROM_ALBUM = "INTENT_CHOOSE_FROM_ALBUM";
    /**
     * Request code for the picker, matched again in onActivityResult.
     */
    private static final int INTENT_TYPE_VIDEO_ALBUM = 10006;

    public static void Start(Context context, Homework homework, StudentHomework studentHomework) {
        // The default entry opens the system album picker, submits after editing, and writes
        // its output to the current question's answer video path.
        Start(context, homework, studentHomework, HomeworkManager.GetInstance(context).getCurrentAnswerVideoRecordPath(), true, true);
    }

    /**
     * The extras are read back in onCreate; when absent there, needSubmit defaults to true and
     * chooseFromAlbum to false.
     */
    public static void Start(Context context, Homework homework, StudentHomework studentHomework, String dstPath, boolean needSubmit, boolean chooseFromAlbum) {
        Intent intent = GetHomeworkIntent(context, TCVideoChooseActivity.class, studentHomework, homework);
        intent.putExtra(INTENT_OUT_PATH, dstPath);
        intent.putExtra(INTENT_NEED_SUBMIT, needSubmit);
        intent.putExtra(INTENT_CHOOSE_FROM_ALBUM, chooseFromAlbum);
        context.startActivity(intent);
    }


    /**
     * Any VideoSelectFinishEvent delivered here closes this screen; the event's contents are not
     * used.
     */
    @Subscribe
    public void onVideoFinish(EventConsts.VideoSelectFinishEvent earseFinish) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, all setup is skipped and the fields stay null, which
        // onDestroy's null check on mHandlerThread allows for.
        if (checkGotoTabFlag()) return;
        setContentView(R.layout.activity_ugc_video_list);
        dstPath = getIntent().getStringExtra(INTENT_OUT_PATH);
        chooseFromAlbum = getIntent().getBooleanExtra(INTENT_CHOOSE_FROM_ALBUM, false);
        needSubmit = getIntent().getBooleanExtra(INTENT_NEED_SUBMIT, true);

        mTCVideoEditerMgr = TCVideoEditerMgr.getInstance(this);

        mHandlerThread = new HandlerThread("LoadList");
        mHandlerThread.start();
        // Binding the handler to the thread's looper makes posted work run off the main thread.
        mHandler = new Handler(mHandlerThread.getLooper());

        if (chooseFromAlbum) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Without a matching app, startActivityForResult would throw; instead a toast is shown
            // and the screen stays open without the grid being set up.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, INTENT_TYPE_VIDEO_ALBUM);
            } else
                ToastUtils.showShort("设备不支持");
        } else {
            init();
            loadVideoList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the picker returns. hasJumpToEditor is set only after a
        // successful copy, so the screen closes only when coming back from the editor.
        if (chooseFromAlbum && hasJumpToEditor) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper ends the LoadList thread, and runnables that have not started are
        // dropped.
        if (mHandlerThread != null && mHandlerThread.getLooper() != null) {
            mHandlerThread.getLooper().quit();
            mHandlerThread.quit();
        }
        super.onDestroy();
    }

    private void loadVideoList() {
        // Without the permission, a request is made with code 1, and the scan is retried from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<TCVideoFileInfo> list = mTCVideoEditerMgr.getAllVideo();

                    // The list travels in obj. mMainHandler treats every message the same way, so
                    // no what code is set.
                    Message message = new Message();
                    message.obj = list;
                    mMainHandler.sendMessage(message);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked and requestCode is ignored; on denial nothing more
        // happens and the grid stays empty.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideoList();
        }
    }

    /**
     * Created as a field initializer on the main looper, so list updates always reach the views on
     * the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            ArrayList<TCVideoFileInfo> fileList = (ArrayList<TCVideoFileInfo>) message.obj;

            // A null or empty scan shows the no-video text in place of the grid.
            if (fileList == null || fileList.size() == 0) {
                findViewById(R.id.no_video_text).setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                // The scan order is flipped before display; for example, a scan of [a, b, c] is
                // shown as [c, b, a].
                Collections.reverse(fileList);
                mAdapter.addAll(fileList);
            }
        }
    };

    private void init() {
        mTvBack = findViewById(R.id.btn_back);
        mTvBack.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        // Four-column grid; setMultiplePick(false) limits the adapter to a single selection.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new TCVideoEditorListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setMultiplePick(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
        }
    }

    private String getTmpVideoPath() {
        // The temporary copy is named from dstPath, so dstPath must be non-null here. The
        // short Start overload supplies the current answer video path.
        return dstPath + ".temp-copy-from-uri.mp4";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancellation closes the screen, whatever the request code, since picker mode has
        // nothing else to show.
        if(resultCode == Activity.RESULT_CANCELED){
            finish();
            return;
        }
        if (requestCode == INTENT_TYPE_VIDEO_ALBUM && resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getData();
            if (uri == null) {
                finish();
                return;
            }

            //检查视频大小
            try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r")) {
                if (pfd == null) {
                    finish();
                    return;
                }
                // 5L * 1024 * 1024 * 1024 = 5,368,709,120 bytes; the long literal keeps the
                // product from overflowing int. A size of -1, which means unknown, passes this
                // check.
                if (pfd.getStatSize() > 5l * 1024 * 1024 * 1024) {//大于5G
                    ToastUtils.showShort(getString(R.string.video_limit));
                    finish();
                    return;
                }
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "onActivityResult -> message: " + e.getMessage(), e);
                finish();
                return;
            }

            // The copy runs on a pooled thread, with the loading dialog shown and hidden through
            // runOnUiThread. Any failure shows a toast and closes the screen.
            ThreadUtils.getCachedPool().execute(() -> {
                runOnUiThread(() -> showLoading("读取视频中"));
                try (InputStream inputStream = getContentResolver().openInputStream(uri); FileOutputStream fos = new FileOutputStream(getTmpVideoPath())) {
                    // The stream is copied in 1024-byte chunks until read returns -1.
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = inputStream.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fos.flush();
                    // The temporary copy is the editor's source and dstPath is its output. The
                    // current homework and student homework are passed along with needSubmit.
                    TCVideoEditorActivity.Start(this, homeworkManager.getHomework(), homeworkManager.getStudentHomework(), getTmpVideoPath(), dstPath, needSubmit);
                    hasJumpToEditor = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("读取视频地址失败");
                    finish();
                } finally {
                    runOnUiThread(this::hideLoading);
                }
            });

        }
    }

}
