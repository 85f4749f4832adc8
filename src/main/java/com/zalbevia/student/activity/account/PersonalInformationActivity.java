/*
 * Collects a student's name, alias, sex, birthday and portrait, then submits them and moves on to
 * TabActivity. startNoBack turns the caller's values into intent extras, using empty strings and
 * -1 as "not set" markers; onCreate turns those back into empty or null fields of infoDelivery and
 * sex. Those fields are the shared state: text watchers, the date dialog and the sex menu write
 * them, and each change calls updateInfoView to redraw the birthday and sex rows and to enable
 * confirm_tv once name, alias and birthday are present. A working copy is kept as a Student under
 * the PERFECT_TEMP_INFO preference key; a portrait upload refreshes it and a successful save
 * clears it.
 */
package com.zalbevia.student.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.InfoDelivery;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.PortraitUploadResponse;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DatePickerUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.student.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class PersonalInformationActivity extends BaseActivity {
    private CircleImageView portrait_civ;
    private TextView confirm_tv;
    public static final String INTENT_NAME = "intent_name";
    public static final String INTENT_ALIS = "intent_alis";
    public static final String INTENT_PORTRAITURL = "intent_portraiturl";
    public static final String INTENT_BIRTHDAY = "intent_birthday";
    public static final String INTENT_MOBILE = "intent_mobile";
    public static final String INTENT_SEX = "intent_sex";
    private String portraitUrl;
    /**
     * Holds the name, alias and birthday being edited; a null birthday means none has been chosen
     * yet.
     */
    private InfoDelivery infoDelivery;
    /**
     * Starts at the current date and time in onCreate and changes only when the date dialog is
     * confirmed, so the picker reopens on the last confirmed date.
     */
    private Calendar birthCalendar;//日期
    /**
     * Reassigned every time the date dialog is built; the confirm handler reads the values of the
     * latest dialog.
     */
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    /**
     * String of allowed alias characters, loaded from resources and checked one character at a
     * time in updateInfo.
     */
    private String engAndNumStr;
    private String mobile;
    /**
     * Null means no sex chosen yet; the sex menu sets 0 or 1.
     */
    private Byte sex;

    /**
     * With no values, the empty name forces sex to -1 and the null birthday becomes -1L, so
     * onCreate ends with a null sex and a null birthday.
     */
    public static void startNoBack(Context context) {
        startNoBack(context, "", "", "", null, null, null);
    }

    public static void startNoBack(Context context, String mobile, String name, String portraitUrl, Byte sex, Long birthday, String alias) {
        Intent intent = new Intent(context, PersonalInformationActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task, so this screen becomes the
        // root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A name equal to the organisation name, or an empty name, counts as unset, and the sex is
        // reset to -1 along with it.
        if (GlobalSettingManager.getOrgName().equals(name) || "".equals(name)) {
            name = "";
            sex = -1;
        }
        // This fixed placeholder alias is treated as no alias and shows as an empty field.
        if ("Zalbevia".equals(alias)) {
            alias = "";
        }

        // Both a null birthday and this fixed timestamp become the -1L marker, which onCreate
        // turns back into null.
        if (birthday == null || birthday == 946656000000L) {
            birthday = -1L;
        }

        intent.putExtra(INTENT_NAME, name); //姓名
        intent.putExtra(INTENT_PORTRAITURL, portraitUrl); //portraitUrl
        intent.putExtra(INTENT_MOBILE, mobile); //手机
        // A null Byte can't be stored as a byte extra, so it is written as the -1 marker.
        intent.putExtra(INTENT_SEX, sex == null ? (byte) -1 : sex); //性別
        intent.putExtra(INTENT_BIRTHDAY, birthday); //出生日期（单位毫秒）
        intent.putExtra(INTENT_ALIS, alias); //英文名称
        context.startActivity(intent);
    }

    /**
     * Request codes that onActivityResult uses to tell a camera result from an album pick.
     */
    public static final int INTENT_TYPE_TAKEPHOTO = 10001;
    public static final int INTENT_TYPE_PHOTOALBUM = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        infoDelivery = new InfoDelivery();
        birthCalendar = Calendar.getInstance();
        Intent intent = getIntent();
        infoDelivery.name = intent.getStringExtra(INTENT_NAME);
        infoDelivery.alias = intent.getStringExtra(INTENT_ALIS);
        // A missing extra reads as 0L, which stays a real date; only the -1 marker becomes null
        // below.
        infoDelivery.birthday = intent.getLongExtra(INTENT_BIRTHDAY, 0L);
        portraitUrl = intent.getStringExtra(INTENT_PORTRAITURL);
        mobile = intent.getStringExtra(INTENT_MOBILE);
        // A missing extra reads as 0, which updateInfoView shows as the first sex option, not as
        // unset.
        sex = intent.getByteExtra(INTENT_SEX, (byte) 0);

        if (infoDelivery.birthday == -1) {
            infoDelivery.birthday = null;
        }

        if (sex == -1) {
            sex = null;
        }

        engAndNumStr = getResources().getString(R.string.eng_number_only_can_input);

        Student user = new Student();
        user.name = infoDelivery.name;
        user.portraitUrl = portraitUrl;
        user.mobile = mobile;
        user.alias = infoDelivery.alias;
        user.sex = sex;
        user.birthday = infoDelivery.birthday;
        // Stores the starting values as a Student so uploadPortrait can later patch its
        // portraitUrl under the same key.
        DataUtils.SetPreferenceObject(mActivity, "com_tiantian_student", "PERFECT_TEMP_INFO", user);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera was given the portrait file as EXTRA_OUTPUT, so the photo is already at
        // getPortraitPath and only needs compressing before upload.
        if (requestCode == INTENT_TYPE_TAKEPHOTO) {
            if (resultCode == RESULT_OK) {
                ImageManager.GetInstance().compressImage(ImageManager.GetInstance().getPortraitPath());
                uploadPortrait();
            }
        } else if (requestCode == INTENT_TYPE_PHOTOALBUM) {
            if (resultCode == RESULT_OK) {
                // The picked image is decoded and written as JPEG at quality 90 to the same
                // portrait path, so both sources reach compressImage and uploadPortrait in the
                // same form.
                Uri uri = data.getData();
                Bitmap bit;
                try {
                    bit = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    FileOutputStream fOut = new FileOutputStream(new File(ImageManager.GetInstance().getPortraitPath()));
                    bit.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.flush();
                    fOut.close();
                    bit.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    showText(Utils.getApp().getString(R.string.st_string_id186));
                    return;
                }
                ImageManager.GetInstance().compressImage(ImageManager.GetInstance().getPortraitPath());
                uploadPortrait();
            }
        }
    }

    private void initView() {
        portrait_civ = (CircleImageView) findViewById(R.id.portrait_civ);
        confirm_tv = (TextView) findViewById(R.id.confirm_tv);

        portrait_civ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's item index picks the source: 0 is the camera and 1 is the album.
                KeyboardUtils.hideSoftInput(mActivity);
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); // 创建builder对象
                String[] items = new String[]{
                        Utils.getApp().getString(R.string.st_string_id173),
                        Utils.getApp().getString(R.string.st_string_id174)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRecordVideoPermission(new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                // Removes any earlier portrait file before launching, so an old
                                // image is not left at the path the result handler reads.
                                File file = new File(ImageManager.GetInstance().getPortraitPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                if (which == 0) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(file));
                                    // Checks that some app can handle the intent before launching
                                    // it, and shows a toast instead when none can.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(intent, INTENT_TYPE_TAKEPHOTO);
                                    } else {
                                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_device_not_support));
                                    }

                                } else if (which == 1) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    if (intent.resolveActivity(getPackageManager()) != null) {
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
                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sex is optional here; only name, alias and birthday must be set, the same test
                // updateInfoView uses to style this button.
                if (StringUtils.isEmpty(infoDelivery.name)
                        || StringUtils.isEmpty(infoDelivery.alias)
                        || infoDelivery.birthday == null) {
                    return;
                } else {
                    updateInfo();
                }
            }
        });

        if (StringUtils.isNotEmpty(portraitUrl)) {
            ImageManager.GetInstance().displayPortrait(portraitUrl, portrait_civ);
        }

        // These two rows are set up once here, because every setItemStyle call on them adds
        // another TextWatcher.
        setItemStyle(R.id.name_layout, Utils.getApp().getString(R.string.st_string_id175), infoDelivery.name, null);
        setItemStyle(R.id.english_name_layout, Utils.getApp().getString(R.string.st_string_id176), infoDelivery.alias, null);

        // When isMeiYu() is true, the alias mirrors the name and its row is removed; the name
        // watcher keeps copying the name into the alias.
        if (GlobalSettingManager.isMeiYu()) {
            infoDelivery.alias = infoDelivery.name;
            View aliasView = findViewById(R.id.english_name_layout);
            ((ViewGroup) aliasView.getParent()).removeView(aliasView);
        }

        updateInfoView();
    }

    /**
     * Fills one labelled row found by id: the label is always set, and initStr goes into both the
     * TextView and the EditText. The row id decides which of the two is shown and whether the dot
     * and arrow icons appear.
     */
    public void setItemStyle(int id, String type, String initStr, View.OnClickListener onClickListener) {
        View itemView = findViewById(id);
        CircleImageView blue_dot_icon = (CircleImageView) itemView.findViewById(R.id.blue_dot_civ);
        TextView item_type = (TextView) itemView.findViewById(R.id.item_type_tv);
        TextView item_value = (TextView) itemView.findViewById(R.id.item_value_tv);
        EditText value_et = (EditText) itemView.findViewById(R.id.item_value_et);
        ImageView arrow_icon = (ImageView) itemView.findViewById(R.id.arrow_iv);

        item_type.setText(type);

        // An empty or null initStr leaves whatever text the row already shows.
        if (StringUtils.isNotEmpty(initStr)) {
            item_value.setText(initStr);
            value_et.setText(initStr);
        }

        // setOnClickListener replaces the old listener, so calling this again from updateInfoView
        // does not stack handlers.
        if (onClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                }
            });
        }

        // Name and alias rows are typed into directly; their dot marks them as required, and the
        // hidden arrow shows they don't open a picker.
        if (id == R.id.name_layout) {
            blue_dot_icon.setVisibility(View.VISIBLE);
            arrow_icon.setVisibility(View.INVISIBLE);
            value_et.setVisibility(View.VISIBLE);
            item_value.setVisibility(View.GONE);

            // Each call adds one more watcher to this EditText, which is why initView sets up the
            // name row only once.
            value_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the trimmed text, so a name of only spaces counts as empty and keeps
                    // confirm disabled.
                    infoDelivery.name = s.toString().trim();
                    if (GlobalSettingManager.isMeiYu()) {
                        infoDelivery.alias = s.toString().trim();
                    }
                    updateInfoView();
                }
            });

        } else if (id == R.id.english_name_layout) {
            blue_dot_icon.setVisibility(View.VISIBLE);
            arrow_icon.setVisibility(View.INVISIBLE);
            value_et.setVisibility(View.VISIBLE);
            item_value.setVisibility(View.GONE);

            value_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    infoDelivery.alias = s.toString().trim();
                    updateInfoView();
                }
            });

        } else if (id == R.id.sex_layout) {
            // The sex row is the only row here without the dot, matching that sex is not needed to
            // confirm.
            blue_dot_icon.setVisibility(View.INVISIBLE);
            arrow_icon.setVisibility(View.VISIBLE);
            value_et.setVisibility(View.GONE);
            item_value.setVisibility(View.VISIBLE);
        } else if (id == R.id.birthday_layout) {
            blue_dot_icon.setVisibility(View.VISIBLE);
            arrow_icon.setVisibility(View.VISIBLE);
            value_et.setVisibility(View.GONE);
            item_value.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new dialog on each call; setCancelable(false) means only the confirm and cancel
     * buttons close it.
     */
    private void showDatePickerDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_birth_datepicker, null);
        initDatePicker(contentView);

        contentView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month picker runs 1 to 12 while Calendar months start at 0, so picking
                // 2010/3/15 calls set(2010, 2, 15). Time-of-day fields keep the values
                // birthCalendar already had.
                birthCalendar.set(yearPicker.getValue(),
                        monthPicker.getValue() - 1, dayPicker.getValue());
                infoDelivery.birthday = birthCalendar.getTime().getTime();
                updateInfoView();
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Loads the pickers from birthCalendar, adding 1 to the zero-based month so that March, stored
     * as 2, shows as 3.
     */
    private void initDatePicker(View contentView) {
        int birthYear = birthCalendar.get(Calendar.YEAR);
        int birthMonth = birthCalendar.get(Calendar.MONTH) + 1;
        int birthDay = birthCalendar.get(Calendar.DAY_OF_MONTH);

        yearPicker = (NumberPicker) contentView.findViewById(R.id.dialog_yearpicker);
        monthPicker = (NumberPicker) contentView.findViewById(R.id.dialog_monthpicker);
        dayPicker = (NumberPicker) contentView.findViewById(R.id.dialog_daypicker);
        // Years are limited to 1800 to 2200; each picker is passed all three pickers along with
        // its own range.
        DatePickerUtils.intiNumberPicker(yearPicker, 1800, 2200, birthYear, 4, yearPicker, monthPicker, dayPicker);
        DatePickerUtils.intiNumberPicker(monthPicker, 1, 12, birthMonth, 3, yearPicker, monthPicker, dayPicker);
        // The day range ends at getDayNum for the year and month already set above, which is why
        // the day picker comes last.
        DatePickerUtils.intiNumberPicker(dayPicker, 1, DatePickerUtils.getDayNum(yearPicker.getValue(), monthPicker.getValue()), birthDay, 2, yearPicker, monthPicker, dayPicker);
    }

    /**
     * Redraws the birthday and sex rows from the current state and enables confirm_tv; it runs
     * after every edit.
     */
    private void updateInfoView() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both rows and tells them apart by view id; any id other than
                // birthday opens the sex menu.
                if (v.getId() == R.id.birthday_layout) {
                    KeyboardUtils.hideSoftInput(mActivity);
                    showDatePickerDialog();
                } else {
                    KeyboardUtils.hideSoftInput(mActivity);

                    DialogUtils.showBottomDialog(mActivity,
                            Arrays.asList(Utils.getApp().getString(R.string.st_string_id274), Utils.getApp().getString(R.string.st_string_id275)),
                            Arrays.asList(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Option 0 and option 1 use the same two strings that label
                                    // the sex row below, so the row shows what was picked.
                                    sex = (byte) 0;
                                    updateInfoView();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    sex = (byte) 1;
                                    updateInfoView();
                                }
                            }));
                }
            }
        };

        // The date pattern comes from a string resource, so its layout depends on the app's
        // resources.
        if (infoDelivery.birthday != null) {
            SimpleDateFormat format = new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id2384));
            setItemStyle(R.id.birthday_layout, Utils.getApp().getString(R.string.st_string_id276), format.format(new Date(infoDelivery.birthday)), listener);
        } else {
            setItemStyle(R.id.birthday_layout, Utils.getApp().getString(R.string.st_string_id276), "", listener);
        }

        // Any non-null value other than 0 is shown with the second option's label.
        if (sex != null) {
            if (sex == 0) {
                setItemStyle(R.id.sex_layout, Utils.getApp().getString(R.string.st_string_id179), Utils.getApp().getString(R.string.st_string_id274), listener);
            } else {
                setItemStyle(R.id.sex_layout, Utils.getApp().getString(R.string.st_string_id179), Utils.getApp().getString(R.string.st_string_id275), listener);
            }
        } else {
            setItemStyle(R.id.sex_layout, Utils.getApp().getString(R.string.st_string_id179), "", listener);
        }

        // Both styling and clickability follow the same three conditions that the confirm click
        // handler checks.
        if (StringUtils.isNotEmpty(infoDelivery.name)
                && StringUtils.isNotEmpty(infoDelivery.alias)
                && infoDelivery.birthday != null) {
            confirm_tv.setSelected(true);
            confirm_tv.setClickable(true);
        } else {
            confirm_tv.setSelected(false);
            confirm_tv.setClickable(false);
        }
    }

    /**
     * The empty body means the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Uploads the resized portrait, and on success writes the returned URL into the stored temp
     * Student and shows the new image.
     */
    private void uploadPortrait() {
        showLoading(Utils.getApp().getString(R.string.st_string_id81));
        networkManager.updatePortrait(ImageManager.GetInstance().getResizedPortraitPath(), new RequestListener<PortraitUploadResponse>() {
            @Override
            public void onSuccess(PortraitUploadResponse response) {
                hideLoading();
                Student student = (Student) DataUtils.GetPreferenceObject(mActivity,
                        "com_tiantian_student", "PERFECT_TEMP_INFO", Student.class);
                // Only patches the stored copy if one is found under that key.
                if (student != null) {
                    student.portraitUrl = response.portraitUrl;
                    DataUtils.SetPreferenceObject(mActivity, "com_tiantian_student", "PERFECT_TEMP_INFO", student);
                }
                ImageManager.GetInstance().displayPortrait(response.portraitUrl, portrait_civ);
            }

            @Override
            public void onFailure(BaseException exception, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, e);
            }
        });
    }

    /**
     * Checks the alias, then submits name, alias, sex and birthday. On success it clears the temp
     * copy, opens TabActivity and closes this screen.
     */
    private void updateInfo() {
        if (StringUtils.isNotEmpty(infoDelivery.alias) && !GlobalSettingManager.isMeiYu()) {
            for (char checkChar : infoDelivery.alias.toCharArray()) {
                // Every alias character must appear in engAndNumStr, and the first one that
                // doesn't stops the save; if that string has no space, "Ann Lee" fails at the
                // space. The check is skipped when isMeiYu() is true, since the alias is then a
                // copy of the name.
                if (!engAndNumStr.contains(String.valueOf(checkChar))) {
                    showText(Utils.getApp().getString(R.string.st_string_id229));
                    return;
                }
            }
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.updateStudentInfo(infoDelivery.name, infoDelivery.alias, sex, infoDelivery.birthday, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                // The temp copy is removed only after the server accepts the data; a failure keeps
                // it and leaves the screen open.
                DataUtils.ClearSinglePreference(mActivity, "com_tiantian_student", "PERFECT_TEMP_INFO");
                TabActivity.Start(mActivity);
                finish();
            }

            @Override
            public void onFailure(BaseException exception, Throwable e) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, e);
            }

        });
    }
}
