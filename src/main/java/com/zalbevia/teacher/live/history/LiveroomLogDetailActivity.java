/*
 * Shows the detail of one past live session: a live section with time, play count, cover,
 * duration, title, first tag and visibility scope, an optional list of audience classes, and an
 * optional recorded-video section. Start puts the liveroom id in the intent; onCreate reads it and
 * calls refreshData, whose success callback stores the response and only then runs initView, which
 * reads every field from that stored response. A failed request shows a no-network hint whose
 * click runs refreshData again. getScopeStr turns a show type plus its class or organization list
 * into the scope text, with one overload for LiveroomLog and one for Liveroom.
 */
package com.zalbevia.teacher.live.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveroomLogDetailResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.response.vo.LiveroomLog;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.student.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LiveroomLogDetailActivity extends BaseActivity {

    /**
     * Fixed labels keyed by show type, resolved from string resources once, when the class is
     * first loaded. Keys are boxed Byte values, so a lookup matches only when given a Byte; an
     * Integer with the same number would not be equal to them.
     */
    private static final Map<Byte, String> showTypeStrMap = new HashMap<Byte, String>() {{
        put((byte) 8, Utils.getApp().getString(R.string.te_string_id1185));
        put((byte) 12, Utils.getApp().getString(R.string.te_string_id1186));
        put((byte) 16, Utils.getApp().getString(R.string.te_string_id1177));
        put((byte) 20, Utils.getApp().getString(R.string.te_string_id1188));
    }};

    /**
     * Intent extra key shared by Start and onCreate.
     */
    private static final String LIVEROOM_ID = "LIVEROOM_ID";

    /**
     * Set only in the success callback, and initView, which reads it, runs only after that.
     */
    LiveroomLogDetailResponse logDetailResponse;

    int liveroomId;

    /**
     * Launches this screen for one liveroom id.
     */
    public static void Start(Context context, int liveroomId) {
        Intent i = new Intent(context, LiveroomLogDetailActivity.class);
        i.putExtra(LIVEROOM_ID, liveroomId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_liveroomlog_detail);
        // Falls back to -1 when the extra is missing, and that value is still sent with the
        // request.
        this.liveroomId = getIntent().getIntExtra(LIVEROOM_ID, -1);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id1189));
        refreshData();
    }

    /**
     * Called from onCreate and from the hint's retry click; it hides any earlier hint before
     * asking again.
     */
    private void refreshData() {
        showLoading(null);
        hideHintView();
        networkManager.getLiveroomLogDetail(liveroomId, new RequestListener<LiveroomLogDetailResponse>() {
            @Override
            public void onSuccess(LiveroomLogDetailResponse logDetailResponse) {
                LiveroomLogDetailActivity.this.hideLoading();
                LiveroomLogDetailActivity.this.logDetailResponse = logDetailResponse;
                // initView needs the stored response, so it runs here rather than in onCreate.
                initView();
            }

            @Override
            public void onFailure(BaseException exception, Throwable cause) {
                LiveroomLogDetailActivity.this.hideLoading();
                LiveroomLogDetailActivity.this.networkManager.handleNetworkFailure(exception, cause);
                // A click on the hint starts a full new request.
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshData();
                    }
                });
            }
        });
    }

    /**
     * Fills every view from logDetailResponse; the live section is always filled, while the
     * audience and record sections appear only when their data exist.
     */
    private void initView() {
        TextView liveTimeView = (TextView) findViewById(R.id.liveroomLog_liveTime);
        TextView livePlayCountView = (TextView) findViewById(R.id.liveroomLog_livePlayCount);
        ImageView liveCoverView = (ImageView) findViewById(R.id.liveroomLog_liveCover);
        TextView liveLengthView = (TextView) findViewById(R.id.liveroomLog_liveLength);
        TextView liveTitleView = (TextView) findViewById(R.id.liveroomLog_liveTitle);
        TextView liveTagView = (TextView) findViewById(R.id.liveroomLog_liveTag);
        TextView liveScopeView = (TextView) findViewById(R.id.liveroomLog_liveScope);
        liveTimeView.setText(CommonUtils.GetDateAndTimeString(logDetailResponse.liveroomLog.startTime));
        livePlayCountView.setText(Utils.getApp().getString(R.string.te_string_id1190) + logDetailResponse.liveroomLog.liveWatchCount);
        ImageManager.GetInstance(this).displayDefaultImage(logDetailResponse.liveroomLog.coverUrl, liveCoverView);
        // Duration is the end time minus the start time, passed to the formatter as one number;
        // for example, a start of 1000 and an end of 61000 give 60000.
        liveLengthView.setText(CommonUtils.GetFormatVideoLengthStr(logDetailResponse.liveroomLog.endTime - logDetailResponse.liveroomLog.startTime));
        liveTitleView.setText(logDetailResponse.liveroomLog.title);
        // Only the first tag is shown.
        liveTagView.setText(logDetailResponse.liveroomLog.tags.get(0).name);
        liveScopeView.setText(Utils.getApp().getString(R.string.te_string_id1191) + getScopeStr(logDetailResponse.liveroomLog));

        View liveAudienceLayout = findViewById(R.id.liveroomLog_audienceLayout);
        ListView liveAudienceListView = (ListView) findViewById(R.id.liveroomLog_audienceList);
        // A null or empty class list hides the whole audience block instead of showing an empty
        // list.
        if (logDetailResponse.liveroomLog.audienceClasses == null || logDetailResponse.liveroomLog.audienceClasses.size() <= 0) {
            liveAudienceLayout.setVisibility(View.GONE);
        } else {
            liveAudienceLayout.setVisibility(View.VISIBLE);
            // The adapter takes the liveroomId from the log itself, not the id from the intent,
            // for its per-class requests.
            liveAudienceListView.setAdapter(new LiveLogAudienceAdapter(this, R.layout.te_item_livelog_audience,
                    logDetailResponse.liveroomLog.audienceClasses, logDetailResponse.liveroomLog.liveroomId));
        }

        View recordVideoLayout = findViewById(R.id.liveroomLog_recordLayout);
        TextView recordTimeView = (TextView) findViewById(R.id.liveroomLog_recordTime);
        TextView recordPlayCountView = (TextView) findViewById(R.id.liveroomLog_recordPlayCount);
        ImageView recordCoverView = (ImageView) findViewById(R.id.liveroomLog_recordCover);
        TextView recordLengthView = (TextView) findViewById(R.id.liveroomLog_recordLength);
        TextView recordTitleView = (TextView) findViewById(R.id.liveroomLog_recordTitle);
        TextView recordTagView = (TextView) findViewById(R.id.liveroomLog_recordTag);
        TextView recordScopeView = (TextView) findViewById(R.id.liveroomLog_recordScope);
        TextView recordInviteView = (TextView) findViewById(R.id.liveroomLog_recordInvite);
        // With no record for this session, the section stays hidden and none of its views are
        // filled.
        if (logDetailResponse.recordVideo == null) {
            recordVideoLayout.setVisibility(View.GONE);
        } else {
            recordVideoLayout.setVisibility(View.VISIBLE);
            recordTimeView.setText(CommonUtils.GetDateAndTimeString(logDetailResponse.recordVideo.recordVideoUpdateTime));
            recordPlayCountView.setText(Utils.getApp().getString(R.string.te_string_id1190) + logDetailResponse.recordVideo.recordVideoWatchCount);
            ImageManager.GetInstance(this).displayDefaultImage(logDetailResponse.recordVideo.coverUrl, recordCoverView);
            recordLengthView.setText(CommonUtils.GetFormatVideoLengthStr(logDetailResponse.recordVideo.recordVideoLength));
            recordTitleView.setText(logDetailResponse.recordVideo.title);
            recordTagView.setText(logDetailResponse.recordVideo.tags.get(0).name);
            recordScopeView.setText(Utils.getApp().getString(R.string.te_string_id1191) + getScopeStr(logDetailResponse.recordVideo));
            // A non-empty invitation code is appended to its label; otherwise a separate fixed
            // string is shown.
            if (StringUtils.isNotEmpty(logDetailResponse.recordVideo.invitationCode)) {
                recordInviteView.setText(Utils.getApp().getString(R.string.te_string_id1194) + logDetailResponse.recordVideo.invitationCode);
            } else {
                recordInviteView.setText(Utils.getApp().getString(R.string.te_string_id1195));
            }
        }
    }

    /**
     * Show type 8 lists the authorized class names and 12 the organization names, each joined by
     * "、"; 16 and 20 use the fixed labels from showTypeStrMap; any other type gives an empty
     * string.
     */
    private String getScopeStr(LiveroomLog log) {
        switch (log.showType) {
            case 8:
                StringBuilder localClassesBuilder = new StringBuilder();
                for (Clazz clazz : log.authClasses) {
                    localClassesBuilder.append(clazz.info + "、");
                }
                // Drops the trailing separator: classes "A" and "B" build "A、B、" and return "A、B".
                return localClassesBuilder.deleteCharAt(localClassesBuilder.length() - 1).toString();
            case 12:
                StringBuilder orgsBuilder = new StringBuilder();
                for (Organization org : log.authOrgs) {
                    orgsBuilder.append(org.name + "、");
                }
                return orgsBuilder.deleteCharAt(orgsBuilder.length() - 1).toString();
            case 16:
            case 20:
                // Both cases look up the map with the record's own show type value.
                return showTypeStrMap.get(log.showType);
            default:
                return "";
        }
    }

    /**
     * Same mapping as the LiveroomLog overload, reading the matching fields of a Liveroom.
     */
    private String getScopeStr(Liveroom liveroom) {
        switch (liveroom.showType) {
            case 8:
                StringBuilder localClassesBuilder = new StringBuilder();
                for (Clazz clazz : liveroom.authClasses) {
                    localClassesBuilder.append(clazz.info + "、");
                }
                return localClassesBuilder.deleteCharAt(localClassesBuilder.length() - 1).toString();
            case 12:
                StringBuilder orgsBuilder = new StringBuilder();
                for (Organization org : liveroom.authOrgs) {
                    orgsBuilder.append(org.name + "、");
                }
                return orgsBuilder.deleteCharAt(orgsBuilder.length() - 1).toString();
            case 16:
            case 20:
                return showTypeStrMap.get(liveroom.showType);
            default:
                return "";
        }
    }
}
