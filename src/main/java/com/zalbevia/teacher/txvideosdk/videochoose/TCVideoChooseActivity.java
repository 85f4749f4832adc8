package com.zalbevia.teacher.txvideosdk.videochoose;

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
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.zalbevia.student.R;
import com.zalbevia.student.txvideosdk.utils.TCUtils;
import com.zalbevia.student.txvideosdk.utils.TCVideoFileInfo;
import com.zalbevia.student.txvideosdk.videochoose.TCVideoEditerMgr;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.txvideosdk.videoeditor.TCVideoEditorActivity;
import com.zalbevia.teacher.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a local video for the teacher's video editor: either from the system picker (album mode)
 * or from a grid of the device's videos. The chosen video goes to TCVideoEditorActivity, which
 * writes the result to dstPath; this screen closes once the editor reports the video.
 */
public class TCVideoChooseActivity extends BaseActivity implements View.OnClickListener {

    private static final String INTENT_OUT_PATH = "INTENT_OUT_PATH";
    private static final String INTENT_CHOOSE_FROM_ALBUM = "INTENT_CHOOSE_FROM_ALBUM";
    private static final int INTENT_TYPE_VIDEO_ALBUM = 10006;

    private RecyclerView mRecyclerView;
    private VideoListAdapter mAdapter;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String dstPath;
    private boolean chooseFromAlbum;
    private boolean hasJumpToEditor;

    public static void Start(Context context, String dstPath, boolean chooseFromAlbum) {
        Intent intent = new Intent(context, TCVideoChooseActivity.class);
        intent.putExtra(INTENT_OUT_PATH, dstPath);
        intent.putExtra(INTENT_CHOOSE_FROM_ALBUM, chooseFromAlbum);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.VideoCutOrChooseSuccessEvent event) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_video_list);
        dstPath = getIntent().getStringExtra(INTENT_OUT_PATH);
        chooseFromAlbum = getIntent().getBooleanExtra(INTENT_CHOOSE_FROM_ALBUM, false);

        mHandlerThread = new HandlerThread("LoadList");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        if (chooseFromAlbum) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, INTENT_TYPE_VIDEO_ALBUM);
            } else {
                ToastUtils.showShort(getString(R.string.te_device_not_support));
            }
        } else {
            initView();
            loadVideoList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the editor in album mode: nothing is left to choose here.
        if (chooseFromAlbum && hasJumpToEditor) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new VideoListAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadVideoList() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mHandler.post(() -> {
                final ArrayList<TCVideoFileInfo> list = TCVideoEditerMgr.getInstance(this).getAllVideo();
                mMainHandler.post(() -> showVideoList(list));
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!chooseFromAlbum && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideoList();
        }
    }

    private void showVideoList(List<TCVideoFileInfo> fileList) {
        if (isFinishing()) {
            return;
        }
        if (fileList == null || fileList.isEmpty()) {
            findViewById(R.id.no_video_text).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            // newest first
            Collections.reverse(fileList);
            mAdapter.setData(fileList);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    private String getTmpVideoPath() {
        return dstPath + ".temp-copy-from-uri.mp4";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != INTENT_TYPE_VIDEO_ALBUM) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        final Uri uri = data.getData();
        try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) {
                finish();
                return;
            }
            // larger than 5 GiB
            if (pfd.getStatSize() > 5L * 1024 * 1024 * 1024) {
                ToastUtils.showShort(getString(R.string.video_limit));
                finish();
                return;
            }
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "onActivityResult -> message: " + e.getMessage(), e);
            finish();
            return;
        }

        showLoading(null);
        ThreadUtils.getCachedPool().execute(() -> {
            // The editor takes a file path, so the picked content is copied next to dstPath first.
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(getTmpVideoPath())) {
                byte[] b = new byte[8192];
                int len;
                while ((len = inputStream.read(b)) != -1) {
                    fos.write(b, 0, len);
                }
                fos.flush();
                runOnUiThread(() -> {
                    hideLoading();
                    TCVideoEditorActivity.Start(this, dstPath, getTmpVideoPath());
                    hasJumpToEditor = true;
                });
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "copy video failed", e);
                runOnUiThread(() -> {
                    hideLoading();
                    ToastUtils.showShort(getString(R.string.te_read_video_failed));
                    finish();
                });
            }
        });
    }

    /**
     * Grid of the device's videos; a tap opens the editor with that video.
     */
    class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
        private final List<TCVideoFileInfo> mData = new ArrayList<>();

        void setData(List<TCVideoFileInfo> data) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ugc_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TCVideoFileInfo info = mData.get(position);
            holder.durationTextView.setText(TCUtils.duration(info.duration));
            Glide.with(TCVideoChooseActivity.this).load(info.filePath).into(holder.thumbImageView);
            holder.itemView.setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (p >= 0 && p < mData.size()) {
                    TCVideoEditorActivity.Start(TCVideoChooseActivity.this, dstPath, mData.get(p).filePath);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbImageView;
            TextView durationTextView;

            ViewHolder(View itemView) {
                super(itemView);
                thumbImageView = itemView.findViewById(R.id.iv_video_thumb);
                durationTextView = itemView.findViewById(R.id.tv_video_duration);
            }
        }
    }
}
