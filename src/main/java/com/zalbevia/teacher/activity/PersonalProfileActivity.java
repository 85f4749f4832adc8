/*
 * Shows the teacher's profile from the teacher-info response cached in TeacherManager, and lets
 * the user replace the portrait, pick a birthday, or open edit screens for other fields. onCreate
 * reads the cached response and calls initView, which wires each row and ends with updateView;
 * updateView runs again whenever an InfoUpdateEvent carrying data arrives. For the portrait, a row
 * click shows a two-item chooser, and after permission it launches the camera or a content picker.
 * onActivityResult writes the result as a JPEG at the portrait path and uploadPortrait sends the
 * resized file. A chosen birthday is sent to the server and, on success, stored in the cached
 * response and redrawn.
 */
package com.zalbevia.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.IntentCompat;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.PortraitUploadResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;

public class PersonalProfileActivity extends BaseActivity {

    private static final String TAG = "PersonalProfileActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to tell a
     * camera result from a picker result.
     */
    public static final int INTENT_TYPE_TAKEPHOTO = 1001;
    public static final int INTENT_TYPE_PHOTOALBUM = 1002;

    private ImageView portraitImageView;
    private TextView nameTextView;
    private TextView englishTextView;
    private TextView genderTextView;
    private TextView birthTextView;
    private TextView accounTextView;
    private TextView schoolTextView;

    /**
     * Read once in onCreate; updateView dereferences teacher and organization from it, so it must
     * be set before initView runs.
     */
    private TeacherInfoResponse response;
    /**
     * Reused by each updateView call to hold either the stored birthday or the current time before
     * it is formatted.
     */
    private Calendar birthCalendar;

    /**
     * Start the activity
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, PersonalProfileActivity.class);
        context.startActivity(intent);
    }

    //=======================================================================================

    @Subscribe
    public void onEventMainThread(EventConsts.InfoUpdateEvent event) {
        // The event is only a trigger: the redraw reads this.response, not the event's data, and
        // an event with null data causes no redraw.
        if (event.getData() != null) this.updateView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_personalprofile);
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.te_string_id79) : title);
        addBackBtn();




        // Must come before initView, because initView ends with updateView, which reads this
        // field.
        this.response = TeacherManager.GetInstance(this).getTeacherInfoResponse();
        this.birthCalendar = Calendar.getInstance();
        this.initView();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancellation is checked before the request code, so a cancelled camera or picker result
        // only shows a message and writes or uploads nothing.
        if (resultCode == RESULT_CANCELED) {
            showText(Utils.getApp().getString(R.string.te_string_id92));
        }
        else if (requestCode == INTENT_TYPE_TAKEPHOTO) {// takePhoto
            if (resultCode == RESULT_OK) {
                Log.i(TAG, "onActivityResult -> data: " + data);

                // If the capture app returns no bitmap in the "data" extra, bitmap is null and the
                // file at the portrait path, given to the camera as EXTRA_OUTPUT, is left as it
                // is.
                Bitmap bitmap = (Bitmap) IntentCompat.getParcelableExtra(data,"data",Bitmap.class);

                // A null resource is allowed in try-with-resources; it is simply not closed, so no
                // stream is opened when there is no bitmap.
                try (FileOutputStream fos = bitmap != null ? new FileOutputStream(ImageManager.GetInstance().getPortraitPath()) : null) {
                    if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
                catch (Exception e) {
                    Log.e(TAG, "onActivityResult -> INTENT_TYPE_TAKE_PHOTO", e);
                    showText(getString(R.string.te_string_id93));
                    return;
                }
                finally {
                    // Runs after the stream is closed, on both the success path and the error
                    // return, so the bitmap memory is released either way.
                    if (bitmap != null) bitmap.recycle();
                }

                ImageManager.GetInstance().compressImage(ImageManager.GetInstance().getPortraitPath());
                this.uploadPortrait();
            }
        }
        else if (requestCode == INTENT_TYPE_PHOTOALBUM) {// choose from photoalbum
            // The picker returns a content URI; MediaStore decodes it into a full bitmap, which is
            // re-encoded as JPEG at quality 90 over the portrait file.
            Uri sourceUri = data.getData();
            try {
                Bitmap faceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), sourceUri);
                File portraitFile = new File(ImageManager.GetInstance().getPortraitPath());
                FileOutputStream fos = new FileOutputStream(portraitFile);
                faceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                faceBitmap.recycle();
            }
            catch (IOException e) {
                e.printStackTrace();
                showText(Utils.getApp().getString(R.string.te_string_id93));
                return;
            }
            this.uploadPortrait();
        }
    }

    //=======================================================================================

    /**
     * init view
     */
    private void initView() {
        // init item
        View portrait = this.findViewById(R.id.myinfo_portrait);
        View name = this.findViewById(R.id.myinfo_name);
        View foreignName = this.findViewById(R.id.myinfo_foreignname);
        View birth = this.findViewById(R.id.myinfo_birth);
        View gender = this.findViewById(R.id.myinfo_gender);
        View mobile = this.findViewById(R.id.myinfo_mobile);
        View school = this.findViewById(R.id.myinfo_school);

        // Every row layout reuses the ids item_myinfo_data and item_myinfo_title, so each lookup
        // is scoped to its own row view rather than the activity.
        this.portraitImageView = (ImageView)portrait.findViewById(R.id.item_portrait_portrait);
        this.nameTextView = (TextView)name.findViewById(R.id.item_myinfo_data);
        this.englishTextView = (TextView)foreignName.findViewById(R.id.item_myinfo_data);
        this.birthTextView = (TextView)birth.findViewById(R.id.item_myinfo_data);
        this.genderTextView = (TextView)gender.findViewById(R.id.item_myinfo_data);
        this.accounTextView = (TextView)mobile.findViewById(R.id.item_myinfo_data);
        this.schoolTextView = (TextView)school.findViewById(R.id.item_myinfo_data);
        // portrait
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalProfileActivity.this);
                String[] items = {Utils.getApp().getString(R.string.te_string_id81), Utils.getApp().getString(R.string.te_string_id133)};
                // Both chooser items go through the same permission request; the captured index
                // then selects the action, 0 for the camera and 1 for the album, matching the
                // order of items.
                builder.setItems(items, (dialog, which) -> getRecordVideoPermission(new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        File portraitFile = new File(ImageManager.GetInstance().getPortraitPath());
                        // Clears the previous portrait before the camera or picker result is
                        // written to the same path.
                        if (portraitFile.exists()) portraitFile.delete();

                        if (which == 0) {
                            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(portraitFile));
                            // resolveActivity returns null when no installed app handles the
                            // intent, and starting it anyway would throw; a toast is shown
                            // instead.
                            if (takeIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(takeIntent, INTENT_TYPE_TAKEPHOTO);
                            } else {
                                ToastUtils.showShort(Utils.getApp().getString(R.string.te_device_not_support));
                            }
                        } else if (which == 1) {
                            Intent albumIntent = new Intent();
                            albumIntent.setType("image/*");
                            albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                            if (albumIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(albumIntent, INTENT_TYPE_PHOTOALBUM);
                            } else {
                                ToastUtils.showShort(Utils.getApp().getString(R.string.te_device_not_support));
                            }
                        }
                    }

                    // Left empty, so a denied permission just closes the chooser with no message.
                    @Override
                    public void onPermissionFailed(int requestCode) {

                    }
                }));
                builder.create().show();
            }
        });
        // name
        this.setMyInfoItem(name, Utils.getApp().getString(R.string.te_string_id83), true, v ->
            UpdateInfoActivity.Start(PersonalProfileActivity.this, 0));

        // foreignName
        this.setMyInfoItem(foreignName, Utils.getApp().getString(R.string.te_string_id84), true, v ->
                UpdateInfoActivity.Start(PersonalProfileActivity.this, 2));
        // birth
        this.setMyInfoItem(birth, Utils.getApp().getString(R.string.te_string_id90), true, v ->
            showDatePickerDialog()
        );
        // gender
        this.setMyInfoItem(gender, Utils.getApp().getString(R.string.te_string_id85), true, v ->
            UpdateInfoActivity.Start(PersonalProfileActivity.this, 3));
        // mobile
        this.setMyInfoItem(mobile, Utils.getApp().getString(R.string.te_string_id138), false, null);

        // school
        this.setMyInfoItem(school, Utils.getApp().getString(R.string.te_string_id139), false, null);

        this.updateView();
    }

    /**
     * update view
     */
    private void updateView() {

        // A null URL falls back to the bundled default drawable; any non-null URL, even empty, is
        // handed to ImageManager.
        if (this.response.teacher.portraitUrl != null) {
            ImageManager.GetInstance().displayPortrait(this.response.teacher.portraitUrl, this.portraitImageView);
        }
        else {
            this.portraitImageView.setImageResource(R.drawable.img_teacher);
        }

        this.nameTextView.setText(this.response.teacher.name);
        this.englishTextView.setText(this.response.teacher.alias);
        // A null sex or a value equal to 0 shows string id86; any other byte, for example 1, shows
        // id87.
        this.genderTextView.setText(this.response.teacher.sex != null && this.response.teacher.sex.compareTo(Byte.valueOf("0")) != 0 ? Utils.getApp().getString(R.string.te_string_id87) : Utils.getApp().getString(R.string.te_string_id86));

        // A missing birthday shows today's date; the stored value is epoch milliseconds.
        if (this.response.teacher.birthday != null) this.birthCalendar.setTimeInMillis(this.response.teacher.birthday);
        else this.birthCalendar.setTimeInMillis(System.currentTimeMillis());
        // The date pattern comes from a string resource, so its format can differ per locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Utils.getApp().getString(R.string.te_string_id2499));
        this.birthTextView.setText(dateFormat.format(this.birthCalendar.getTime()));

        // Assumes accountList holds at least one entry and shows only the first account.
        this.accounTextView.setText(this.response.teacher.accountList.get(0).account);

        if (this.response.organization != null)  this.schoolTextView.setText(this.response.organization.name);
        else this.schoolTextView.setText(Utils.getApp().getString(R.string.te_string_id142));
    }

    /**
     * Fills a shared row layout with a title, shows or hides its trailing mark, and sets or clears
     * its click listener.
     */
    private void setMyInfoItem(View itemView, String titles, boolean showMark, View.OnClickListener listener) {
        TextView titleTextView = (TextView)itemView.findViewById(R.id.item_myinfo_title);
        titleTextView.setText(titles);

        View myinfo_mark = itemView.findViewById(R.id.item_myinfo_mark);
        if (showMark)  myinfo_mark.setVisibility(View.VISIBLE);
        else myinfo_mark.setVisibility(View.GONE);

        itemView.setOnClickListener(listener);
    }

    /**
     * show date picker (range: the last 100 years up to now)
     */
    private void showDatePickerDialog() {

        long currentTimeMillis  = System.currentTimeMillis();
        // The 1000L literal keeps the product in long arithmetic; as int it would overflow. The
        // span is 86,400,000 × 365 × 100 = 3,153,600,000,000 ms, with no leap days, so the
        // earliest date lies about 24 to 25 days after the calendar date 100 years back.
        long startDate          = currentTimeMillis - 1000L * 60 * 60 * 24 * 365 * 100;
        long endDate            = currentTimeMillis;
        // The picker reports the chosen Date, and its millisecond value goes straight to
        // uploadBirthDay.
        DialogUtils.showDatePickerDialog(mActivity, startDate, endDate, (date, v) ->
            uploadBirthDay(date.getTime())
        );
    }

    /**
     * upload birthday
     * @param datetime  milliseconds
     */
    private void uploadBirthDay(final long datetime) {

        showLoading(Utils.getApp().getString(R.string.te_string_id143), STYLE_TRANSPARENT);
        // Only the birthday is supplied; the first three arguments are null.
        networkManager.updateTeacherInfo(null, null, null, datetime, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // On success the birthday is written into the manager's cached response and stored
                // back before the view is redrawn and the loading overlay is removed.
                TeacherInfoResponse tmp = teacherManager.getTeacherInfoResponse();
                tmp.teacher.birthday = datetime;
                teacherManager.setTeacherInfoResponse(tmp);
                updateView();
                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id144));
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                // On failure the cached birthday is not changed; the shared handler reports the
                // error and the overlay is closed.
                networkManager.handleNetworkFailure(exception, throwable);
                hideLoading();
            }
        });
    }

    /**
     * upload portrait to server
     */
    private void uploadPortrait() {
        // Runs compression on the portrait file, while the upload below sends the file from
        // getResizedPortraitPath rather than the original path.
        ImageManager.GetInstance().compressImage(ImageManager.GetInstance().getPortraitPath());

        showLoading(Utils.getApp().getString(R.string.te_string_id28), STYLE_TRANSPARENT);

        networkManager.updatePortrait(ImageManager.GetInstance().getResizedPortraitPath(), new RequestListener<PortraitUploadResponse>() {
            @Override
            public void onSuccess(PortraitUploadResponse portraitUploadResponse) {

                // Stores the returned URL in the cached response. This method does not call
                // updateView, so the new image is displayed on a later redraw, for example one
                // triggered by an InfoUpdateEvent.
                TeacherInfoResponse tmp = TeacherManager.GetInstance().getTeacherInfoResponse();
                tmp.teacher.portraitUrl = portraitUploadResponse.portraitUrl;
                TeacherManager.GetInstance().setTeacherInfoResponse(tmp);

                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id29));
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                // Besides the shared failure handling, shows a portrait-specific message so the
                // user knows the upload failed.
                networkManager.handleNetworkFailure(exception, throwable);
                hideLoading();
                showText(Utils.getApp().getString(R.string.te_string_id147));
            }
        });
    }
}
