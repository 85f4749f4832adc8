/*
 * Sells a VIP membership: it loads the price options and shows them beside a fixed set of
 * privilege images and the student's current membership state. The user picks a price and a
 * channel (TYPE_WEIXIN or TYPE_ALIPAY) and then pays. Paying chains a purchase check, order
 * creation and the channel's pre-create request, then hands off to PayUtils. Weixin results come
 * back later as EventBus events and Alipay results through a callback; both are gated by isPaying.
 * On success the prices are reloaded, and when opened from the book flow the tab screen and a new
 * copy of this screen are started before the result screen.
 */
package com.zalbevia.student.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.adapter.VIPEquityAdapter;
import com.zalbevia.student.adapter.VIPPayPriceAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.AliPayPrecreateResponse;
import com.zalbevia.student.response.GetVIPPriceListResponse;
import com.zalbevia.student.response.OrderCreateResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.VIPAgreementUrlResponse;
import com.zalbevia.student.response.VIPDocumentUrlResponse;
import com.zalbevia.student.response.WxPayPreCreateResponse;
import com.zalbevia.student.response.vo.EquityVO;
import com.zalbevia.student.response.vo.VIPPrice;
import com.zalbevia.student.utils.PayUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.NestedGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class VIPPayActivity extends BaseActivity {

    NestedGridView payPriceGridView;
    NestedGridView payEquityGridView;
    View payWeixinContainer;
    ImageView checkWeixinImg;
    View payAliPayContainer;
    ImageView checkAliPayImg;
    View payProtocolContainer;
    TextView payProtocolBtn;
    TextView payBtn;
    TextView payRecordBtn;
    TextView tipTextView;
    TextView expireTimeTextView;
    VIPEquityAdapter equityAdapter;
    VIPPayPriceAdapter payPriceAdapter;
    View loadingView;
    /**
     * Replaced on each successful price load and handed to a newly built price adapter in
     * updateView.
     */
    List<VIPPrice> vipPriceList;
    /**
     * Set just before control passes to PayUtils and cleared when a result is handled; the event
     * handlers do nothing while it is false.
     */
    boolean isPaying;
    /**
     * Defaults to TYPE_WEIXIN; sent with createOrder, picks the pre-create request and decides
     * which price the pay button shows.
     */
    byte payType = TYPE_WEIXIN;

    /**
     * Intent extra key; onCreate falls back to FROM_NORMAL when it is absent.
     */
    public static final String FROM_TYPE = "FROM_TYPE";
    public static final int FROM_NORMAL = 2;
    public static final int FROM_BOOK = 1;
    int fromType;

    /**
     * Plain entry point, same as passing FROM_NORMAL.
     */
    public static void Start(Context context) {
        Start(context, FROM_NORMAL);
    }

    public static void Start(Context context, int fromType) {
        Intent intent = new Intent(context, VIPPayActivity.class);
        intent.putExtra(FROM_TYPE, fromType);
        context.startActivity(intent);
    }

    public static final byte TYPE_WEIXIN = 2;
    public static final byte TYPE_ALIPAY = 1;

    /**
     * Receives the paid event for a Weixin payment started by this screen; the isPaying check
     * keeps a repeated or stray event from opening the result screen twice.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PaySuccessEvent event) {
        if (isPaying) {
            isPaying = false;
            Log.d("aaaaaaaaaaaaaaaaaaa","go to resultActivity");
            // Reloading the prices runs updateView again, which redraws the membership text and
            // rebuilds the price grid.
            loadData();
            // In the book flow the tab screen and a new copy of this screen are started first, so
            // the result screen is the last one launched.
            if(fromType == FROM_BOOK){
                TabActivity.Start(VIPPayActivity.this);
                VIPPayActivity.Start(VIPPayActivity.this);
            }
            VIPPayResultActivity.Start(this, true, payPriceAdapter.getCheckedItem());
        }
    }

    /**
     * Fail event for a pending payment opens the result screen in its failed state with the
     * currently checked price.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PayFailEvent event) {
        if (isPaying) {
            isPaying = false;
            VIPPayResultActivity.Start(this, false, payPriceAdapter.getCheckedItem());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any view setup in this screen.
        GlobalSettingManager.IsDebug(this.getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);
        loadingView = findViewById(R.id.loadingview);
        fromType = getIntent().getIntExtra(FROM_TYPE,FROM_NORMAL);
        initView();
        // Kept visible until loadData's success or failure hides it.
        showLoadingView(loadingView);
        loadData();
    }

    /**
     * On success stores the list and redraws; on failure shows a hint view whose tap shows the
     * loader and calls loadData again.
     */
    private void loadData() {
        networkManager.getVIPPriceList(new RequestListener<GetVIPPriceListResponse>() {
            @Override
            public void onSuccess(GetVIPPriceListResponse response) {
                hideLoadingView(loadingView);
                vipPriceList = response.vipPriceList;
                updateView();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoadingView(loadingView);
                networkManager.handleNetworkFailure(e, throwable);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHintView();
                        showLoadingView(loadingView);
                        loadData();
                    }
                });
            }
        });
    }

    private void initView() {
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id609));
        // The title bar's right text opens a document page whose address is fetched from the
        // server on each tap.
        TextView rightTextView = getRightTextView();
        rightTextView.setText(Utils.getApp().getString(R.string.st_string_id610));
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,R.drawable.ic_questionmask),null, null,null );
        rightTextView.setCompoundDrawablePadding(ViewUtils.dp2px(this, 4));

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Transparent loader covers the URL request and is hidden in both callbacks.
                showLoading(null, STYLE_TRANSPARENT);
                networkManager.getVIPDocumentUrl(new RequestListener<VIPDocumentUrlResponse>() {
                    @Override
                    public void onSuccess(VIPDocumentUrlResponse response) {
                        hideLoading();
                        LexueWebViewActivity.Start(VIPPayActivity.this, response.url, Utils.getApp().getString(R.string.st_string_id610));
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, throwable);
                    }
                });
            }
        });

        tipTextView = (TextView) findViewById(R.id.vip_pay_tip_text);
        expireTimeTextView = (TextView) findViewById(R.id.vip_pay_time_text);
        payRecordBtn = (TextView) findViewById(R.id.vip_pay_record);
        payPriceGridView = (NestedGridView) findViewById(R.id.vip_pay_price_grid);
        payEquityGridView = (NestedGridView) findViewById(R.id.vip_pay_equity_grid);
        payWeixinContainer = findViewById(R.id.vip_pay_weixin_container);
        checkWeixinImg = (ImageView) findViewById(R.id.vip_pay_weixin_img);
        payAliPayContainer = findViewById(R.id.vip_pay_alipay_container);
        checkAliPayImg = (ImageView) findViewById(R.id.vip_pay_alipay_img);
        payProtocolContainer = findViewById(R.id.vip_pay_protocol_container);
        payProtocolBtn = (TextView) findViewById(R.id.vip_pay_protocol);
        payBtn = (TextView) findViewById(R.id.vip_pay_btn);

        payRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VIPOrderListActivity.Start(v.getContext());
            }
        });

        payWeixinContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = TYPE_WEIXIN;
                updatePayTypeViews();
            }
        });

        payAliPayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = TYPE_ALIPAY;
                updatePayTypeViews();
            }
        });

        // Agreement page follows the same pattern: fetch its address, then open it in the web view
        // screen.
        payProtocolContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(null, STYLE_TRANSPARENT);
                networkManager.getVIPAgreementUrl(new RequestListener<VIPAgreementUrlResponse>() {
                    @Override
                    public void onSuccess(VIPAgreementUrlResponse response) {
                        hideLoading();
                        LexueWebViewActivity.Start(VIPPayActivity.this, response.url, Utils.getApp().getString(R.string.st_string_id612));
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, throwable);
                    }
                });
            }
        });

        // Pay flow; each step's failure hides the loader and passes the error to
        // handleNetworkFailure, so the loader stays up only while the chain is still running.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The price adapter is created only after prices load, so taps before then are
                // ignored.
                if (payPriceAdapter == null) {
                    return;
                }
                // Captured once so the result screens report the price chosen at this tap, even if
                // the selection changes while requests run.
                final VIPPrice checkPrice = payPriceAdapter.getCheckedItem();
                showLoading(null, STYLE_TRANSPARENT);
                // Order is created only after the purchase check succeeds, using the chosen price
                // id and payType; the order id returned then feeds the channel's pre-create
                // request.
                networkManager.checkVIPPurchase(new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        networkManager.createOrder(checkPrice.id, payType, new RequestListener<OrderCreateResponse>() {
                            @Override
                            public void onSuccess(OrderCreateResponse response) {
                                // Only the two known channel values start a payment; any other
                                // payType leaves the loader showing after order creation.
                                if (payType == TYPE_WEIXIN) {
                                    networkManager.getWxPayPreCreateInfo(response.studentOrder.id, new RequestListener<WxPayPreCreateResponse>() {
                                        @Override
                                        public void onSuccess(WxPayPreCreateResponse response) {
                                            hideLoading();
                                            // Flag is raised right before handing off; the outcome
                                            // comes back through PaySuccessEvent or PayFailEvent.
                                            isPaying = true;
                                            PayUtils.WXPay(VIPPayActivity.this, response);
                                        }

                                        @Override
                                        public void onFailure(BaseException e, Throwable throwable) {
                                            hideLoading();
                                            networkManager.handleNetworkFailure(e, throwable);
                                        }
                                    });

                                } else if (payType == TYPE_ALIPAY) {
                                    networkManager.getAliPayPreCreateInfo(response.studentOrder.id, new RequestListener<AliPayPrecreateResponse>() {
                                        @Override
                                        public void onSuccess(AliPayPrecreateResponse response) {
                                            hideLoading();
                                            // Raised for consistency with the Weixin path; the
                                            // Alipay callback below clears it and handles the
                                            // result itself.
                                            isPaying = true;
                                            PayUtils.AliPay(response, VIPPayActivity.this, new PayUtils.AlipayResultListener() {
                                                @Override
                                                public void onPayResult(Map<String, String> resultMap) {
                                                    // Cleared first so a pay event arriving later is
                                                    // ignored by the event handlers.
                                                    isPaying = false;
                                                    byte resultType = PayUtils.handlePayResult(resultMap, VIPPayActivity.this);
                                                    // 1 means paid; 0 and 2 are reported as failed; other results are ignored
                                                    if (resultType == 1) {
                                                        // Same success handling as the Weixin event: reload
                                                        // prices, restore the book flow stack, then open the
                                                        // result screen.
                                                        loadData();
                                                        if(fromType == FROM_BOOK){
                                                            TabActivity.Start(VIPPayActivity.this);
                                                            VIPPayActivity.Start(VIPPayActivity.this);
                                                        }
                                                        VIPPayResultActivity.Start(VIPPayActivity.this, true, checkPrice);
                                                    } else if (resultType == 0 || resultType == 2) {
                                                        VIPPayResultActivity.Start(VIPPayActivity.this, false, checkPrice);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(BaseException e, Throwable throwable) {
                                            hideLoading();
                                            networkManager.handleNetworkFailure(e, throwable);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable throwable) {
                                hideLoading();
                                networkManager.handleNetworkFailure(e, throwable);
                            }
                        });
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, throwable);
                    }
                });
            }
        });
    }

    /**
     * Membership text comes from the student info cached in StudentManager: a VIP with an
     * organization gets a tip naming it, and a VIP without one gets an invisible tip that still
     * takes up its space. A left-days count of 0 hides the expiry line, and a non-VIP gets a
     * different tip with no expiry line.
     */
    private void updateView() {
        StudentInfoResponse studentInfoResponse = StudentManager.GetInstance(this).getStudentInfoResponse();
        if (studentInfoResponse.student.isVIP) {
            if (studentInfoResponse.organization != null) {
                tipTextView.setText(Utils.getApp().getString(R.string.st_string_id613) + studentInfoResponse.organization.name + Utils.getApp().getString(R.string.st_string_id614));
            } else {
                tipTextView.setVisibility(View.INVISIBLE);
            }
            if (studentInfoResponse.student.VIPLeftDays != 0) {
                expireTimeTextView.setText(Utils.getApp().getString(R.string.st_string_id615) + studentInfoResponse.student.VIPLeftDays + Utils.getApp().getString(R.string.st_string_id375));
            } else {
                expireTimeTextView.setVisibility(View.GONE);
            }
        } else {
            tipTextView.setText(Utils.getApp().getString(R.string.st_string_id617));
            expireTimeTextView.setVisibility(View.GONE);
        }

        // A new adapter is built on every load; once it exists the pay button's tap handler goes
        // ahead with a payment.
        payPriceAdapter = new VIPPayPriceAdapter(this, R.layout.item_vip_pay_price, vipPriceList);
        payPriceGridView.setAdapter(payPriceAdapter);
        payPriceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap marks the price as checked and refreshes the button text with that price.
                payPriceAdapter.setCheckedItem(i);
                updatePayBtn();
            }
        });

        // Six fixed privilege images built locally, not taken from the server response.
        List<EquityVO> equityList = new ArrayList<>();
        equityList.add(new EquityVO(R.drawable.img_privilege_0));
        equityList.add(new EquityVO(R.drawable.img_privilege_1));
        equityList.add(new EquityVO(R.drawable.img_privilege_2));
        equityList.add(new EquityVO(R.drawable.img_privilege_3));
        equityList.add(new EquityVO(R.drawable.img_privilege_4));
        equityList.add(new EquityVO(R.drawable.img_privilege_5));
        equityAdapter = new VIPEquityAdapter(this, R.layout.item_vip_equity, equityList);
        payEquityGridView.setAdapter(equityAdapter);

        // Runs last so the channel icons and the button text match the new adapter's checked item.
        updatePayTypeViews();
    }

    /**
     * Exactly one channel icon is marked selected, following payType.
     */
    private void updatePayTypeViews() {
        if (payType == TYPE_WEIXIN) {
            checkWeixinImg.setSelected(true);
            checkAliPayImg.setSelected(false);
        } else {
            checkWeixinImg.setSelected(false);
            checkAliPayImg.setSelected(true);
        }
        updatePayBtn();
    }

    /**
     * Button text is a fixed prefix plus the checked item's wechatPrice or alipayPrice depending
     * on payType; with no adapter or no checked item it falls back to a separate string.
     */
    private void updatePayBtn() {
        VIPPrice vipPrice = payPriceAdapter != null ? payPriceAdapter.getCheckedItem() : null;
        if (vipPrice != null) {
            if (payType == TYPE_WEIXIN) {
                payBtn.setText(Utils.getApp().getString(R.string.st_string_id618) + vipPrice.wechatPrice);
            } else {
                payBtn.setText(Utils.getApp().getString(R.string.st_string_id618) + vipPrice.alipayPrice);
            }
        } else {
            payBtn.setText(Utils.getApp().getString(R.string.st_string_id620));
        }
    }

}
