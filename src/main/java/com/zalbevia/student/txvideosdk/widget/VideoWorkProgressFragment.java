package com.zalbevia.student.txvideosdk.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;

/**
 * Progress dialog of the video editor while a cut or generate runs: a bar with the percentage and
 * a stop button. setProgress may be called before the view exists; the value is shown once it
 * does.
 */
public class VideoWorkProgressFragment extends DialogFragment {

    private ProgressBar mProgressBar;
    private TextView mProgressTextView;
    private View mStopView;
    private View.OnClickListener mOnClickStopListener;
    private int mProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_work_progress, container, false);
        mProgressBar = root.findViewById(R.id.video_work_progress_bar);
        mProgressTextView = root.findViewById(R.id.video_work_progress_text);
        mStopView = root.findViewById(R.id.video_work_progress_stop);
        mProgressBar.setMax(100);
        mStopView.setOnClickListener(v -> {
            if (mOnClickStopListener != null) {
                mOnClickStopListener.onClick(v);
            }
        });
        showProgress();
        return root;
    }

    public void setOnClickStopListener(View.OnClickListener listener) {
        mOnClickStopListener = listener;
    }

    /**
     * progress is a percentage, 0 to 100.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        showProgress();
    }

    private void showProgress() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(mProgress);
            mProgressTextView.setText(mProgress + "%");
        }
    }
}
