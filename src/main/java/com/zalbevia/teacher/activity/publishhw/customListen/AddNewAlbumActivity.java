/*
 * Screen for naming a new album or renaming an existing one, where an album is sent to the server
 * as a lesson. Which `start` overload launches it sets the mode: add mode carries a book id, and
 * edit mode carries the lesson as a JSON string. `onCreate` reads the extras first and then builds
 * the views, because the header setup reads `mode` and `lesson`. The header's right-hand text runs
 * the create or update request. On success it posts an `AlbumUpdateEvent` and closes the screen.
 */
package com.zalbevia.teacher.activity.publishhw.customListen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.IdResponse;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.student.utils.DataUtils;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class AddNewAlbumActivity extends BaseActivity {

    /**
     * Only `MODE_ADD` is tested anywhere in this class, so any other byte value behaves as edit
     * mode.
     */
    public final static byte MODE_ADD = 0;
    public final static byte MODE_EDIT = 1;
    private static final String TAG = "AddNewAlbumActivity";
    public static final String INTENT_PARAMZ_MODE = "intent_paramz_mode";
    public static final String INTENT_PARAMZ_BOOKID = "intent_paramz_bookid";
    public static final String INTENT_PARAMZ_LESSON = "intent_paramz_lesson";
    public byte mode;
    private EditText albumNameEt;
    private ImageView deleteTextIv;
    private int bookId;
    private Lesson lesson;


    /**
     * `initData` parses the lesson only when the mode is not `MODE_ADD`. If this overload is
     * called with `MODE_ADD`, the lesson is ignored and `bookId` falls back to 0.
     */
    public static void start(String orgId, Context context, byte mode, Lesson lesson) {
        context.startActivity(new Intent(context, AddNewAlbumActivity.class)
                .putExtra("orgId", orgId)
                .putExtra(INTENT_PARAMZ_MODE, mode)
                .putExtra(INTENT_PARAMZ_LESSON, DataUtils.Obj2JsonStr(lesson))
        );
    }
    /**
     * `bookId` is read only in add mode. Edit mode needs a lesson extra, because `initHeader`
     * reads `lesson.info`.
     */
    public static void start(Context context, String orgId, byte mode, int bookId) {
        context.startActivity(new Intent(context, AddNewAlbumActivity.class)
                .putExtra("orgId", orgId)
                .putExtra(INTENT_PARAMZ_MODE, mode)
                .putExtra(INTENT_PARAMZ_BOOKID, bookId)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_add_new_album);
        // `initData` must run before `initView`, since `initHeader`, called from `initView`,
        // branches on `mode` and uses `lesson`.
        initData();
        initView();
    }


    private void initData() {
        // The org id is only logged here. Each request method reads it from the intent again,
        // using an empty string when the intent or the extra is absent.
        final String orgId = Optional.ofNullable(getIntent()).map(i -> i.getStringExtra("orgId")).orElse("");
        Log.i(TAG, "initData -> orgId: " + orgId);
        final Intent intent = getIntent();
        // A missing mode extra falls back to add mode.
        mode = intent.getByteExtra(INTENT_PARAMZ_MODE, MODE_ADD);
        if (mode == MODE_ADD) {
            bookId = intent.getIntExtra(INTENT_PARAMZ_BOOKID, 0);
        } else {
            lesson = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_PARAMZ_LESSON), Lesson.class);
        }
    }

    private void initView() {
        albumNameEt = findViewById(R.id.album_name_et);
        deleteTextIv = findViewById(R.id.delete_text_iv);


        albumNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With text present, the action text is fully opaque and the clear button shows.
                // When the field is empty, the action text is dimmed but still clickable; the
                // empty-name check in the request methods is what actually blocks it.
                if (editable.length() > 0) {
                    getRightTextView().setAlpha(1f);
                    deleteTextIv.setVisibility(View.VISIBLE);
                } else {
                    getRightTextView().setAlpha(0.5063f);
                    deleteTextIv.setVisibility(View.GONE);
                }
            }
        });
        deleteTextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires `afterTextChanged`, which hides this button again and
                // dims the action text.
                albumNameEt.setText("");
            }
        });


        // The watcher is registered before `initHeader` sets the text, so that `setText` call runs
        // the watcher and sets the initial alpha and button visibility.
        initHeader();
    }

    private void initHeader() {
        if (mode == MODE_ADD) {
            setTitle(Utils.getApp().getString(R.string.te_string_id614));
            albumNameEt.setText("");
        } else {
            setTitle(Utils.getApp().getString(R.string.te_string_id615));
            albumNameEt.setText(lesson.info);
            // Moves the cursor to the end of the existing name. For example, an existing name of
            // "Unit 1" puts the cursor at index 6.
            albumNameEt.setSelection(lesson.info.length());
        }
        getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id192));
        getRightTextView().setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_ADD) {
                    createLesson();
                } else {
                    updateLesson();
                }
            }
        });
        addBackBtn();
    }

    private void updateLesson() {
        // Trimming means a name made only of spaces counts as empty and is rejected.
        final String name = albumNameEt.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showText(Utils.getApp().getString(R.string.te_string_id617));
            return;
        }
        // The loading indicator is hidden in both callbacks, so every request path dismisses it.
        showLoading("", STYLE_TRANSPARENT);
        String orgId = Optional.ofNullable(getIntent()).map(i -> i.getStringExtra("orgId")).orElse("");
        networkManager.updateLesson(orgId, lesson.id, name, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id298));
                // The event carries the new name for listeners, whereas the create path posts an
                // event with no name.
                EventManager.GetInstance().post(new MyAlbumListActivity.AlbumUpdateEvent(name));
                // The screen closes only on success. On failure it stays open with the typed name,
                // so the user can retry.
                AddNewAlbumActivity.this.finish();
            }

            @Override
            public void onFailure(BaseException netE, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(netE, e);
            }
        });
    }

    private void createLesson() {
        final String name = albumNameEt.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showText(Utils.getApp().getString(R.string.te_string_id617));
            return;
        }

        showLoading("", STYLE_TRANSPARENT);
        String orgId = Optional.ofNullable(getIntent()).map(i -> i.getStringExtra("orgId")).orElse("");
        // The new lesson goes under the book id from the intent. The returned `IdResponse` is not
        // read, beyond triggering the success path.
        networkManager.createLesson(orgId, bookId, name, new RequestListener<IdResponse>() {
            @Override
            public void onSuccess(IdResponse response) {
                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id298));
                EventManager.GetInstance().post(new MyAlbumListActivity.AlbumUpdateEvent());
                AddNewAlbumActivity.this.finish();
            }

            @Override
            public void onFailure(BaseException netE, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(netE, e);
            }
        });
    }
}
