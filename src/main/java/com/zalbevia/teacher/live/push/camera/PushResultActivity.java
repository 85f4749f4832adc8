/*
 * Shows the summary screen after a live push ends. Start carries the room into the intent as a
 * JSON string. onCreate rebuilds the room and writes the teacher portrait and name, the live
 * length, the watch count and the chat message count into the layout. The confirm button only
 * closes the screen.
 */
package com.zalbevia.teacher.live.push.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;

import org.apache.commons.lang.StringUtils;

public class PushResultActivity extends BaseActivity {

    private static final String LIVEROOM = "LIVEROOM";

    /**
     * The room is serialized to JSON so it travels as a plain string extra, and onCreate reads it
     * back under the same LIVEROOM key.
     */
    public static void Start(Context context, Liveroom liveroom) {
        Intent intent = new Intent(context, PushResultActivity.class);
        intent.putExtra(LIVEROOM, DataUtils.Obj2JsonStr(liveroom));
        context.startActivity(intent);

    }

    Liveroom liveroom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_push_result);

        // The room and its teacher are used with no null checks, so Start must have been given a
        // room that has a teacher set.
        liveroom = DataUtils.JsonStr2Obj(getIntent().getStringExtra(LIVEROOM), Liveroom.class);

        // When the portrait URL is null or empty, the bundled teacher image is used and the image
        // loader is never called.
        ImageView push_result_portrait = (ImageView) findViewById(R.id.push_result_portrait);
        if (StringUtils.isNotEmpty(liveroom.teacher.portraitUrl)) {
            ImageManager.GetInstance(this).displayPortrait(liveroom.teacher.portraitUrl, push_result_portrait);
        } else {
            push_result_portrait.setImageResource(R.drawable.img_teacher);
        }

        ((TextView) findViewById(R.id.push_result_name)).setText(liveroom.teacher.name);
        ((TextView) findViewById(R.id.push_result_time)).setText(CommonUtils.GetFormatLiveLengthStr(liveroom.endTime - liveroom.startTime));
        ((TextView) findViewById(R.id.push_result_memberCount)).setText(liveroom.liveWatchCount + "");
        ((TextView) findViewById(R.id.push_result_danmuCount)).setText(liveroom.chatMessageCount + "");
        // The live length shown is endTime minus startTime, formatted by CommonUtils, and the two
        // counts become text through string concatenation with an empty string.
        findViewById(R.id.push_result_confirmBtn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing only closes this screen, and no result is sent back to the
                        // caller.
                        finish();
                    }
                });
    }


}
