/*
 * Shows a bottom-anchored, full-screen dialog where the user types or scans an activation code for
 * a book, sends it to the server and, on success, runs one of three follow-up actions. start()
 * stores the book as JSON and the follow-up type in the fragment arguments. onCreateDialog reads
 * them back through initData before initView wires the buttons, so the arguments must be set
 * before the dialog is shown. The host must be a BaseActivity: onAttach casts the context to it,
 * and every network call, message and navigation goes through it. Pausing the screen closes the
 * dialog unless the scan button has set a one-shot flag to keep it open.
 */
package com.zalbevia.student.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.google.zxing.integration.android.IntentResult;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.activity.qr_code.QRCodeResultActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.PeriodTaskHelper;
import com.zalbevia.student.utils.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class ActiveCodeDialog extends DialogFragment {
    private final static String INTENT_GO_TYPE = "INTENT_GO_TYPE";//激活后处理类型，取值见 GO_TYPE_*
    private final static String INTENT_BOOK = "INTENT_BOOK";

    public final static byte GO_TYPE_HW = 1;//去做作业
    public final static byte GO_TYPE_BOOK = 2;// 去看新书
    public final static byte GO_TYPE_REFRESH = 3;// 刷新我的书本页面

    Book book;
    /**
     * Set by the scan button so the pause caused by opening the scanner does not dismiss the
     * dialog; onPause clears it after one use.
     */
    boolean noCloseWhenPause;
    /**
     * Built in onCreateDialog; the button handlers and onPause dismiss through this reference.
     */
    Dialog dialog;
    /**
     * Read only for GO_TYPE_HW. It is passed through setIntent rather than the arguments bundle,
     * so it lives only in this field.
     */
    Intent intent;
    byte goType;
    BaseActivity baseActivity;

    /**
     * Only a BaseActivity can host the dialog; any other context gets a toast and nothing is
     * shown. The dialog is not cancelable, so it closes only through its own buttons, a successful
     * activation or onPause. An IllegalStateException from show() is caught and ignored, and in
     * that case no dialog appears.
     */
    public static void start(Context context, Book book, byte type, Intent intent) {
        if (context instanceof BaseActivity) {
            ActiveCodeDialog dialog = new ActiveCodeDialog();
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_BOOK, DataUtils.Obj2JsonStr(book));
            bundle.putByte(INTENT_GO_TYPE, type);
            dialog.setIntent(intent);
            dialog.setArguments(bundle);
            dialog.setCancelable(false);
            try {
                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            } catch (IllegalStateException e) {
            }
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
        }
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.baseActivity = (BaseActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // One pause is tolerated per scan click; resetting the flag here means the next pause
        // dismisses as usual.
        if (noCloseWhenPause) {
            noCloseWhenPause = false;
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every dismissal, whatever closed the dialog: cancel, success or pause.
        PeriodTaskHelper.invokeDone();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initData must run before initView, because the title and the confirm handler read book
        // and goType.
        dialog = new Dialog(baseActivity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_activate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        initData();
        initView();

        return dialog;
    }

    private void initData() {
        book = DataUtils.JsonStr2Obj(getArguments().getString(INTENT_BOOK), Book.class);
        goType = getArguments().getByte(INTENT_GO_TYPE);
    }

    private void initView() {
        // The title is a fixed prefix followed by the book's info in 《》 brackets, or a fixed
        // fallback string when info is empty.
        String bookTitle = Utils.getApp().getString(R.string.st_string_id1565) + (StringUtils.isNotEmpty(book.info) ? ("《" + book.info + "》") : Utils.getApp().getString(R.string.st_string_id1566));
        ((TextView) dialog.findViewById(R.id.dialog_activate_bookTitle)).setText(bookTitle);
        EditText editText = dialog.findViewById(R.id.dialog_activate_edittext);
        dialog.findViewById(R.id.dialog_activate_scan_iv).setOnClickListener(v -> {
            // Set before launching the scanner so the resulting pause keeps the dialog open to
            // receive the result.
            noCloseWhenPause = true;
            QRCodeResultActivity.Start(baseActivity, new QRCodeResultActivity.QRCodeListener() {
                @Override
                public void onResult(IntentResult intentResult) {

                    // A blank scan result leaves the field unchanged; otherwise the text is
                    // replaced and the cursor is placed at its end.
                    if (StringUtils.isNotBlank(intentResult.getContents())) {
                        editText.setText(intentResult.getContents());
                        editText.setSelection(intentResult.getContents().length());
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    baseActivity.showText(errorMsg);
                }
            });
        });

        // The typed code is trimmed before it is sent, and the third argument is null. On failure
        // the dialog stays open and the error is handed to the network manager.
        dialog.findViewById(R.id.dialog_activate_confirm).setOnClickListener(v ->
                baseActivity.getNetworkManager().activateBook(book.id, editText.getText().toString().trim(), null, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // goType picks the follow-up. HW opens the homework cover only when an
                        // intent was supplied, BOOK opens the book detail, and REFRESH posts an
                        // event for subscribers. Any other value just closes the dialog.
                        if (goType == GO_TYPE_HW) {
                            if (intent != null) {
                                HwJumpCoverActivity.StartChecked(baseActivity, intent);
                            }
                        } else if (goType == GO_TYPE_BOOK) {
                            BookManager.gotoBookDetail(baseActivity, baseActivity.getNetworkManager(), book.id, book.nativeHasTopic);
                        } else if (goType == GO_TYPE_REFRESH) {
                            EventConsts.BookActiveSuccessEvent successEvent = new EventConsts.BookActiveSuccessEvent();
                            EventManager.GetInstance().post(successEvent);
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable tr) {
                        baseActivity.getNetworkManager().handleNetworkFailure(e, tr);
                    }
                }));

        dialog.findViewById(R.id.dialog_activate_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }
}
