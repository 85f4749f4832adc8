/*
 * Shows a class's cover image, teacher name and class name from a Clazz passed as JSON in the
 * launch intent, and lets the user replace the cover from a bottom dialog offering a
 * server-provided system cover, the camera or the local album. A system cover comes back through
 * onActivityResult as a URL and is saved directly as coverUrl. A camera or album image is cropped
 * to 5:2 into a fixed cache file, uploaded, and the returned file name is saved as coverName. Both
 * paths end in updateClassCover, which sends a partial Clazz to the server, redisplays the cover
 * the server returns and posts an UpdateClassInfo event.
 */
package com.zalbevia.teacher.activity.clazz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassDefaultInfoResponse;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.yalantis.ucrop.model.AspectRatio;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ClassCoverActivity extends BaseActivity {
    /**
     * Request code for the system cover picker; onActivityResult sends every other request code to
     * AlbumHelper.
     */
    private static final int REQUEST_CHANGE_COVER = 1000;
    private static final String INTENT_CLAZZ = "INTENT_CLAZZ";
    /**
     * Extra key under which onActivityResult reads the chosen system cover URL from the picker's
     * result intent.
     */
    public static final String RESULT_INTENT_CLAZZ_URL = "clazz_url";

    ImageView imageView;
    Clazz clazz;
    /**
     * Single cache path shared by capture, album selection, cropping and upload; onCreate deletes
     * it first so an image left from an earlier visit is not reused.
     */
    String outImgPath;
    UploadFileManager uploadFileManager;

    /**
     * Copies only id, coverUrl, info and the first main teacher's name into a fresh Clazz before
     * serializing it, so the intent carries just what this screen shows; with no main teachers,
     * teacher stays null and the name view is set to null.
     */
    public static void start(Context context, Clazz original) {
        Clazz copyClazz = new Clazz();
        copyClazz.id = original.id;
        copyClazz.coverUrl = original.coverUrl;
        copyClazz.info = original.info;
        if (DataUtils.isListNotEmpty(original.mainTeacherList)) {
            copyClazz.teacher = new Teacher();
            copyClazz.teacher.name = original.mainTeacherList.get(0).name;
        }
        Intent intent = new Intent(context, ClassCoverActivity.class);
        intent.putExtra(INTENT_CLAZZ, DataUtils.Obj2JsonStr(copyClazz));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.te_activity_class_cover);
        uploadFileManager = UploadFileManager.getInstance();
        // clazz is read only from this JSON extra and dereferenced right after, so the screen must
        // be launched through start().
        clazz = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_CLAZZ), Clazz.class);
        outImgPath = GlobalSettingManager.GetCachePath() + "temp_class_cover.jpg";
        FileUtils.delete(outImgPath);
        findViewById(R.id.header_bottom_line).setVisibility(View.GONE);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_student_class_cover));
        imageView = (ImageView) findViewById(R.id.acc_round_iv);
        // A blank cover URL falls back to the bundled default drawable.
        if (StringUtils.isNotBlank(clazz.coverUrl)) {
            ImageManager.GetInstance(mActivity).displayLocalImageWithSign(mActivity, clazz.coverUrl, imageView);
        } else {
            imageView.setImageResource(R.drawable.img_yinyukapian);
        }
        ((TextView) findViewById(R.id.acc_teacher_name_tv)).setText(clazz.teacher != null ? clazz.teacher.name : null);
        ((TextView) findViewById(R.id.acc_class_name_tv)).setText(clazz.info);
        findViewById(R.id.acc_change_cover_btn).setOnClickListener(view -> showSelectDialog());
    }

    private void showSelectDialog() {
        // Labels and listeners are matched by position: index 0 is the system cover, 1 is capture
        // and 2 is album selection.
        List<String> labels = Arrays.asList(Utils.getApp().getString(R.string.te_string_system_cover), Utils.getApp().getString(R.string.te_string_id1602), Utils.getApp().getString(R.string.te_string_id82));
        View.OnClickListener [] listeners = new View.OnClickListener [] {
                view -> {
                    showLoading(null, STYLE_TRANSPARENT);
                    // The list of system covers is fetched before the picker opens, so the picker
                    // only ever receives the server's current defaults.
                    networkManager.getClassSystemCover(clazz.id, new RequestListener<ClassDefaultInfoResponse>() {
                        @Override
                        public void onSuccess(ClassDefaultInfoResponse response) {
                            hideLoading();
                            SystemClassCoverActivity.startForResult(mActivity, response.defaultCoverUrls, REQUEST_CHANGE_COVER);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            hideLoading();
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });

                },
                view -> AlbumHelper.captureImgImpl(mActivity, outImgPath),
                view -> AlbumHelper.selectLocalImgImpl(mActivity, outImgPath)
        };
        DialogUtils.showBottomDialog(mActivity, labels, Arrays.asList(listeners));
    }


    /**
     * Builds a Clazz holding only the id plus one field set by name, so the update request carries
     * just that change: "coverUrl" for a chosen system cover, "coverName" for an uploaded file
     * name. A name that is not a public field of Clazz throws before showLoading, so no request is
     * sent and the error is only printed.
     */
    private void updateClassCover(String fieldName, String coverUrl) {
        Clazz classEdit = new Clazz();
        classEdit.id = clazz.id;
        Class cls = classEdit.getClass();
        try {
            // sets the named public field of Clazz by reflection
            cls.getField(fieldName).set(classEdit, coverUrl);
            showLoading(null, STYLE_TRANSPARENT);
            networkManager.updateClassInfo(classEdit, new RequestListener<ClassInfoResponse>() {
                @Override
                public void onSuccess(ClassInfoResponse response) {
                    hideLoading();
                    // Displays the coverUrl returned by the server rather than the value sent,
                    // because an upload sends a file name, not a URL.
                    ImageManager.GetInstance(mActivity).displayLocalImageWithSign(mActivity, response.clazz.coverUrl, imageView);
                    // Lets other screens that listen for UpdateClassInfo refresh with the updated
                    // class.
                    EventManager.GetInstance().post(new EventConsts.UpdateClassInfo().setData(response.clazz));

                }

                @Override
                public void onFailure(BaseException e, Throwable throwable) {
                    hideLoading();
                    networkManager.handleNetworkFailure(e, throwable);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the system cover request with RESULT_OK takes this branch; every other result, a
        // cancelled system picker included, is passed to AlbumHelper, and the upload starts only
        // when AlbumHelper reports its own RESULT_OK.
        if (requestCode == REQUEST_CHANGE_COVER && resultCode == RESULT_OK) {
            updateClassCover("coverUrl", data.getStringExtra(RESULT_INTENT_CLAZZ_URL));
        } else {
            // Crops camera and album images to a single fixed 5:2 ratio, the same shape the cover
            // is shown in.
            AspectRatio[] aspectRatios = {new AspectRatio("5:2", 5, 2)};
            int ret = AlbumHelper.handleActivityResult(mActivity, outImgPath, requestCode, resultCode, data, 0, aspectRatios, false);
            if (ret == AlbumHelper.RESULT_OK) {
                showLoading(null, STYLE_TRANSPARENT);
                uploadFileManager.uploadFile(outImgPath, new ProgressRequestListener<UploadResultResponse>() {
                    @Override
                    public void onSuccess(UploadResultResponse response) {
                        hideLoading();
                        // The upload response gives a server file name, so it is saved under
                        // coverName and the server supplies the resulting coverUrl.
                        updateClassCover("coverName", response.fileName);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, throwable);
                    }

                    @Override
                    public void onProgress(float v) {

                    }
                });
            }

        }
    }

}
