/*
 * Screen where a user enters or scans an activation code and redeems it for books. The code sits
 * in the text field, either typed or filled in from a QR scan. The activate button or the
 * keyboard's next/done action sends it to activeBook, which shows a loading overlay and calls the
 * server. On success it opens the activated-book list with the code and returned books, then
 * closes itself.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.google.zxing.integration.android.IntentResult;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.qr_code.QRCodeResultActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BookListResponse;

public class ExchangeBookActivity extends BaseActivity {
    EditText activationCodeEdit;
    ImageView scanIv;


    public static void Start(Context context) {
        Intent intent = new Intent(context, ExchangeBookActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exchange_book);
        addBackBtn();
        // The title inherited from the base class wins; an empty or null title falls back to the
        // string resource.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.st_string_id132) : title);
        findViewById(R.id.header).setBackgroundResource(R.drawable.bg_gradient_red);

        this.activationCodeEdit = ((EditText) findViewById(R.id.aeb_activationCode_editText));
        this.scanIv = ((ImageView) findViewById(R.id.scan_iv));
        this.activationCodeEdit.setOnEditorActionListener((view, action, event) -> {
            // IME_ACTION_NEXT (5) and IME_ACTION_DONE (6) submit the code
            switch (action) {
                case 5:
                case 6:
                    activationCodeEdit.clearFocus();
                    activeBook();
                    // Returning false leaves the action unconsumed, so the keyboard's default
                    // handling for next or done still runs after submission.
                    return false;
            }
            return false;
        });
        this.findViewById(R.id.aeb_activate_btn).setOnClickListener(view -> activeBook());
        scanIv.setOnClickListener(view -> QRCodeResultActivity.Start(mActivity, new QRCodeResultActivity.QRCodeListener() {

            @Override
            public void onFail(String err) {
                showText(err);
            }

            @Override
            public void onResult(IntentResult result) {
                // A scan with null or empty contents only shows a message and leaves the field as
                // it was.
                if (StringUtils.isEmpty(result.getContents())) {
                    showText(Utils.getApp().getString(R.string.st_string_id133));
                    return;
                }
                activationCodeEdit.setText(result.getContents());
                // Puts the cursor after the scanned text, so further typing appends to it.
                activationCodeEdit.setSelection(result.getContents().length());
            }
        }));
    }

    private void activeBook() {
        // Trimming means a code of only spaces counts as empty and is rejected before any request.
        String activationCode = activationCodeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(activationCode)) {
            showText(Utils.getApp().getString(R.string.st_string_id134));
            return;
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.fastAuthConsumeCode(activationCode, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(final BookListResponse response) {
                hideLoading();
                ActiveBookListActivity.Start(mActivity, activationCode, response.books);
                // Finishing after the list opens means going back from the list skips this screen.
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                // The overlay is hidden before the shared failure handler runs, so a failed
                // request never leaves it on screen.
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

}
