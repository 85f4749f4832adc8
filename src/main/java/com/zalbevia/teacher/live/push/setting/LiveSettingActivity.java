/*
 * Collects a title, cover image, tag, visibility scope and two switches, then either creates a new
 * live room and opens the pusher screen, or updates or deletes an existing recorded video,
 * depending on the MODIFY_TYPE extra. initData reads the intent and requests pre-create or
 * pre-update data, and only once that response arrives does initView bind the views, so every view
 * field stays null until then. User edits write into shared fields (title, coverUrl, showType, the
 * switch flags), and each change calls updateConfirmBtn, which re-runs canConfirm to enable or
 * disable the confirm button. On confirm the selections become id lists sent through
 * networkManager. For a new live room with no default cover chosen, the local temp cover file is
 * uploaded first and its returned file name is sent instead.
 */
package com.zalbevia.teacher.live.push.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.live.push.camera.LivePusherActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveroomDetailResponse;
import com.zalbevia.teacher.response.LiveroomPreCreateResponse;
import com.zalbevia.teacher.response.RecordPreUpdateResponse;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ImagePreviewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * One onClick switches on the view id for the header delete button, cover views, scope button,
 * both switches and the confirm button.
 */
public class LiveSettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys read in initData; the LIVEROOM value is a JSON string, not a parcelable.
     */
    public static final String LIVEROOM = "LIVEROOM";
    public static final String MODIFY_TYPE = "MODIFY_TYPE";
    /**
     * Mode codes: MODIFY_LIVE creates a live room, MODIFY_RECORD edits an existing recording;
     * every mode check compares against these two.
     */
    public static final int MODIFY_LIVE = 1;
    public static final int MODIFY_RECORD = 2;
    private static final String TAG = "LiveSettingActivity";
    // Display names of the visibility scopes, keyed by show type
    private static final Map<Byte,String> showTypeStrMap = new HashMap<Byte, String>(){{
        // The keys 8, 12, 16 and 20 are the same showType codes that showSelectScopeDialog and
        // updateSelectScopeViews switch on; any other code from the server gets a null label. The
        // map is built when the class loads, using the application from Utils.getApp().
        put((byte) 8, Utils.getApp().getString(R.string.te_string_id1185));
        put((byte) 12, Utils.getApp().getString(R.string.te_string_id1186));
        put((byte) 16, Utils.getApp().getString(R.string.te_string_id1177));
        put((byte) 20, Utils.getApp().getString(R.string.te_string_id1188));
    }};
    /**
     * Set by the pre-create request and non-null only in MODIFY_LIVE mode; initView,
     * showSelectCoverDialog, showSelectScopeDialog and updateSelectScopeViews read it.
     */
    LiveroomPreCreateResponse preCreateResponse;
    /**
     * Record-mode counterpart of preCreateResponse, set by the pre-update request.
     */
    RecordPreUpdateResponse recordPreUpdateResponse;
    int modifyType=MODIFY_LIVE;
    /**
     * Starts as the copy decoded from the intent, of which only the id is used for the first
     * request; it is then replaced by the server's recordVideo.
     */
    Liveroom recordLiveroom;
    boolean isInvitationCodeOpen;
    boolean isRecordOpen;
    View recordSwitchLayout;
    ImageView recordSwitchBtn;
    /**
     * Sent to createLiveroom or updateRecord; orgIds and classIds are replaced from the adapter
     * only when showType matches, otherwise they keep their earlier value (empty at first).
     */
    List<Integer> liveroomTagIds;
    List<Integer> orgIds;
    List<Integer> classIds;
    ListView selectScopeListView;
    SelectScopeAdapter selectScopeAdapter;
    GridView tagGridView;
    LiveTagAdapter liveTagAdapter;
    TextView titleTextView;
    TextView coverTextView;
    View recordClockView;
    TextView recordTimeTextView;
    View coverLayout;
    View liveCoverLayout;
    ImageView liveCoverImgView;
    View liveCoverClearBtn;
    View recordCoverLayout;
    ImageView recordCoverImgView;
    TextView recordVideoLengthTextView;
    TextView tagTextView;
    TextView selectScopeBtn;
    View selectScopeLayout;
    TextView selectScopeTextView;
    View selectScopeTipTextView;
    View inviteLayout;
    ImageView inviteSwitchBtn;
    TextView confirmBtn;
    EditText titleEditText;
    String title;
    /**
     * Remote default cover; when empty, the local file at tempCoverFilePath is the cover. Choosing
     * a local image clears this, so at most one source is active in practice.
     */
    String coverUrl;
    /**
     * Boxed so null can mean no scope chosen yet, which canConfirm rejects; comparisons such as
     * showType==8 unbox it.
     */
    Byte showType;
    Handler handler;
    /**
     * Fixed local path for the cropped or picked cover; its existence alone counts as a chosen
     * cover.
     */
    String tempCoverFilePath;
    private Uri cropUri;
    /**
     * File name returned by the cover upload; it stays null when a default coverUrl is used.
     */
    String coverName;

    /**
     * No extras, so initData falls back to the field's initial MODIFY_LIVE.
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, LiveSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * The liveroom travels as a JSON string and is decoded back in initData.
     */
    public static void Start(Context context,int modifyType,Liveroom liveroom) {
        Intent intent = new Intent(context, LiveSettingActivity.class);
        intent.putExtra(MODIFY_TYPE,modifyType);
        intent.putExtra(LIVEROOM, DataUtils.Obj2JsonStr(liveroom));
        context.startActivity(intent);
    }


    /**
     * A default cover picked in the cover dialog arrives here; setting coverUrl makes the remote
     * image take precedence over any local temp file. Events with null data are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.DefaultLiveCoverSelectEvent event) {
        if(event.getData()!=null){
            coverUrl = (String) event.getData();
            updateLiveCoverViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_livesetting);
        // Only starts loading; the views are bound later, when the network response arrives.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData(){
        handler = new Handler();
        // Falls back to the current field value, MODIFY_LIVE, when the extra is absent.
        modifyType = getIntent().getIntExtra(MODIFY_TYPE,modifyType);
        recordLiveroom = DataUtils.JsonStr2Obj(getIntent().getStringExtra(LIVEROOM),Liveroom.class);
        // The file name is fixed, so a file left from an earlier session would look like a chosen
        // cover to canConfirm; deleteTempFile below removes it first.
        tempCoverFilePath = GlobalSettingManager.GetLiveuploadCachePath() + "live_cover_temp.jpg";
        cropUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        deleteTempFile();
        liveroomTagIds = new ArrayList<>();
        orgIds = new ArrayList<>();
        classIds = new ArrayList<>();
        isInvitationCodeOpen = false;
        // Defaults: invitation code off, recording on.
        isRecordOpen = true;
        if(modifyType==MODIFY_LIVE){
            getLiveroomPrecreateInfo();
        }else{
            getRecordPreUpdateInfo();
        }
    }

    /**
     * Shows loading, then on success stores the response and builds the views; on failure it shows
     * a retry view whose tap re-runs this same request.
     */
    private void getLiveroomPrecreateInfo() {
        showLoading(null);
        networkManager.getLiveroomPrecreateInfo(new RequestListener<LiveroomPreCreateResponse>() {
            @Override
            public void onSuccess(LiveroomPreCreateResponse liveroomPreCreateResponse) {
                hideLoading();
                preCreateResponse = liveroomPreCreateResponse;
                // Must follow the assignment above, because initView reads
                // preCreateResponse.liveroomTags.
                initView();
                // The server's hint text is shown as a toast only when it is non-empty.
                if(StringUtils.isNotEmpty(liveroomPreCreateResponse.hintText))
                    ToastUtils.showShort(liveroomPreCreateResponse.hintText);
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                networkManager.handleNetworkFailure(baseException, throwable);
                LiveSettingActivity.this.showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getLiveroomPrecreateInfo();
                    }
                });
                hideLoading();
            }
        });
    }

    private void getRecordPreUpdateInfo() {
        showLoading(null);
        // Uses the id from the liveroom decoded out of the intent.
        networkManager.getRecordPreUpdateInfo(recordLiveroom.id,new RequestListener<RecordPreUpdateResponse>() {
            @Override
            public void onSuccess(RecordPreUpdateResponse recordPreUpdateResponse) {
                hideLoading();
                LiveSettingActivity.this.recordPreUpdateResponse = recordPreUpdateResponse;
                // Replaces the intent copy with the server version, which updateRecordView then
                // reads.
                LiveSettingActivity.this.recordLiveroom = recordPreUpdateResponse.recordVideo;
                initView();
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                networkManager.handleNetworkFailure(baseException, throwable);
                LiveSettingActivity.this.showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRecordPreUpdateInfo();
                    }
                });
                hideLoading();

            }
        });
    }

    /**
     * Binds views and wires listeners. Live mode enables cover picking; record mode shows the
     * record time and cover, adds a header delete button, hides the record switch and pre-fills
     * every field from recordLiveroom.
     */
    private void initView(){
        addBackBtn();
        if(modifyType == MODIFY_LIVE){
            setTitle(Utils.getApp().getString(R.string.te_string_id1258));
        }else{
            setTitle(Utils.getApp().getString(R.string.te_string_id1259));
            getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id664));
            getRightTextView().setOnClickListener(this);
        }
        titleTextView = (TextView) findViewById(R.id.livesetting_title_text);
        titleEditText = (EditText) findViewById(R.id.livesetting_title_edit);
        if(modifyType == MODIFY_LIVE){
            titleTextView.setText(Utils.getApp().getString(R.string.te_string_id1261));
        }else{
            titleTextView.setText(Utils.getApp().getString(R.string.te_string_id1262));
        }
        interceptEditEnter(titleEditText);
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Holds the raw, untrimmed text; trimming happens only when startLive or
                // editRecord submits.
                title = charSequence.toString();
                updateConfirmBtn();
            }

            @Override public void afterTextChanged(Editable editable) {}
        });
        coverTextView = (TextView) findViewById(R.id.livesetting_cover_text);
        recordClockView = findViewById(R.id.livesetting_record_clockImg);
        recordTimeTextView = (TextView) findViewById(R.id.livesetting_record_time);
        coverLayout = findViewById(R.id.livesetting_cover_layout);
        liveCoverLayout = findViewById(R.id.livesetting_liveImg_layout);
        liveCoverImgView = (ImageView) findViewById(R.id.livesetting_liveImg);
        liveCoverClearBtn = findViewById(R.id.livesetting_liveImg_clearBtn);
        recordCoverLayout = findViewById(R.id.livesetting_recordImg_layout);
        recordCoverImgView = (ImageView) findViewById(R.id.livesetting_recordImg);
        recordVideoLengthTextView = (TextView) findViewById(R.id.livesetting_record_videoLength);
        if(modifyType == MODIFY_LIVE){
            coverTextView.setText(Utils.getApp().getString(R.string.te_string_id1263));
            coverLayout.setOnClickListener(this);
            liveCoverLayout.setOnClickListener(this);
            liveCoverClearBtn.setOnClickListener(this);
        }else{
            coverTextView.setText(Utils.getApp().getString(R.string.te_string_id1264));
            recordClockView.setVisibility(View.VISIBLE);
            recordTimeTextView.setVisibility(View.VISIBLE);
            recordCoverLayout.setVisibility(View.VISIBLE);
        }
        tagTextView = (TextView) findViewById(R.id.livesetting_tag_text);
        tagGridView = (GridView) findViewById(R.id.livesetting_tag_gridView);
        // Fit as many tag cells as the screen width (in dp) allows
        int tagWidth = 82, padding = 14;
        float logicPx = ViewUtils.px2dp(this, ScreenUtils.getScreenWidth());
        // The cast wraps the float expression, then integer division drops the remainder: a 360 dp
        // screen gives (360 - 28 + 10) = 342, and 342 / 82 = 4 columns.
        int column = (int)(logicPx - padding * 2 + 10) / tagWidth;
        tagGridView.setNumColumns(column);
        if(modifyType == MODIFY_LIVE){
            tagTextView.setText(Utils.getApp().getString(R.string.te_string_id1265));
            liveTagAdapter = new LiveTagAdapter(this, R.layout.te_item_live_tag, preCreateResponse.liveroomTags);
        }else{
            tagTextView.setText(Utils.getApp().getString(R.string.te_string_id1266));
            liveTagAdapter = new LiveTagAdapter(this, R.layout.te_item_live_tag, recordPreUpdateResponse.liveroomTags);
        }
        // Selecting a tag can change whether confirm is allowed.
        liveTagAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateConfirmBtn();
            }
        });
        tagGridView.setAdapter(liveTagAdapter);
        selectScopeBtn = (TextView) findViewById(R.id.livesetting_selectScope_btn);
        selectScopeLayout = findViewById(R.id.livesetting_selectClass_layout);
        selectScopeTextView = (TextView) findViewById(R.id.livesetting_selectScope_text);
        selectScopeTipTextView = findViewById(R.id.livesetting_selectClass_tip);
        selectScopeListView = (ListView) findViewById(R.id.livesetting_selectClass_listView);
        // Starts empty; updateSelectScopeViews fills it once a class or organization scope is
        // chosen.
        selectScopeAdapter = new SelectScopeAdapter(this, R.layout.te_item_select_class, new ArrayList<SelectScopeAdapter.ClassAndOrg>());
        selectScopeAdapter.setSelectScopeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateConfirmBtn();
            }
        });
        selectScopeListView.setAdapter(selectScopeAdapter);
        selectScopeBtn.setOnClickListener(this);
        if(modifyType == MODIFY_LIVE){
            selectScopeTipTextView.setVisibility(View.VISIBLE);
        }else{

            selectScopeTipTextView.setVisibility(View.GONE);
        }
        inviteLayout = findViewById(R.id.livesetting_invite_layout);
        inviteSwitchBtn = (ImageView) findViewById(R.id.livesetting_invite_switchBtn);
        inviteSwitchBtn.setOnClickListener(this);
        // Switch images start from the defaults set in initData.
        inviteSwitchBtn.setSelected(isInvitationCodeOpen);
        recordSwitchLayout = findViewById(R.id.livesetting_record_switchLayout);
        recordSwitchBtn = (ImageView) findViewById(R.id.livesetting_record_switchBtn);
        recordSwitchBtn.setOnClickListener(this);
        recordSwitchBtn.setSelected(isRecordOpen);
        if(modifyType==MODIFY_RECORD)
            recordSwitchLayout.setVisibility(View.GONE);
        confirmBtn = (TextView) findViewById(R.id.livesetting_confirmBtn);
        confirmBtn.setOnClickListener(this);
        if(modifyType==MODIFY_RECORD)
            confirmBtn.setText(Utils.getApp().getString(R.string.te_string_id72));

        // The record pre-fill must run last, because it needs the tag and scope adapters created
        // above.
        if(modifyType==MODIFY_RECORD)
            updateRecordView();
    }

    /**
     * Copies the recording into fields and views. updateSelectScopeViews rebuilds the scope list
     * with every item unchecked, so the saved classes or organizations are checked only after it;
     * in the reverse order the checks would be wiped.
     */
    private void updateRecordView(){
        if(modifyType==MODIFY_RECORD){
            titleEditText.setText(recordLiveroom.title);
            title = recordLiveroom.title;
            recordTimeTextView.setText(CommonUtils.GetDateAndTimeString(recordLiveroom.recordVideoUpdateTime));
            ImageManager.GetInstance(this).displayDefaultImage(recordLiveroom.coverUrl,recordCoverImgView);
            recordVideoLengthTextView.setText(CommonUtils.GetFormatVideoLengthStr(recordLiveroom.recordVideoLength));
            // Only the first tag of the recording is preselected, matching the single tag id sent
            // on submit.
            liveTagAdapter.setSelectedLiveroomTag(recordLiveroom.tags.get(0).id);
            showType = recordLiveroom.showType;
            updateSelectScopeViews();
            if(showType==8){
                if(recordLiveroom.authClasses!=null && recordLiveroom.authClasses.size()>0){
                    selectScopeAdapter.setCheckedClasses(recordLiveroom.authClasses);
                }
            }
            if(showType==12){
                if(recordLiveroom.authOrgs!=null && recordLiveroom.authOrgs.size()>0){
                    selectScopeAdapter.setCheckedOrgs(recordLiveroom.authOrgs);
                }
            }
            // The invitation counts as open when the recording already has a non-empty code.
            isInvitationCodeOpen = StringUtils.isNotEmpty(recordLiveroom.invitationCode);
            updateInviteView();
            updateConfirmBtn();
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // This header button is wired only in record mode. After the user confirms, the
            // recording is deleted; both outcomes remove that header from the shared HTTP client
            // so later requests do not carry it, and success posts RecordLiveUpdateEvent and
            // closes the screen.
            case R.id.header_righttextbtn:
                showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id1268), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading(null,BaseActivity.STYLE_TRANSPARENT);
                        networkManager.deleteRecord(recordLiveroom.id, new RequestListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse baseResponse) {
                                networkManager.getAsyncHttpClient().removeHeader("6tt-recordLiveroomId");
                                hideLoading();
                                EventManager.GetInstance().post(new EventConsts.RecordLiveUpdateEvent());
                                finish();
                            }

                            @Override
                            public void onFailure(BaseException baseException, Throwable throwable) {
                                networkManager.getAsyncHttpClient().removeHeader("6tt-recordLiveroomId");
                                hideLoading();
                                networkManager.handleNetworkFailure(baseException, throwable);
                            }

                        });
                    }
                },null);
                break;
            case R.id.livesetting_cover_layout:
                showSelectCoverDialog();
                break;
            // Previews the remote cover when set, otherwise the local temp file, passing the extra
            // true flag for the file path.
            case R.id.livesetting_liveImg_layout:
                if(StringUtils.isNotEmpty(coverUrl)){
                    ImagePreviewDialog.start(mActivity,coverUrl);
                }else{
                    ImagePreviewDialog.start(mActivity,tempCoverFilePath,true);
                }
                break;
            // Clears both cover sources, so updateLiveCoverViews hides the preview and canConfirm
            // fails until a new cover is chosen.
            case R.id.livesetting_liveImg_clearBtn:
                coverUrl = null;
                File tempFile = new File(tempCoverFilePath);
                if(tempFile.exists()) tempFile.delete();
                updateLiveCoverViews();
                break;
            case R.id.livesetting_selectScope_btn:
                showSelectScopeDialog();
                break;
            case R.id.livesetting_invite_switchBtn:
                isInvitationCodeOpen=!isInvitationCodeOpen;
                updateInviteView();
                break;
            case R.id.livesetting_record_switchBtn:
                // Only createLiveroom sends this flag; updateRecord does not.
                isRecordOpen=!isRecordOpen;
                updateRecordOpenView();
                break;
            case R.id.livesetting_confirmBtn:
                if (modifyType==MODIFY_LIVE)
                    startLive();
                else
                    editRecord();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A helper result of 1 is handled as a new local cover at tempCoverFilePath, so coverUrl
        // is cleared to let that file win.
        if (AlbumHelper.handleActivityResult(mActivity, tempCoverFilePath,requestCode, resultCode, intent) == 1) {
            coverUrl = null;
            updateLiveCoverViews();
        }
    }

    private void showSelectCoverDialog(){
        // Offers the server's default cover URLs alongside the album, using request code 1004; it
        // reads preCreateResponse, and the cover layout is clickable only in live mode.
        AlbumHelper.showCoverImagePickDialog(this, tempCoverFilePath,preCreateResponse.defaultCoverUrls, 1004);
    }

    /**
     * Precedence: a non-empty coverUrl is shown first, then an existing temp file, otherwise the
     * preview is hidden; either way confirm is re-evaluated.
     */
    private void updateLiveCoverViews(){
        if(StringUtils.isEmpty(coverUrl)){
            File tempFile = new File(tempCoverFilePath);
            if(tempFile.exists()){
                liveCoverLayout.setVisibility(View.VISIBLE);
                ImageManager.GetInstance(this).displayLocalImageWithSign(this,tempCoverFilePath,liveCoverImgView);
            }else{
                liveCoverLayout.setVisibility(View.GONE);
            }
        }else{
            liveCoverLayout.setVisibility(View.VISIBLE);
            ImageManager.GetInstance(this).displayDefaultImage(coverUrl,liveCoverImgView);
        }
        updateConfirmBtn();
    }

    private void deleteTempFile(){
        File file = new File(tempCoverFilePath);
        if(file.exists()) file.delete();
    }

    /**
     * Builds a bottom dialog with one button per show type the server allows, in server order.
     * Labels and listeners are paired by index, which holds while every allowed type is one of the
     * four codes handled in the switch. Each listener only sets showType and refreshes.
     */
    private void showSelectScopeDialog(){
        List<String> btnList = new ArrayList<>();
        List<View.OnClickListener> listeners = new ArrayList<>();
        View.OnClickListener classListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType = (byte) 8;
                updateSelectScopeViews();
            }
        };
        View.OnClickListener orgListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType = (byte) 12;
                updateSelectScopeViews();
            }
        };
        View.OnClickListener inviteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType = (byte) 20;
                updateSelectScopeViews();
            }
        };
        View.OnClickListener publicListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType = (byte) 16;
                updateSelectScopeViews();
            }
        };
        for(Byte type : (modifyType==MODIFY_LIVE? preCreateResponse.showTypes:recordPreUpdateResponse.showTypes)){
            btnList.add(showTypeStrMap.get(type));
            switch (type){
                case 8:
                    listeners.add(classListener);
                    break;
                case 12:
                    listeners.add(orgListener);
                    break;
                case 20:
                    listeners.add(inviteListener);
                    break;
                case 16:
                    listeners.add(publicListener);
                    break;
            }
        }
        showBottomDialog(btnList, listeners);
    }

    /**
     * Rebuilds the scope list for the current showType. Codes 16 and 20 hide the list; 12 lists
     * organizations and 8 lists classes. A null showType clears the button text and hides the
     * list.
     */
    private void updateSelectScopeViews(){
        if(showType!=null){
            selectScopeBtn.setText(showTypeStrMap.get(showType));
            List<Clazz> clazzList = modifyType==MODIFY_LIVE? preCreateResponse.classes:recordPreUpdateResponse.classes;
            List<Organization> organizationList = modifyType==MODIFY_LIVE?preCreateResponse.orgs:recordPreUpdateResponse.orgs;
            switch (showType){
                case 16:
                case 20:
                    selectScopeLayout.setVisibility(View.GONE);
                    updateInviteView();
                    break;
                case 12:
                    List<SelectScopeAdapter.ClassAndOrg> orgList = new ArrayList<>();
                    for (Organization org : organizationList) {
                        SelectScopeAdapter.ClassAndOrg coItem = new SelectScopeAdapter.ClassAndOrg();
                        coItem.organization = org;
                        // This resets the check flag on the objects kept in the response, so
                        // switching scope or reopening the same one drops the earlier picks.
                        coItem.organization.isChecked = false;
                        orgList.add(coItem);
                    }
                    selectScopeAdapter.clear();
                    selectScopeAdapter.addAll(orgList);
                    selectScopeAdapter.notifyDataSetChanged();
                    selectScopeTextView.setText(Utils.getApp().getString(R.string.te_string_id1270));
                    selectScopeLayout.setVisibility(View.VISIBLE);
                    updateInviteView();
                    break;
                case 8:
                    List<SelectScopeAdapter.ClassAndOrg> classList = new ArrayList<>();
                    for (Clazz clazz : clazzList) {
                        SelectScopeAdapter.ClassAndOrg caItem = new SelectScopeAdapter.ClassAndOrg();
                        caItem.clazz = clazz;
                        caItem.clazz.isChecked = false;
                        classList.add(caItem);
                    }
                    selectScopeAdapter.clear();
                    selectScopeAdapter.addAll(classList);
                    selectScopeAdapter.notifyDataSetChanged();
                    selectScopeTextView.setText(Utils.getApp().getString(R.string.te_string_id290));
                    selectScopeLayout.setVisibility(View.VISIBLE);
                    updateInviteView();
                    break;
            }
        }else{
            selectScopeBtn.setText("");
            selectScopeLayout.setVisibility(View.GONE);
        }
        updateConfirmBtn();
    }

    private void updateInviteView(){
        // Code 20 hides the invite switch; isInvitationCodeOpen is left as is here, but submitting
        // forces it to false for that code.
        if(showType!=null && showType == 20){
            inviteLayout.setVisibility(View.GONE);
        }else{
            inviteLayout.setVisibility(View.VISIBLE);
            inviteSwitchBtn.setSelected(isInvitationCodeOpen);
        }
    }
    private void updateRecordOpenView(){
        recordSwitchBtn.setSelected(isRecordOpen);

    }

    /**
     * Selected drives the enabled look and clickable blocks taps, so both follow the same
     * canConfirm result.
     */
    private void updateConfirmBtn(){
        boolean canConfirm = canConfirm();
        confirmBtn.setSelected(canConfirm);
        confirmBtn.setClickable(canConfirm);
    }

    private void editRecord(){
        // Checks again on submit instead of relying on the button's clickable state.
        if(!canConfirm()) return;
        showLoading(null);
        title = titleEditText.getText().toString().trim();
        // Tag ids go into the list kept on the activity, emptied first rather than a fresh one.
        liveroomTagIds.clear();
        liveroomTagIds.add(liveTagAdapter.getSelectedTag().id);
        // Ids are read from the adapter only for the matching scope; for example with showType 12,
        // classIds keeps its earlier value and orgIds gets the checked organizations.
        if(showType==8)
            classIds = selectScopeAdapter.getCheckedClazzIds();
        if(showType==12)
            orgIds = selectScopeAdapter.getCheckedOrgIds();
        // Code 20 forces the invitation flag off even if the switch was on.
        if(showType==20)
            isInvitationCodeOpen = false;
        updateRecord();
    }
    private void startLive(){
        if(!canConfirm()) return;
        showLoading(null);
        title = titleEditText.getText().toString().trim();
        liveroomTagIds.clear();
        liveroomTagIds.add(liveTagAdapter.getSelectedTag().id);
        if(showType==8)
            classIds = selectScopeAdapter.getCheckedClazzIds();
        if(showType==12)
            orgIds = selectScopeAdapter.getCheckedOrgIds();
        if(showType==20)
            isInvitationCodeOpen = false;
        // With a default cover, coverUrl is set, coverName stays null and the room is created
        // directly; with a local image, coverUrl is empty, so the temp file is uploaded and its
        // returned fileName goes into coverName.
        if(StringUtils.isNotEmpty(coverUrl)){
            createLiveroom();
        }else{
            UploadFileManager.getInstance().uploadFile(tempCoverFilePath, new ProgressRequestListener<UploadResultResponse>() {
                @Override
                public void onProgress(float v) {}

                @Override
                public void onSuccess(UploadResultResponse uploadResultResponse) {
                    coverName = uploadResultResponse.fileName;
                    createLiveroom();
                }

                @Override
                public void onFailure(BaseException baseException, Throwable throwable) {
                    hideLoading();
                    networkManager.handleNetworkFailure(baseException, throwable);
                }
            });
        }
    }

    /**
     * On success the pusher screen opens with the returned liveroom, and this screen finishes so
     * back does not return to it.
     */
    private void createLiveroom(){
        networkManager.createLiveroom(title,coverUrl,coverName,liveroomTagIds,showType, orgIds, classIds, isInvitationCodeOpen,isRecordOpen, new RequestListener<LiveroomDetailResponse>() {
            @Override
            public void onSuccess(LiveroomDetailResponse liveroomDetailResponse) {
                hideLoading();
                LivePusherActivity.Start(LiveSettingActivity.this,liveroomDetailResponse.liveroom);
                finish();
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(baseException, throwable);
            }
        });
    }
    private void updateRecord(){
        // Record edits send neither a cover nor the record flag, only the title, tag, scope ids
        // and invitation flag.
        networkManager.updateRecord(recordLiveroom.id,title,liveroomTagIds,showType, orgIds, classIds, isInvitationCodeOpen, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                EventManager.GetInstance().post(new EventConsts.RecordLiveUpdateEvent());
                finish();
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(baseException, throwable);
            }
        });
    }
    /**
     * Both modes need a non-empty title, a selected tag and a non-null showType, and scopes 8 and
     * 12 also need at least one checked item; only live mode also needs a cover (a remote URL or
     * an existing temp file). For example, live mode with title and tag set, only a temp file as
     * cover and showType 12 with nothing checked returns false; the same input with showType 16
     * returns true.
     */
    private boolean canConfirm(){
        if(modifyType == MODIFY_LIVE){
            if(StringUtils.isEmpty(title)) return false;
            if(StringUtils.isEmpty(coverUrl) && !new File(tempCoverFilePath).exists()) return false;
            if(liveTagAdapter.getSelectedTag()==null) return false;
            if (showType == null) return false;
            if (showType==8 || showType==12){
                return selectScopeAdapter.isAtLeastOneSelected();
            }
        }else{
            if(StringUtils.isEmpty(title)) return false;
            if(liveTagAdapter.getSelectedTag()==null) return false;
            if (showType == null) return false;
            if (showType==8 || showType==12){
                return selectScopeAdapter.isAtLeastOneSelected();
            }
        }
        return true;
    }
}
