/*
 * Collects a teacher's name, alias, sex, birthday and portrait on a screen that the back key
 * cannot leave, then submits them. startNoBack packs the values into extras, and onCreate unpacks
 * them, turns the -1 markers into null, saves a Teacher snapshot to preferences and builds the
 * rows through initView. Each edit writes into the shared infoDelivery or sex fields and calls
 * updateInfoView, which redraws the sex and birthday rows and enables confirm only when name,
 * alias and birthday are set. A camera or gallery picture is written to the ImageManager portrait
 * path, compressed and uploaded, and its URL goes into the snapshot. A successful info update
 * clears the snapshot and opens TabActivity.
 */
package com.zalbevia.teacher.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.activity.account.CountDownManager;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.PortraitUploadResponse;
import com.zalbevia.teacher.response.vo.InfoDelivery;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class PersonalInformationActivity extends BaseActivity {

    private CircleImageView portrait_civ;
    private TextView confirm_tv;

    /**
     * Extra keys shared by startNoBack, which writes them, and onCreate, which reads them back.
     * Both sides must use the same constant.
     */
    public static final String INTENT_NAME = "intent_name";
    public static final String INTENT_ALIS = "intent_alis";
    public static final String INTENT_BIRTHDAY = "intent_birthday";
    public static final String INTENT_PORTRAITURL = "intent_portraiturl";
    public static final String INTENT_MOBILE = "intent_mobile";

    public static final String INTENT_SEX = "intent_sex";

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    public static final int INTENT_TYPE_TAKEPHOTO = 10001;
    public static final int INTENT_TYPE_PHOTOALBUM = 10002;

    private String portraitUrl;
    private String mobile;
    /**
     * Boxed so that null can mean unset. Once set, 0 shows the te_string_id86 label and any other
     * value shows te_string_id87.
     */
    private Byte sex;
    /**
     * Holds the editable name, alias and birthday. The row watchers, the date picker,
     * updateInfoView and updateInfo all read or write this one instance.
     */
    private InfoDelivery infoDelivery;
    /**
     * Whitelist of allowed alias characters, loaded from a string resource in onCreate. updateInfo
     * checks each alias character against it.
     */
    private String engAndNumStr;

    public static void startNoBack(Context context, String mobile,
                                   String name, String portraitUrl,
                                   Byte sex, Long birthday, String alias) {
        Intent intent = new Intent(context, PersonalInformationActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the existing task, so this screen becomes its
        // root. With the empty onBackPressed, the user cannot go back to an earlier screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A null birthday, or one equal to this constant, is sent as -1. onCreate then turns -1
        // into null, so the row shows empty and confirm stays disabled until a date is picked.
        if (birthday == null || birthday == 946656000000L) {
            birthday = -1L; // 默认生日视为未设置
        }
        intent.putExtra(INTENT_NAME, name);
        intent.putExtra(INTENT_PORTRAITURL, portraitUrl);
        intent.putExtra(INTENT_MOBILE, mobile);
        // Intent extras take a primitive byte, so a null sex is carried as -1 and restored to null
        // in onCreate.
        intent.putExtra(INTENT_SEX, sex == null ? (byte) -1 : sex);
        intent.putExtra(INTENT_BIRTHDAY, birthday);
        intent.putExtra(INTENT_ALIS, alias);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_personal_information);
        infoDelivery = new InfoDelivery();
        Intent intent = getIntent();
        infoDelivery.name = intent.getStringExtra(INTENT_NAME);
        infoDelivery.alias = intent.getStringExtra(INTENT_ALIS);
        // The -1 default matches the marker written by startNoBack, so a missing extra and an
        // unset birthday both become null below.
        infoDelivery.birthday = intent.getLongExtra(INTENT_BIRTHDAY, -1);
        // startNoBack writes -1 for a null sex, which turns into null below; the default (byte) 0
        // applies only when the extra is absent.
        sex = intent.getByteExtra(INTENT_SEX, (byte) 0);
        portraitUrl = intent.getStringExtra(INTENT_PORTRAITURL);
        mobile = intent.getStringExtra(INTENT_MOBILE);

        if (infoDelivery.birthday == -1) {
            infoDelivery.birthday = null;
        }

        // sex is never null at this point because getByteExtra returns a primitive, so unboxing it
        // here is fine.
        if (sex == -1) {
            sex = null;
        }

        engAndNumStr = getResources().getString(R.string.te_eng_number_only_can_input);

        // 暂存待完善的老师信息
        Teacher teacherForDb = new Teacher();
        teacherForDb.name = infoDelivery.name;
        teacherForDb.portraitUrl = portraitUrl;
        teacherForDb.mobile = mobile;
        teacherForDb.sex = sex;
        teacherForDb.birthday = infoDelivery.birthday;
        teacherForDb.alias = infoDelivery.alias;
        DataUtils.SetPreferenceObject(mActivity, "com_tiantian_teacher", "PERFECT_TEMP_INFO", teacherForDb);

        initView();

    }

    /**
     * Does not call super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_TYPE_TAKEPHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote straight to the portrait path given as EXTRA_OUTPUT, so the
                // file only needs compressing before upload.
                ImageManager.GetInstance().compressImage(ImageManager.GetInstance().getPortraitPath());
                uploadPortrait();
            }
        } else if (requestCode == INTENT_TYPE_PHOTOALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                try {
                    // The gallery returns a content Uri rather than a file. The picture is decoded
                    // and re-encoded as JPEG at quality 90 into the portrait path, so both sources
                    // end in the same file. If anything fails, a message is shown and the method
                    // returns before upload.
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    FileOutputStream tempFile = new FileOutputStream(new File(ImageManager.GetInstance().getPortraitPath()));
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, tempFile);
                    tempFile.flush();
                    tempFile.close();
                    bmp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    showText(Utils.getApp().getString(R.string.te_string_id93));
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

        // The soft keyboard is hidden first so it does not cover the dialog. Item 0 starts the
        // camera and item 1 the gallery, and each choice asks for permission first.
        portrait_civ.setOnClickListener((view) -> {
            KeyboardUtils.hideSoftInput(mActivity);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String strItems[] = new String[2];
            strItems[0] = Utils.getApp().getString(R.string.te_string_id81);
            strItems[1] = Utils.getApp().getString(R.string.te_string_id133);
            builder.setItems(strItems, (dialogInterface, which) -> getRecordVideoPermission(new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {

                    // Any earlier portrait file is deleted before capture or pick, so a failed or
                    // cancelled capture cannot upload an old picture.
                    File pictureFile = new File(ImageManager.GetInstance().getPortraitPath());
                    if (pictureFile.exists()) {
                        pictureFile.delete();
                    }

                    if (which == 0) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri fileUri = UriUtils.file2Uri(pictureFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        // resolveActivity returning null means no app can take the intent, so a
                        // toast is shown instead of starting it.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(intent, INTENT_TYPE_TAKEPHOTO);
                        } else {
                            ToastUtils.showShort(Utils.getApp().getString(R.string.te_device_not_support));
                        }
                    } else if (which == 1) {
                        Intent i = new Intent();
                        i.setType("image/*");
                        i.setAction(Intent.ACTION_GET_CONTENT);
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(i, INTENT_TYPE_PHOTOALBUM);
                        } else {
                            ToastUtils.showShort(Utils.getApp().getString(R.string.te_device_not_support));
                        }
                    }
                }

                @Override
                public void onPermissionFailed(int requestCode) {

                }
            }));
            builder.create().show();
        });

        // The fields are checked again here, so an incomplete form cannot call updateInfo even if
        // the click reaches this listener.
        confirm_tv.setOnClickListener((view) -> {
            if (StringUtils.isEmpty(infoDelivery.name)
                    || StringUtils.isEmpty(infoDelivery.alias)
                    || infoDelivery.birthday == null)
                return;
            updateInfo();
        });


        if (StringUtils.isNotEmpty(portraitUrl)) {
            ImageManager.GetInstance().displayPortrait(portraitUrl, portrait_civ);
        }
        // Name and alias rows are set up only once, here, so each EditText gets exactly one
        // TextWatcher. updateInfoView later restyles only the sex and birthday rows.
        setItemStyle(R.id.name_layout, Utils.getApp().getString(R.string.te_string_id83), infoDelivery.name, null);
        setItemStyle(R.id.english_name_layout, Utils.getApp().getString(R.string.te_string_id84), infoDelivery.alias, null);
        // Called after confirm_tv.setOnClickListener, because setting a listener makes a view
        // clickable. updateInfoView then sets the real clickable state from the current fields.
        updateInfoView();
    }

    /**
     * Fills one row layout with a label and a value and shows either its EditText or its TextView,
     * depending on the row id. An empty value leaves the existing text as it is. A null
     * clickListener keeps any listener set earlier.
     */
    public void setItemStyle(int id, String type, String value, View.OnClickListener clickListener) {

        View layoutView = findViewById(id);

        CircleImageView blue_dot_civ = layoutView.findViewById(R.id.blue_dot_civ);
        TextView item_type_tv = layoutView.findViewById(R.id.item_type_tv);
        TextView item_value_tv = layoutView.findViewById(R.id.item_value_tv);
        EditText item_value_et = layoutView.findViewById(R.id.item_value_et);
        ImageView arrow_iv = layoutView.findViewById(R.id.arrow_iv);
        item_type_tv.setText(type);

        if (StringUtils.isNotEmpty(value)) {
            item_value_tv.setText(value);
            item_value_et.setText(value);
        }

        if (clickListener != null) {
            layoutView.setOnClickListener((v) -> clickListener.onClick(v));
        }

        if (id == R.id.name_layout) {
            blue_dot_civ.setVisibility(View.VISIBLE);
            arrow_iv.setVisibility(View.INVISIBLE);
            item_value_et.setVisibility(View.VISIBLE);
            item_value_tv.setVisibility(View.GONE);

            // Each keystroke copies the whole text into infoDelivery.name and refreshes the view,
            // which re-checks whether confirm can be enabled.
            item_value_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,  int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,  int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    infoDelivery.name = s.toString();
                    updateInfoView();
                }
            });
        } else if (id == R.id.english_name_layout) {
            blue_dot_civ.setVisibility(View.VISIBLE);
            arrow_iv.setVisibility(View.INVISIBLE);
            item_value_et.setVisibility(View.VISIBLE);
            item_value_tv.setVisibility(View.GONE);

            // Same as the name row, but writes infoDelivery.alias.
            item_value_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,  int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,  int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    infoDelivery.alias = s.toString();
                    updateInfoView();
                }
            });
        } else if (id == R.id.sex_layout) {
            blue_dot_civ.setVisibility(View.INVISIBLE);
            arrow_iv.setVisibility(View.VISIBLE);
            item_value_et.setVisibility(View.GONE);
            item_value_tv.setVisibility(View.VISIBLE);
        } else if (id == R.id.birthday_layout) {
            blue_dot_civ.setVisibility(View.VISIBLE);
            arrow_iv.setVisibility(View.VISIBLE);
            item_value_et.setVisibility(View.GONE);
            item_value_tv.setVisibility(View.VISIBLE);
        }
    }

    private void showDatePickerDialog() {
        long millis = System.currentTimeMillis();
        // The picker range runs from 100 years of 365 days before now up to now. That is 100 × 365
        // × 86,400,000 = 3,153,600,000,000 ms. The 100L keeps the product in long arithmetic,
        // because as an int it would overflow.
        DialogUtils.showDatePickerDialog(mActivity,
                millis - 100L * 365 * 24 * 60 * 60 * 1000, // 100 years before
                millis, (date, v) -> {
                    // The picked date is stored in epoch milliseconds, the same unit as the
                    // birthday extra and the value sent by updateInfo.
                    infoDelivery.birthday = date.getTime();
                    updateInfoView();
                });
    }

    private void updateInfoView() {

        // One listener serves both the birthday and the sex rows. A birthday_layout click opens
        // the date picker, and any other id opens the two-choice sex sheet, which sets sex to 0 or
        // 1 and redraws.
        View.OnClickListener listener = (view) -> {
            if (view.getId() == R.id.birthday_layout) {
                KeyboardUtils.hideSoftInput(mActivity);
                showDatePickerDialog();
            } else {
                KeyboardUtils.hideSoftInput(mActivity);
                DialogUtils.showBottomDialog(mActivity,
                        Arrays.asList(Utils.getApp().getString(R.string.te_string_id86), Utils.getApp().getString(R.string.te_string_id87)),
                        Arrays.asList((View.OnClickListener) (v) -> {
                            sex = (byte) 0;
                            updateInfoView();
                        }, (v) -> {
                            sex = (byte) 1;
                            updateInfoView();
                        }
                        ));
            }
        };

        if (infoDelivery.birthday != null) {
            // The date pattern comes from a string resource, so the displayed format follows the
            // locale's resources.
            SimpleDateFormat sdf = new SimpleDateFormat(Utils.getApp().getString(R.string.te_string_id2497));
            setItemStyle(R.id.birthday_layout,
                    Utils.getApp().getString(R.string.te_string_id252),
                    sdf.format(new Date(infoDelivery.birthday)),
                    listener);
        } else {
            setItemStyle(R.id.birthday_layout, Utils.getApp().getString(R.string.te_string_id252), "", listener);
        }

        if (sex != null) {
            if (sex == (byte) 0) {
                setItemStyle(R.id.sex_layout, Utils.getApp().getString(R.string.te_string_id85), Utils.getApp().getString(R.string.te_string_id86), listener);
            } else {
                setItemStyle(R.id.sex_layout, Utils.getApp().getString(R.string.te_string_id85), Utils.getApp().getString(R.string.te_string_id87), listener);
            }
        } else {
            setItemStyle(R.id.sex_layout, Utils.getApp().getString(R.string.te_string_id85), "", listener);
        }


        // Sex is not required. Confirm is enabled with only name, alias and birthday set, and
        // updateInfo may send a null sex.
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


    // 上传老师头像
    private void uploadPortrait() {
        // Uploads the resized file that ImageManager produced from the portrait path. It is only
        // called after compressImage has run on that path.
        showLoading(Utils.getApp().getString(R.string.te_string_id28));
        networkManager.updatePortrait(ImageManager.GetInstance().getResizedPortraitPath(), new RequestListener<PortraitUploadResponse>() {
            @Override
            public void onSuccess(PortraitUploadResponse r) {
                hideLoading();
                // 更新暂存信息中的头像地址
                Teacher tempT = (Teacher) DataUtils.GetPreferenceObject(mActivity, "com_tiantian_teacher", "PERFECT_TEMP_INFO", Teacher.class);
                if (tempT != null) {
                    tempT.portraitUrl = r.portraitUrl;
                    DataUtils.SetPreferenceObject(mActivity, "com_tiantian_teacher", "PERFECT_TEMP_INFO", tempT);
                }
                ImageManager.GetInstance().displayPortrait(r.portraitUrl, portrait_civ);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    // 更新老师基本信息（性别，姓名，英文名，生日）
    private void updateInfo() {
        // Checks each alias character against the whitelist. For example, with a whitelist holding
        // letters and digits, "Amy2" passes and "Amy 2" stops at the space, showing
        // te_string_id216 without any request.
        if (StringUtils.isNotEmpty(infoDelivery.alias)) {
            char[] chars = infoDelivery.alias.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (!engAndNumStr.contains(String.valueOf(chars[i]))) {
                    showText(Utils.getApp().getString(R.string.te_string_id216));
                    return;
                }
            }
        }
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.updateTeacherInfo(infoDelivery.name, infoDelivery.alias, sex, infoDelivery.birthday, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                // 清除暂存的完善信息
                DataUtils.ClearSinglePreference(mActivity, "com_tiantian_teacher", "PERFECT_TEMP_INFO");
                TabActivity.Start(mActivity);
                PersonalInformationActivity.this.finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    private void sendSmsCode() {
        // Countdown slot 1 tracks the resend wait. While it runs, the user goes straight to
        // SendSmsCodeActivity and no new code is requested.
        if (CountDownManager.getInstance().isCountingDown(1)) {
            SendSmsCodeActivity.start(mActivity, 2, mobile);
        } else {
            showLoading(null, STYLE_TRANSPARENT);
            networkManager.sendSmsCodeForChangePassword(mobile, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    hideLoading();
                    // On success, a 60-unit countdown starts in slot 1, so calls before it ends
                    // skip the request. Both outcomes open TabActivity and SendSmsCodeActivity and
                    // finish this screen.
                    CountDownManager.getInstance().startCountDown(60, null, 1);
                    TabActivity.startNoBack(mActivity);
                    SendSmsCodeActivity.start(mActivity, 2, mobile);
                    PersonalInformationActivity.this.finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable throwable) {
                    hideLoading();
                    TabActivity.startNoBack(mActivity);
                    SendSmsCodeActivity.start(mActivity, 2, mobile);
                    networkManager.handleNetworkFailure(e, throwable);
                    PersonalInformationActivity.this.finish();
                }
            });
        }
    }


}
