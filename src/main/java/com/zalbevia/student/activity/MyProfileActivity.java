/*
 * Shows the student's profile (portrait, name, alias, sex, birthday, account, organization
 * details) from the info cached in studentManager, and lets the user change parts of it. onCreate
 * and each InfoUpdateEvent that carries data call updateMyProfileView, which fills each row
 * through setMyProfileItem and wires row taps to editor screens or dialogs. A portrait tap asks
 * for a permission and then starts the camera or an image picker. onActivityResult writes the
 * chosen image to the portrait file, compresses it and uploads the resized copy. The birthday row
 * opens a picker dialog; its pickers and birthCalendar are shared fields that are read on confirm
 * to update the label and upload the date.
 */
package com.zalbevia.student.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.IntentCompat;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.PortraitUploadResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.utils.DatePickerUtils;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.student.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public class MyProfileActivity extends BaseActivity {

    private static final String TAG = "MyProfileActivity";
    /**
     * Request code for the camera intent; onActivityResult tells the two image sources apart by
     * this value and INTENT_TYPE_PHOTOALBUM.
     */
    public static final int INTENT_TYPE_TAKEPHOTO = 1001;
    public static final int INTENT_TYPE_PHOTOALBUM = 1002;

    private ScrollView scrollView;

    /**
     * Holds the birthday that is shown, preloaded into the pickers and uploaded. It is reset on
     * every profile refresh and changed only by the picker dialog.
     */
    private Calendar birthCalendar;
    /**
     * Assigned in initDatePicker and read by the dialog's confirm handler and updateBirthDay, so
     * they only hold values while a picker dialog has been built.
     */
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public MyProfileActivity() {
    }

    public static void Start(Context context) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PushClickEvent pushClickEvent) {
        // Push payloads whose type is in the response's own jumpCoverTypes list lead to
        // gotoHwCover; any other type, or a null payload, is ignored here.
        final BasePushResponse basePushResponse = (BasePushResponse) pushClickEvent.getData();
        if (basePushResponse != null && basePushResponse.jumpCoverTypes.contains(basePushResponse.type)) {
            gotoHwCover(this, basePushResponse);
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.InfoUpdateEvent updateEvent) {
        // An update without data hides the whole profile instead of rendering stale or empty rows.
        if (updateEvent.getData() != null) {
            updateMyProfileView();
        } else {
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        birthCalendar = Calendar.getInstance();
        addBackBtn();
        // Falls back to a string resource as the title when the inherited title field is empty.
        this.setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.st_string_id172) : title);

        scrollView = (ScrollView) findViewById(R.id.myprofile_scroll);
        // Kept hidden until updateMyProfileView runs. That method makes it visible again, or
        // closes the screen when no student info is cached.
        scrollView.setVisibility(View.GONE);
        updateMyProfileView();
    }

    private void updateMyProfileView() {
        // Re-renders every row from the student info currently cached in studentManager, so it is
        // safe to call again after any change to that cache.
        scrollView.setVisibility(View.VISIBLE);
        //set image
        final StudentInfoResponse studentInfoResponse = studentManager.getStudentInfoResponse();
        View myProfilePortrait = findViewById(R.id.myprofile_portrait);
        myProfilePortrait.findViewById(R.id.item_portrait_mark).setVisibility(View.VISIBLE);

        final ImageView imageView = (ImageView) myProfilePortrait.findViewById(R.id.item_portrait_portrait);

        // Without cached student info or its student object there is nothing to show, so the
        // screen shows a toast and closes before any row is touched.
        if (studentInfoResponse == null || studentInfoResponse.student == null) {
            ToastUtils.showShort("获取用户信息失败");
            finish();
            return;
        }

        if (StringUtils.isEmpty(studentInfoResponse.student.portraitUrl)) {
            // The flag is 1 when sex is null or 0 and 0 otherwise. Null or 0 gives the boy
            // drawable, and any other value, for example 1, gives the girl drawable.
            int defaultImgId = Optional.ofNullable(studentInfoResponse.student.sex)
                    .map(v -> v.byteValue() == 0)
                    .orElse(true) ? 1 : 0;
            imageView.setImageResource(defaultImgId!=0 ? R.drawable.img_boy : R.drawable.img_girl);
        } else {
            ImageManager.GetInstance().displayPortrait(studentInfoResponse.student.portraitUrl, imageView);
        }

        myProfilePortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
                builder.setItems(new String[]{Utils.getApp().getString(R.string.st_string_id173), Utils.getApp().getString(R.string.st_string_id174)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        // The chosen item index is captured as final, so the permission callback
                        // can tell camera (0) from album (1). If permission is denied, nothing
                        // happens.
                        getRecordVideoPermission(new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                File file = new File(ImageManager.GetInstance().getPortraitPath());
                                // The old portrait file is deleted first, so the camera writes a
                                // fresh file and a stale image cannot be uploaded by mistake.
                                if (file.exists()) {
                                    file.delete();
                                }
                                if (which == 0) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera app is told to write its full-size image straight
                                    // into the portrait file; onActivityResult then works from
                                    // that path.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(file));
                                    // resolveActivity returns null when no app handles the intent.
                                    // In that case a toast is shown instead of starting an
                                    // activity that would fail.
                                    ComponentName componentName = intent.resolveActivity(getPackageManager());
                                    if (componentName != null) {
                                        startActivityForResult(intent, INTENT_TYPE_TAKEPHOTO);
                                    } else {
                                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_device_not_support));
                                    }

                                } else if (which == 1) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    //验证是否有响应的Activity
                                    ComponentName componentName = intent.resolveActivity(getPackageManager());
                                    if (componentName != null) {
                                        startActivityForResult(intent, INTENT_TYPE_PHOTOALBUM);
                                    } else {
                                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_device_not_support));
                                    }
                                }
                            }

                            @Override
                            public void onPermissionFailed(int requestCode) {
                            }
                        });
                    }
                });
                builder.create().show();
            }
        });

        //set name
        String name = Optional.of(studentInfoResponse).map(v -> v.student).map(v -> v.name).orElse("");
        // Tapping the name row opens UpdateInfoActivity with mode 0; the alias and sex rows below
        // use 2 and 3.
        setMyProfileItem(R.id.myprofile_name, this.getString(R.string.nickname), name, true, view -> UpdateInfoActivity.Start(this, 0));

        //set foreignName
        View foreignNameItem = findViewById(R.id.myprofile_foreignname);
        // The alias row may be absent from the layout. It is also absent on a later refresh after
        // the removal below, and then this step is skipped.
        if (foreignNameItem != null) {
            setMyProfileItem(R.id.myprofile_foreignname, Utils.getApp().getString(R.string.st_string_id176), studentInfoResponse.student.alias, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateInfoActivity.Start(MyProfileActivity.this, 2);
                }
            });
        }

        // 如果是美育，不显示该项
        if (GlobalSettingManager.isMeiYu() && foreignNameItem != null) {
            // The row is taken out of its parent rather than hidden, so later findViewById calls
            // return null for it.
            ViewGroup parent = (ViewGroup) foreignNameItem.getParent();
            parent.removeView(foreignNameItem);
        }

        //set sex
        String sex = studentInfoResponse.student.sex == null || studentInfoResponse.student.sex.compareTo((byte) 0) == 0 ? Utils.getApp().getString(R.string.st_string_id274) : Utils.getApp().getString(R.string.st_string_id275);
        setMyProfileItem(R.id.myprofile_gender, Utils.getApp().getString(R.string.st_string_id179), sex, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateInfoActivity.Start(MyProfileActivity.this, 3);
            }
        });

        //set birthday
        if (studentInfoResponse.student.birthday != null) {
            birthCalendar.setTimeInMillis(studentInfoResponse.student.birthday);
        } else {
            birthCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        // The date pattern for this label comes from a string resource, while updateBirthDay
        // formats the same row with a fixed yyyy-MM-dd pattern.
        String date = new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id2383)).format(birthCalendar.getTime());
        setMyProfileItem(R.id.myprofile_birth, Utils.getApp().getString(R.string.st_string_id180), date, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // The first entry of the account list is shown read-only. Passing a null listener disables
        // the row, and setMyProfileItem recolors its text.
        setMyProfileItem(R.id.myprofile_mobile, Utils.getApp().getString(R.string.st_string_id181), studentInfoResponse.student.accountList.get(0).account, false, null);
        findViewById(R.id.myprofile_setclass_container).setOnClickListener(view -> {
            SetMyClassActivity.Start(view.getContext());
        });

        View orgInfoItem = findViewById(R.id.myprofile_orginfo);
        // The whole organization block is hidden when the student has no organization; otherwise
        // each field is filled only when its source value is present.
        if (studentInfoResponse.organization == null) {
            orgInfoItem.setVisibility(View.GONE);
        } else {
            orgInfoItem.setVisibility(View.VISIBLE);

            TextView orgSchoolText = (TextView) orgInfoItem.findViewById(R.id.orginfo_school_text);
            TextView orgExpireWhenText = (TextView) orgInfoItem.findViewById(R.id.orginfo_expiration_date_text);
            TextView orgClassText = (TextView) orgInfoItem.findViewById(R.id.orginfo_class_text);
            TextView orgTeacherText = (TextView) orgInfoItem.findViewById(R.id.orginfo_teacher_text);

            if (studentInfoResponse.organization != null && studentInfoResponse.organization.name != null) {
                orgSchoolText.setText(studentInfoResponse.organization.name);
            }
            if (studentInfoResponse.clazz != null) {
                // A class with a drop time of 0 keeps the unlimited label. Any other value is
                // shown as a date one second earlier, so a drop time at midnight shows the day
                // before.
                orgExpireWhenText.setText("无限期");
                if (studentInfoResponse.clazz.orgScheduledDropTime != 0) {
                    orgExpireWhenText.setText(getFormattedDate(studentInfoResponse.clazz.orgScheduledDropTime - 1000));
                }
            }
            if (studentInfoResponse.clazz != null && studentInfoResponse.clazz.info != null) {
                orgClassText.setText(studentInfoResponse.clazz.info);
            }
            if (studentInfoResponse.teacher != null && studentInfoResponse.teacher.name != null) {
                // An alias is appended after the teacher's name with a middle dot only when it is
                // non-empty.
                if (studentInfoResponse.teacher.alias != null && !studentInfoResponse.teacher.alias.isEmpty())
                    orgTeacherText.setText(studentInfoResponse.teacher.name + "·" + studentInfoResponse.teacher.alias);
                else
                    orgTeacherText.setText(studentInfoResponse.teacher.name);
            }
        }

    }

    /**
     * Calendar months start at 0, so 1 is added; for example, MONTH 0 becomes "1月". Formatting
     * uses the default time zone.
     */
    private String getFormattedDate(Long timeinMilliSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeinMilliSeconds);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "年" + month + "月" + day + "日";
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_TYPE_TAKEPHOTO) {
            if (resultCode == RESULT_CANCELED) {
                showText(Utils.getApp().getString(R.string.st_string_id182));
            }
            if (resultCode == RESULT_OK) {
                Log.i(TAG, "onActivityResult -> data: " + data);
                // Some camera apps also return a small bitmap under the "data" extra. When
                // present, it is written over the portrait file; when absent, the file the camera
                // wrote through EXTRA_OUTPUT is used as is.
                Bitmap bmp = data != null ? IntentCompat.getParcelableExtra(data, "data", Bitmap.class) : null;
                try {
                    // The stream is opened only when there is a bitmap to write, so the camera's
                    // own output file is not truncated.
                    FileOutputStream newOut = bmp != null ? new FileOutputStream(ImageManager.GetInstance().getPortraitPath()) : null;
                    try {
                        if (bmp != null) {
                            // JPEG at quality 90 is written into the same portrait path that
                            // compressImage and the upload read next.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 90, newOut);
                        }
                    } finally {
                        if (newOut != null) {
                            newOut.close();
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onActivityResult -> INTENT_TYPE_TAKE_PHOTO", ex);
                    // A failed write shows an error and stops here, so no upload starts with a
                    // partly written file.
                    showText(getString(R.string.te_string_id93));
                    return;
                } finally {
                    if (bmp != null) {
                        bmp.recycle();
                    }
                }

                // 压缩原图
                ImageManager.GetInstance().compressImage(ImageManager.GetInstance().getPortraitPath());

                showLoading(Utils.getApp().getString(R.string.st_string_id81));
                networkManager.updatePortrait(ImageManager.GetInstance().getResizedPortraitPath(), new RequestListener<PortraitUploadResponse>() {
                    @Override
                    public void onSuccess(PortraitUploadResponse response) {
                        // Only after the server accepts the image is the returned URL written into
                        // the cached student info and stored back through the manager.
                        StudentInfoResponse studentInfoResponse = studentManager.getStudentInfoResponse();
                        studentInfoResponse.student.portraitUrl = response.portraitUrl;
                        studentManager.setStudentInfoResponse(studentInfoResponse);
                        hideLoading();
                        showText(Utils.getApp().getString(R.string.st_string_id184));
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable rawException) {
                        // The failure is passed to the shared network handler before the loading
                        // state is cleared and an error is shown; the cache is left unchanged.
                        networkManager.handleNetworkFailure(exception, rawException);
                        hideLoading();
                        showText(Utils.getApp().getString(R.string.st_string_id185));
                    }
                });
            }
        } else if (requestCode == INTENT_TYPE_PHOTOALBUM) {
            if (resultCode == RESULT_OK) {
                // The picked image arrives as a content Uri. It is decoded at full size and
                // re-encoded as JPEG 90 into the portrait path, so both sources reach
                // compressImage in the same form.
                Uri uri = data.getData();
                Bitmap bm;
                try {
                    bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    FileOutputStream fos = new FileOutputStream(new File(ImageManager.GetInstance().getPortraitPath()));
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    if (bm != null) {
                        bm.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any decode or write error shows a message and returns before compression and
                    // upload.
                    showText(Utils.getApp().getString(R.string.st_string_id186));
                    return;
                }

                // 压缩原图
                ImageManager.GetInstance().compressImage(ImageManager.GetInstance().getPortraitPath());

                showLoading(Utils.getApp().getString(R.string.st_string_id81));
                networkManager.updatePortrait(ImageManager.GetInstance().getResizedPortraitPath(), new RequestListener<PortraitUploadResponse>() {
                    @Override
                    public void onSuccess(PortraitUploadResponse response) {
                        StudentInfoResponse studentInfoResponse = studentManager.getStudentInfoResponse();
                        studentInfoResponse.student.portraitUrl = response.portraitUrl;
                        studentManager.setStudentInfoResponse(studentInfoResponse);
                        hideLoading();
                        // Same cache update as the camera path, but with a different success
                        // message.
                        showText(Utils.getApp().getString(R.string.st_string_id82));
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable rawException) {
                        networkManager.handleNetworkFailure(exception, rawException);
                        hideLoading();
                        showText(Utils.getApp().getString(R.string.st_string_id185));
                    }
                });
            }
        } else {
            updateMyProfileView();
        }
    }

    /**
     * Fills one profile row: its title, its value and whether the trailing mark shows. A null
     * listener disables the row; otherwise the row gets the listener.
     */
    private void setMyProfileItem(int layoutId, String title, String data, boolean isShowMark, View.OnClickListener listener) {
        View item = findViewById(layoutId);
        TextView tvTitle = (TextView) item.findViewById(R.id.item_myprofile_title);
        tvTitle.setText(title);
        TextView tvData = (TextView) item.findViewById(R.id.item_myprofile_data);
        tvData.setText(data);
        View imgFlag = item.findViewById(R.id.item_myprofile_mark);
        if (isShowMark) {
            imgFlag.setVisibility(View.VISIBLE);
        } else {
            imgFlag.setVisibility(View.GONE);
        }
        if (listener == null) {
            item.setEnabled(false);
        } else {
            item.setOnClickListener(listener);
        }

        // The mobile row's value gets its own text color.
        if (R.id.myprofile_mobile == layoutId) {
            tvData.setTextColor(getResources().getColor(R.color.black_c));
        }
    }

    /**
     * 上传生日
     */
    private void uploadBirthDay() {
        // The upload sends birthCalendar's time in milliseconds, so the picker must have written
        // into birthCalendar before this is called.
        final long birthday = birthCalendar.getTime().getTime();
        showLoading(Utils.getApp().getString(R.string.st_string_id190));
        // The other three fields are passed as null and only the birthday is sent. The cached
        // birthday changes only on success.
        networkManager.updateStudentInfo(null, null, null, birthday, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                StudentInfoResponse studentInfoResponse = studentManager.getStudentInfoResponse();
                studentInfoResponse.student.birthday = birthday;
                studentManager.setStudentInfoResponse(studentInfoResponse);
                hideLoading();
                showText(Utils.getApp().getString(R.string.st_string_id184));
            }

            @Override
            public void onFailure(BaseException exception, Throwable rawException) {
                networkManager.handleNetworkFailure(exception, rawException);
                hideLoading();
                showText(Utils.getApp().getString(R.string.st_string_id192));
            }
        });
    }

    private void showDatePickerDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_birth_datepicker, null);

        // The pickers must be built and assigned before the confirm handler can read them.
        initDatePicker(view);

        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NumberPicker months run 1 to 12 and Calendar months 0 to 11, hence the minus
                // one; for example, picker month 3 is stored as Calendar month 2.
                birthCalendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                // The label is updated first, then the upload starts. A failed upload leaves the
                // new date on screen while the cache keeps the old value.
                updateBirthDay();
                uploadBirthDay();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Not cancelable by back or outside taps, so the dialog closes only through its confirm or
        // cancel buttons.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    private void updateBirthDay() {
        // Reads the pickers directly, so it works only after initDatePicker has run for the
        // current dialog.
        birthCalendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        View view = findViewById(R.id.myprofile_birth);
        TextView textView = (TextView) view.findViewById(R.id.item_myprofile_data);
        textView.setText(simpleDateFormat.format(birthCalendar.getTime()));
    }

    /**
     * 设置生日选择器的日期状态
     */
    private void initDatePicker(View view) {
        int year = this.birthCalendar.get(Calendar.YEAR);//获取年
        // Calendar months are 0-based and are shifted to the 1 to 12 range the month picker uses.
        int month = this.birthCalendar.get(Calendar.MONTH) + 1;//获取月
        int day = this.birthCalendar.get(Calendar.DATE);//获取日
        yearPicker = (NumberPicker) view.findViewById(R.id.dialog_yearpicker);
        monthPicker = (NumberPicker) view.findViewById(R.id.dialog_monthpicker);
        dayPicker = (NumberPicker) view.findViewById(R.id.dialog_daypicker);
        // Years are limited to 1800–2200. If birthCalendar's year is outside that range, how it is
        // handled depends on DatePickerUtils.
        DatePickerUtils.intiNumberPicker(yearPicker, 1800, 2200, year, 4, yearPicker, monthPicker, dayPicker);
        DatePickerUtils.intiNumberPicker(monthPicker, 1, 12, month, 3, yearPicker, monthPicker, dayPicker);
        //最后设置日的选项，其范围取决于所选的年和月
        DatePickerUtils.intiNumberPicker(dayPicker, 1, DatePickerUtils.getDayNum(yearPicker.getValue(), monthPicker.getValue()), day, 2, yearPicker, monthPicker, dayPicker);
    }
}
