/*
 * Collects an organization's name, region, street address and an optional square logo, then
 * registers the organization and moves on to the next screen. The login response arrives in the
 * start intent as a JSON string and is parsed when the screen is created. The region picker is
 * filled from a bundled city.json asset the first time it is opened. On confirm, if a cropped
 * image exists at a fixed cache path it is uploaded first and its URL is passed to the
 * registration request; otherwise registration runs without a logo URL. On success the login
 * response is stored as the token, the temporary token is cleared and the screen closes.
 */
package com.zalbevia.teacher.activity.orgregister;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.account.PersonalInformationActivity;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LoginResponse;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.view.OrgInfoView;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OrgRegisterActivity extends BaseActivity {

    /**
     * Extra key under which start stores the serialized LoginResponse; initData reads it back from
     * the same key.
     */
    public static String INTENT_LOGIN_RESPONSE = "intent_login_response";

    private OrgInfoView selectAreaOiv, orgNameOiv, orgAddressOiv;
    private RoundedImageView orgImgRiv;
    private TextView enterAppTv;
    private LinearLayout uploadImgLl;

    /**
     * One fixed cache file is shared by the picker, the cropper, the preview and the upload, and
     * whether it exists decides if a logo is uploaded.
     */
    private String imgPath;

    /**
     * Stays null until an upload succeeds, so registration without a picked image sends a null
     * logo URL.
     */
    private String logoUrl;

    private String name;
    /**
     * Province and city stay null until the user makes a choice in the region picker.
     */
    private String province;
    private String city;
    private String address;

    private LoginResponse loginResponse;

    //省市选取
    private List<String> provinceList;
    /**
     * Index-aligned with provinceList: entry i holds the city names of province i.
     */
    private List<List<String>> provinceCityList; //省市联动

    private UploadFileManager uploadFileManager;

    /**
     * The response is turned into a JSON string so it can travel as a plain string extra.
     */
    public static void start(Context context, LoginResponse loginResponse) {
        Intent intent = new Intent(context, OrgRegisterActivity.class);
        intent.putExtra(INTENT_LOGIN_RESPONSE, DataUtils.Obj2JsonStr(loginResponse));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_org_register);
        imgPath = GlobalSettingManager.GetCachePath() + "temp_upload_img" + ".jpg";
        // A fresh screen starts without an image left over from an earlier pick or session.
        if (savedInstanceState == null) {
            new File(imgPath).delete();
        }
        initData();
        initView();
    }

    private void initData(){
        loginResponse = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_LOGIN_RESPONSE), LoginResponse.class);
        uploadFileManager = UploadFileManager.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cropping is limited to a single 1:1 ratio, and the result is written back to imgPath.
        AspectRatio aspectRatio = new AspectRatio("1:1", 1f, 1f);
        int result = AlbumHelper.handleActivityResult(mActivity, imgPath, requestCode, resultCode, data, 0, new AspectRatio[]{aspectRatio}, true);
       // Only a successful pick refreshes the preview; updateConfirmStyle itself depends on the
       // name alone.
       if (result==AlbumHelper.RESULT_OK){
           updateOrgImage();
           updateConfirmStyle();
       }
    }

    private void initView() {
        //标题栏
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_org_register));

        TextView title = getTitleTextView();
        title.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_p));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);

        orgImgRiv = findViewById(R.id.org_img_riv);
        uploadImgLl = findViewById(R.id.upload_img_ll);
        orgNameOiv = findViewById(R.id.org_name_oiv);
        selectAreaOiv = findViewById(R.id.select_area_oiv);
        orgAddressOiv = findViewById(R.id.org_address_oiv);
        enterAppTv = findViewById(R.id.enter_app_tv);

        orgNameOiv.setViewStyle(Utils.getApp().getString(R.string.te_org_name),
                Utils.getApp().getString(R.string.te_please_input),true);
        orgAddressOiv.setViewStyle(Utils.getApp().getString(R.string.te_detail_address),
                Utils.getApp().getString(R.string.te_detail_address_hint),true);
        selectAreaOiv.setViewStyle(Utils.getApp().getString(R.string.te_select_area),
                Utils.getApp().getString(R.string.te_select_area_hint),false);

        orgNameOiv.setEllipsize(TextUtils.TruncateAt.END);
        orgNameOiv.setSingleLine(true);
        orgNameOiv.setInputListener(new OrgInfoView.InputListener() {
            @Override
            public void onInput(String text) {
                // Trimming makes whitespace-only input count as empty, so the confirm button stays
                // disabled for it.
                name = text.trim();
                updateConfirmStyle();
            }

            @Override
            public void onComplete(String text) {

            }
        });
        orgAddressOiv.setInputListener(new OrgInfoView.InputListener() {
            @Override
            public void onInput(String text) {
                // The address is sent as typed (trimmed) but plays no part in enabling the confirm
                // button.
                address = text.trim();
            }

            @Override
            public void onComplete(String text) {

            }
        });
        selectAreaOiv.setOnClickListener(v -> {
            // City data is loaded on the first tap; while provinceList is still null, later taps
            // try loading again.
            if (provinceList == null) {
                loadCity();
            }
            DialogUtils.showMultiItemPickerDialog(mActivity,
                    provinceList,
                    provinceCityList,
                    (firstIndex, secondIndex, thirdIndex, pickerView1) -> {
                        // Both indices point into the parallel lists, e.g. firstIndex 2 and
                        // secondIndex 0 select the first city of the third province.
                        province = provinceList.get(firstIndex);
                        city = provinceCityList.get(firstIndex).get(secondIndex);
                        selectAreaOiv.setValue(province+" "+provinceCityList.get(firstIndex).get(secondIndex));
                    });
        });

        // The same handler is used for the placeholder and the preview, so tapping an existing
        // logo lets the user replace it.
        View.OnClickListener clickListener = v -> AlbumHelper.showImagePickDialog(mActivity,imgPath);

        uploadImgLl.setOnClickListener(clickListener);
        orgImgRiv.setOnClickListener(clickListener);

        enterAppTv.setOnClickListener(v -> {
            // The upload path runs only when the cropped file is on disk; uploadLogo shows its own
            // loading and then calls registerOrg.
            if (StringUtils.isNotEmpty(imgPath) && FileUtils.isFileExists(imgPath)) {
                uploadLogo();
            }else {
                // registerOrg does not show loading itself, so it is shown here; the registerOrg
                // callbacks hide it on both success and failure.
                showLoading("", STYLE_TRANSPARENT);
                registerOrg();
            }
        });
    }

    private void updateConfirmStyle(){
         // The name is the only field checked; if it is null or empty, the button is both
         // unselected and disabled.
         if (StringUtils.isNotEmpty(name)){
             enterAppTv.setSelected(true);
             enterAppTv.setEnabled(true);
         }else {
             enterAppTv.setSelected(false);
             enterAppTv.setEnabled(false);
         }
    }

    private void updateOrgImage(){
        // A missing file brings the upload placeholder back; the preview image is left as it was.
        if (FileUtils.isFileExists(imgPath)){
            ImageManager.GetInstance().displayLocalImageWithSign(mActivity, imgPath, orgImgRiv);
            uploadImgLl.setVisibility(View.GONE);
        }else {
            uploadImgLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The whole asset is read into one string, with lines joined without separators. The object
     * under "86" holds four alphabetical groups of provinces, which are merged in the order A-G,
     * H-K, L-S, T-Z. Each province gives its display name in "address" and a "code"; that code is
     * also a top-level key whose object maps keys to city names, and they are collected in that
     * object's key order.
     */
    private void loadCity() {
        AssetManager assetManager = getAssets();
        BufferedReader reader = null;

        try {
            InputStream is = assetManager.open("city.json");

            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();

            JSONObject cityObject = JSON.parseObject(builder.toString());

            JSONObject cityCnObj = cityObject.getJSONObject("86");

            JSONArray provinceArr = cityCnObj.getJSONArray("A-G");
            // The A-G array is extended in place, so after these calls one array holds every group
            // in order.
            provinceArr.addAll(cityCnObj.getJSONArray("H-K"));
            provinceArr.addAll(cityCnObj.getJSONArray("L-S"));
            provinceArr.addAll(cityCnObj.getJSONArray("T-Z"));

            provinceList = new ArrayList<>();
            provinceCityList = new ArrayList<>();

            int provinceSize = provinceArr.size();

            for (int i = 0; i < provinceSize; i++) {

                // The index i here becomes the index the picker later uses for both provinceList
                // and provinceCityList.
                JSONObject provinceObj = provinceArr.getJSONObject(i);
                provinceList.add(provinceObj.getString("address"));

                List<String> cityList = new ArrayList<>();

                JSONObject cityListObj = cityObject.getJSONObject(provinceObj.getString("code"));
                for (String key : cityListObj.keySet()) {
                    cityList.add(cityListObj.getString(key));
                }
                provinceCityList.add(cityList);
            }

        } catch (IOException e) {
            // city data could not be read; the picker lists stay unset
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void uploadLogo(){
        showLoading("",STYLE_TRANSPARENT);
        uploadFileManager.uploadFile(imgPath, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onSuccess(UploadResultResponse uploadResultResponse) {
                // The URL is baseUrl followed directly by fileName, and the loading indicator is
                // left showing while registration continues.
                logoUrl = uploadResultResponse.baseUrl + uploadResultResponse.fileName;
                registerOrg();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // When the upload fails, registration is not attempted, and the user can tap
                // confirm again.
                hideLoading();
                networkManager.handleNetworkFailure(e,t);
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    private void registerOrg(){
        networkManager.registerOrg(name, province, city,address,logoUrl, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();

                // Registration completes the login: the saved response becomes the active token
                // and the temporary token is dropped.
                TeacherManager.GetInstance().setToken(loginResponse);
                TeacherManager.GetInstance().setTempToken(null);

                Teacher teacher = loginResponse.teacher;
                // Status 2 sends the teacher to finish their personal details, prefilled from the
                // login response; any other status goes straight to the main tabs.
                switch (teacher.status) {
                    //资料未完善
                    case 2:{
                        PersonalInformationActivity.startNoBack(mActivity,teacher.mobile,teacher.name,teacher.portraitUrl,teacher.sex,teacher.birthday,teacher.alias);
                        break;
                    }
                    default:{
                        TabActivity.startNoBack(mActivity);
                        break;
                    }
                }
                // The screen closes after either route, so it is not left behind the next one.
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // On failure nothing is stored, and the entered values remain for another attempt.
                hideLoading();
                networkManager.handleNetworkFailure(e,t);
            }
        });
    }
}
