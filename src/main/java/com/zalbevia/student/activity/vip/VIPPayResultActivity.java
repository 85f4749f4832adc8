/*
 * Shows the outcome of a VIP purchase. Start packs a success flag and the chosen price, as JSON,
 * into the intent, and onCreate builds the views before reading those extras back. The result area
 * stays hidden until one of the two update methods has filled it in and made it visible. On
 * success the screen also asks the network for fresh student info and stores the reply in the
 * shared student manager. On failure it only shows the failure layout with a back button.
 */
package com.zalbevia.student.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.adapter.VIPEquityAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.vo.EquityVO;
import com.zalbevia.student.response.vo.VIPPrice;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.NestedGridView;

import java.util.ArrayList;
import java.util.List;

public class VIPPayResultActivity extends BaseActivity {

    /**
     * Intent extra keys shared by Start and initData, so both sides must use these same constants
     * or the boolean read falls back to false.
     */
    public static final String PAY_RESUIT = "PAY_RESUIT";
    public static final String VIP_PRICE = "VIP_PRICE";

    // View
    View container;
    ImageView payResultImage;
    TextView payResultTextView;
    TextView payResultTipTextView;
    TextView expireTimeTipTextView;
    TextView expireTimeTextView;
    TextView backTextView;
    TextView equityTextView;
    NestedGridView payEquityGridView;

    // ACTION
    VIPEquityAdapter equityAdapter;

    // DATA
    boolean isPaySuccess;
    VIPPrice vipPrice;

    /**
     * The price travels as a JSON string, not as an object, and initData parses it back into
     * VIPPrice with JsonStr2Obj, so both conversions must agree on its fields.
     */
    public static void Start(Context context, boolean isSuccess, final VIPPrice vipPrice) {
        Intent intent = new Intent(context, VIPPayResultActivity.class);
        intent.putExtra(PAY_RESUIT, isSuccess);
        intent.putExtra(VIP_PRICE, DataUtils.Obj2JsonStr(vipPrice));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("aaaaaaaaaaaaaaaa", "resultActivity start");
        setContentView(R.layout.activity_vip_pay_result);
        // initView must run before initData, because the update methods called from initData write
        // into the views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        container = findViewById(R.id.pay_result_container);
        payResultImage = (ImageView) findViewById(R.id.pay_result_img);
        payResultTextView = (TextView) findViewById(R.id.pay_result_text);
        payResultTipTextView = (TextView) findViewById(R.id.pay_result_tip);
        expireTimeTipTextView = (TextView) findViewById(R.id.pay_result_time_tip);
        expireTimeTextView = (TextView) findViewById(R.id.pay_result_time_text);
        backTextView = (TextView) findViewById(R.id.pay_result_back_btn);
        equityTextView = (TextView) findViewById(R.id.pay_result_equity_text);
        payEquityGridView = (NestedGridView) findViewById(R.id.vip_pay_equity_grid);

        // Kept hidden until updateSuccessView or updateFailedView sets it to VISIBLE, so a
        // half-filled result is never shown.
        container.setVisibility(View.GONE);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id621));

        // The six privilege images are fixed and fill the grid whatever the payment result is.
        List<EquityVO> equityVOs = new ArrayList<>();
        equityVOs.add(new EquityVO(R.drawable.img_privilege_0));
        equityVOs.add(new EquityVO(R.drawable.img_privilege_1));
        equityVOs.add(new EquityVO(R.drawable.img_privilege_2));
        equityVOs.add(new EquityVO(R.drawable.img_privilege_3));
        equityVOs.add(new EquityVO(R.drawable.img_privilege_4));
        equityVOs.add(new EquityVO(R.drawable.img_privilege_5));
        equityAdapter = new VIPEquityAdapter(this, R.layout.item_vip_equity, equityVOs);
        payEquityGridView.setAdapter(equityAdapter);
    }

    private void initData() {
        // A missing flag counts as a failed payment.
        isPaySuccess = getIntent().getBooleanExtra(PAY_RESUIT, false);
        // Both update methods read vipPrice.name, so the parsed price must be non-null by the time
        // either of them runs.
        vipPrice = DataUtils.JsonStr2Obj(getIntent().getStringExtra(VIP_PRICE), VIPPrice.class);
        if (isPaySuccess) {
            updateSuccessView();
            // Runs after the success view is drawn; a successful reply only updates the student
            // manager and leaves this screen unchanged.
            networkManager.getStudentInfo(new RequestListener<StudentInfoResponse>() {
                @Override
                public void onSuccess(StudentInfoResponse obj) {
                    studentManager.setStudentInfoResponse(obj);
                }

                @Override
                public void onFailure(BaseException e, Throwable throwable) {
                    // On failure a PaySuccessEvent is posted on the event bus first, and then the
                    // shared network failure handling runs.
                    EventManager.GetInstance().post(new EventConsts.PaySuccessEvent());
                    networkManager.handleNetworkFailure(e, throwable);
                }
            });
        } else {
            updateFailedView();
        }
    }

    private void updateSuccessView() {
        payResultImage.setImageResource(R.drawable.img_paysuccess);
        payResultTextView.setText(Utils.getApp().getString(R.string.st_string_id622));
        payResultTipTextView.setText(Utils.getApp().getString(R.string.st_string_id623)+vipPrice.name);
        expireTimeTipTextView.setText(Utils.getApp().getString(R.string.st_string_id624));
        // Each result sets the expiry and back views explicitly: success shows the expiry text and
        // hides the back button, and failure does the reverse.
        expireTimeTextView.setVisibility(View.VISIBLE);
        backTextView.setVisibility(View.GONE);
        // The text is built by joining strings, e.g. VIPDays 30 gives st_string_id625, then 30,
        // then st_string_id375.
        expireTimeTextView.setText(Utils.getApp().getString(R.string.st_string_id625)+vipPrice.VIPDays+ Utils.getApp().getString(R.string.st_string_id375));
        equityTextView.setText(Utils.getApp().getString(R.string.st_string_id627));
        container.setVisibility(View.VISIBLE);
    }

    private void updateFailedView() {
        payResultImage.setImageResource(R.drawable.img_payfail);
        payResultTextView.setText(Utils.getApp().getString(R.string.st_string_id628));
        payResultTipTextView.setText(Utils.getApp().getString(R.string.st_string_id629)+vipPrice.name+Utils.getApp().getString(R.string.st_string_id630));
        // INVISIBLE rather than GONE hides the tip but keeps its space in the layout.
        expireTimeTipTextView.setVisibility(View.INVISIBLE);
        expireTimeTextView.setVisibility(View.GONE);
        backTextView.setVisibility(View.VISIBLE);
        equityTextView.setText(Utils.getApp().getString(R.string.st_string_id631));
        container.setVisibility(View.VISIBLE);
    }
}
