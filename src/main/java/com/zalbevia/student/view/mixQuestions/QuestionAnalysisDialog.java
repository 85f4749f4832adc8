/*
 * Builds its own Dialog in onCreateDialog from the context saved in onAttach, which the fragment
 * lifecycle runs first. The analysis text comes from the arguments, and the only interaction is
 * dismissal.
 */
package com.zalbevia.student.view.mixQuestions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;

/**
 * Bottom sheet showing a question's answer analysis, passed in the arguments under
 * INTENT_ANALYSIS. Tapping the close button or outside dismisses it.
 */
public class QuestionAnalysisDialog extends DialogFragment {

    public static final String INTENT_ANALYSIS = "INTENT_ANALYSIS";

    /**
     * Set in onAttach and read by onCreateDialog.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_question_analysis);
        dialog.setCanceledOnTouchOutside(true);
        // The window is pinned to the bottom and stretched to full width, with its height
        // following the content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // Missing arguments or a missing key leave the text empty instead of failing.
        String analysis = getArguments() == null ? null : getArguments().getString(INTENT_ANALYSIS);
        TextView analysisTextView = (TextView) dialog.findViewById(R.id.question_analysis_text);
        // Lets a long analysis scroll inside the TextView.
        analysisTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        analysisTextView.setText(analysis);
        // Only the close button is wired; there is no confirm action.
        dialog.findViewById(R.id.question_analysis_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
