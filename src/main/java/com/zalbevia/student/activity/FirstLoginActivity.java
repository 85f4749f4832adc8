/*
 * Collects a first-time user's profile (portrait, name, alias, gender and birthday) and sends it
 * to the server before moving on to the tab screen. The form's edits are kept in one InfoDelivery:
 * name and alias arrive through the profile event, the birthday comes from a three-picker dialog,
 * and gender lives in a separate field. refreshInfoItems redraws the rows from that state after
 * each change. The portrait is handled apart from the form: a camera shot or gallery pick is
 * written to the ImageLoader temp path and uploaded at once, and the result is shown in
 * portraitView. Confirm submits the collected fields, while the skip action opens the tab screen
 * without submitting.
 */
package com.zalbevia.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.blankj.utilcode.util.UriUtils;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DatePickerUtils;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.event.Events;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.teacher.response.vo.InfoDelivery;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.PortraitUploadResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;

public class FirstLoginActivity extends BaseActivity2 {
    /**
     * Pending profile edits. Name, alias and birthday stay null until set, and they are passed to
     * the profile update as they are.
     */
    private InfoDelivery infoDelivery;
    /**
     * Boxed byte so it can be handed straight to the profile update; it is set in onCreate and by
     * setGender.
     */
    private Byte gender;
    private ImageView portraitView;
    private Button maleButton, femaleButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FirstLoginActivity.class));
    }

    public static void startNewTask(Context context) {
        context.startActivity(new Intent(context, FirstLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Merges only the non-null name and alias from the event's delivery, so an event carrying one
     * field leaves the other as entered. The delivery itself must not be null.
     */
    @Subscribe
    public void onEventMainThread(Events.ProfileEvent event) {
        InfoDelivery delivery = event.getDelivery();
        if (delivery.name != null) {
            infoDelivery.name = delivery.name;
        }
        if (delivery.alias != null) {
            infoDelivery.alias = delivery.alias;
        }
        refreshInfoItems();
    }

    @Override
    protected void onPushResponse(BasePushResponse response) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstlogin);
        infoDelivery = new InfoDelivery();
        // Shared with the birthday dialog: it seeds the pickers and is overwritten on confirm, so
        // reopening the dialog starts at the last chosen date.
        calendar = Calendar.getInstance();

        setTitle("个人信息");
        TextView textView = getRightTextView();
        textView.setText("跳过");
        // Skipping leaves the profile unsubmitted and finishes this screen so that back does not
        // return to it.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabActivity.start(FirstLoginActivity.this);
                finish();
            }
        });

        portraitView = (ImageView) findViewById(R.id.firstlogin_portrait);
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FirstLoginActivity.this);
                builder.setItems(new String[]{"拍照", "从相册中选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int which) {
                        // Both choices ask for camera permission first; if it is refused, nothing
                        // happens.
                        getCameraPermission(new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestId) {
                                // A leftover image from an earlier attempt is removed first so it
                                // cannot be mistaken for the new one.
                                File tmpFile = new File(ImageLoader.getInstance().getTempPath());
                                if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }

                                // which is the tapped item's index: 0 for the first entry
                                // (camera), 1 for the second (gallery).
                                if (which == 0) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes the full image straight to the temp path
                                    // rather than returning a thumbnail in the result intent.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(tmpFile));
                                    startActivityForResult(intent, 10001);
                                } else if (which == 1) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    // The gallery result comes back as a content URI, which
                                    // onActivityResult copies to the temp path.
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, 10002);
                                }
                            }

                            @Override
                            public void onPermissionFailed(int requestId) {

                            }
                        });
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        maleButton = (Button) findViewById(R.id.firstlogin_sex_male);
        // Male is shown as selected from the start, and gender starts as male to match, so an
        // untouched choice submits male.
        maleButton.setSelected(true);
        gender = 0x00;
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGender(true);
            }
        });

        femaleButton = (Button) findViewById(R.id.firstlogin_sex_female);
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGender(false);
            }
        });

        setItemClickListener(R.id.firstlogin_name, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateInfoActivity.Start(FirstLoginActivity.this, 0);
            }
        });
        setItemClickListener(R.id.firstlogin_alias, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateInfoActivity.Start(FirstLoginActivity.this, 2);
            }
        });

        setItemClickListener(R.id.firstlogin_birthday, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBirthdayPicker();
            }
        });

        findViewById(R.id.firstlogin_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInfo();
            }
        });

        refreshInfoItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 10001: photo taken with the camera, 10002: image picked from the gallery
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                ImageLoader.getInstance().addToGallery(ImageLoader.getInstance().getTempPath());
                uploadPortrait();
            }
        } else if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image is decoded and re-encoded as JPEG at quality 90 into the same
                // temp path the camera uses, so from here both branches continue the same way.
                Uri uri = intent.getData();
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    FileOutputStream fos = new FileOutputStream(new File(ImageLoader.getInstance().getTempPath()));
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    bmp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    showText("获取图片失败");
                    return;
                }
                ImageLoader.getInstance().addToGallery(ImageLoader.getInstance().getTempPath());
                uploadPortrait();
            }
        }

    }

    private void uploadPortrait() {
        showLoading("正在上传");
        // Uploads whatever file getUploadPath names. On success the server's portraitUrl, not the
        // local file, is loaded into portraitView, and the loading indicator is hidden in both
        // callbacks.
        networkManager.uploadPortrait(ImageLoader.getInstance().getUploadPath(), new ResponseCallback<PortraitUploadResponse>() {
            @Override
            public void onSuccess(PortraitUploadResponse response) {
                ImageLoader.getInstance().loadPortrait(response.portraitUrl, portraitView);
                hideLoading();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleError(e, throwable);
                hideLoading();
            }
        });
    }

    private void submitInfo() {
        showLoading(null, STYLE_NORMAL);
        // Sends the current form state as it is: a field that was never set goes as null, while
        // gender always has a value because onCreate gives it a default. On success the tab screen
        // opens and this one finishes; on failure the user stays here and can retry.
        networkManager.updateProfile(infoDelivery.name, infoDelivery.alias, gender, infoDelivery.birthday, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                TabActivity.start(FirstLoginActivity.this);
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleError(e, throwable);
                hideLoading();
            }
        });
    }

    // 0 = male, 1 = female
    private void setGender(boolean male) {
        // Keeps the two buttons exclusive, so exactly one is selected after each call.
        if (male) {
            gender = 0x00;
        } else {
            gender = 0x01;
        }
        maleButton.setSelected(male);
        femaleButton.setSelected(!male);
    }

    private void refreshInfoItems() {
        setInfoItem(R.id.firstlogin_name, "姓名", infoDelivery.name);
        setInfoItem(R.id.firstlogin_alias, "英文名", infoDelivery.alias);
        // The birthday is stored as epoch milliseconds and formatted only for display; a null
        // birthday shows the unset placeholder.
        if (infoDelivery.birthday != null) {
            setInfoItem(R.id.firstlogin_birthday, "生日", CommonUtils.formatDate(infoDelivery.birthday));
        } else {
            setInfoItem(R.id.firstlogin_birthday, "生日", null);
        }
    }

    /**
     * Fills one info row. An unset value shows placeholder text and clears the data view's
     * selected state; a set value shows itself and marks the data view selected, so the selected
     * state tracks whether a value is present.
     */
    private void setInfoItem(int viewId, String title, String data) {
        View view = findViewById(viewId);
        ((TextView) view.findViewById(R.id.item_myinfo_title)).setText(title);
        TextView dataView = ((TextView) view.findViewById(R.id.item_myinfo_data));
        if (data == null) {
            dataView.setText("未设置");
            dataView.setSelected(false);
        } else {
            dataView.setText(data);
            dataView.setSelected(true);
        }
    }

    /**
     * Recreated with each dialog by initDatePickers and read by the confirm handler.
     */
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private Calendar calendar;

    private void showBirthdayPicker() {
        // The dialog is not cancelable, so back is ignored and only the confirm or cancel button
        // closes it. Cancel leaves the birthday unchanged.
        final Dialog dialog = new Dialog(FirstLoginActivity.this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_birth_datepicker, null);
        initDatePickers(view);

        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picker months run 1–12 and Calendar months 0–11, hence the minus one: picking
                // May gives a monthPicker value of 5 and a Calendar month of 4. set leaves the
                // hour, minute, second and millisecond as they were, so the stored milliseconds
                // carry the time of day from when calendar was created.
                calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                infoDelivery.birthday = calendar.getTime().getTime();
                refreshInfoItems();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    private void initDatePickers(View view) {
        // The reverse of the confirm conversion: Calendar month 4 (May) becomes picker value 5.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        yearPicker = (NumberPicker) view.findViewById(R.id.dialog_yearpicker);
        monthPicker = (NumberPicker) view.findViewById(R.id.dialog_monthpicker);
        dayPicker = (NumberPicker) view.findViewById(R.id.dialog_daypicker);

        // Years range from 1800 to 2200. The day picker's upper bound comes from
        // DatePickerUtils.getDayNum for the year and month the pickers already hold, so the day
        // picker must be set up after them. Each call receives all three pickers.
        DatePickerUtils.intiNumberPicker(yearPicker, 1800, 2200, year, 4, yearPicker, monthPicker, dayPicker);
        DatePickerUtils.intiNumberPicker(monthPicker, 1, 12, month, 3, yearPicker, monthPicker, dayPicker);
        DatePickerUtils.intiNumberPicker(dayPicker, 1, DatePickerUtils.getDayNum(yearPicker.getValue(), monthPicker.getValue()), day, 2, yearPicker, monthPicker, dayPicker);
    }


    private void setItemClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }
}
