/*
 * Shows the user's bone balance and a grid of recharge items, lets the user pick an item and a
 * payment method (Alipay or WeChat), and starts the payment. Each onResume reloads the balance
 * through AccountService and the item list through PayService. Tapping pay sends the chosen item
 * id and method to PayService. The returned "obj" string is either parsed into a WeChat pay
 * request and sent through mIWXAPI, or passed as Alipay order info to PayTask on a worker thread.
 * The Alipay result comes back to mHandler on the main thread, which toasts the outcome and
 * reloads both lists after a success.
 */
package com.meldetor.danmu.app.module.center.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.base.WebViewActivity;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.entity.PayItemBean;
import com.meldetor.danmu.app.entity.pay.AliPayAppPayResult;
import com.meldetor.danmu.app.entity.pay.WXAppPayReq;
import com.meldetor.danmu.app.module.center.view.RechargeBoneGridView;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.CommonService;
import com.meldetor.danmu.app.net.PayService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;

import java.util.List;
import java.util.Map;

/**
 * Extends BaseSwipeBackActivity, which supplies mContext and the initView and initData hooks
 * overridden here.
 */
public class UserRechargeActivity extends BaseSwipeBackActivity {
    /**
     * Also passed as the request tag to every service call below, and used for logging.
     */
    private final String TAG = UserRechargeActivity.class.getSimpleName();

    private NavView mNavView;
    private ScrollView mScrollView;
    private TextView boneTxt;
    private RechargeBoneGridView rechargeBoneGridView;
    private TextView rechargeProtocolBtn;
    private TextView helpBtn;
    private View aliPayBtn;
    private View wechatPayBtn;
    private TextView payBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recharge);

        // Must run after setContentView, because every findViewById depends on the inflated
        // layout; initData is empty, since all loading happens in onResume.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mNavView = findViewById(R.id.NavView);
        mNavView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType btnType) {
                if(btnType == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }
            }
        });
        mNavView.setFocusable(true);

        mScrollView = findViewById(R.id.mScrollView);
        mScrollView.scrollTo(0, 0);
        boneTxt = findViewById(R.id.TextView_bone);
        rechargeBoneGridView = findViewById(R.id.RechargeBoneGridView);
        rechargeBoneGridView.setFocusable(false);
        rechargeBoneGridView.setOnBoneItemListener(new RechargeBoneGridView.OnBoneItemListener() {
            @Override
            public void onAction(PayItemBean payItemBean) {
                // Stores the tapped item for onPayClick and rewrites the pay button label with the
                // item's money amount. payBtn is assigned further down, which works because this
                // only runs on a later tap.
                selectPayItem = payItemBean;
                payBtn.setText(getResources().getString(R.string.pay_btn_recharge_txt, payItemBean.getMoney()));
            }
        });
        rechargeProtocolBtn = findViewById(R.id.TextView_rechargeProtocol);
        rechargeProtocolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.toActivity(mContext, getResources().getString(R.string.user_recharge_tip3_txt), CommonService.getInstance().getRechargeAgreementUrl());
            }
        });
        helpBtn = findViewById(R.id.TextView_help);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.toActivity(mContext, getResources().getString(R.string.user_recharge_tip4_txt),CommonService.getInstance().getRechargeHelpUrl());
            }
        });

        aliPayBtn = findViewById(R.id.Btn_aliPay);
        aliPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen method is kept in PAY_WAY and only read when pay is tapped.
                PAY_WAY = PAY_WAY_ALIPAY;
                updatePaySelectedWay(PAY_WAY);
            }
        });
        wechatPayBtn = findViewById(R.id.Btn_wechatPay);
        wechatPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PAY_WAY = PAY_WAY_WECHAT;
                updatePaySelectedWay(PAY_WAY);
            }
        });
        // Paints the default selection before any tap; it touches only the two method buttons, so
        // payBtn need not exist yet.
        updatePaySelectedWay(PAY_WAY);

        payBtn = findViewById(R.id.Btn_pay);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick();
            }
        });

        // Creates mIWXAPI here so it exists before any WeChat payment can be sent.
        initMIWXAPI();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each return from a
        // payment app or a web page, so the balance and items are refreshed each time.
        getCurrentUser();
        getPayItems();
    }

    private void updateView(AccountBean accountBean){
        // Fills the balance text from a formatted string resource using the account's bone value.
        boneTxt.setText(getResources().getString(R.string.user_bone_balance_value, accountBean.getBone()));
    }

    private final int PAY_WAY_ALIPAY = 1;
    private final int PAY_WAY_WECHAT = 2;
    /**
     * Starts as Alipay and is changed only by the two method buttons.
     */
    private int PAY_WAY = PAY_WAY_ALIPAY;
    /**
     * Highlights the chosen method's button and resets the other; a value other than the two
     * constants changes nothing.
     */
    private void updatePaySelectedWay(int payWay){
        if(payWay == PAY_WAY_ALIPAY){
            aliPayBtn.setBackgroundResource(R.drawable.pay_way_item_selected_bg);
            wechatPayBtn.setBackgroundResource(R.drawable.pay_way_item_bg);
        }else if(payWay == PAY_WAY_WECHAT){
            wechatPayBtn.setBackgroundResource(R.drawable.pay_way_item_selected_bg);
            aliPayBtn.setBackgroundResource(R.drawable.pay_way_item_bg);
        }
    }

    /**
     * Null until the user taps a grid item; reloading the grid does not clear it.
     */
    private PayItemBean selectPayItem;
    private void onPayClick(){
        // Without a selected item no request is sent, and the user gets a toast instead.
        if(selectPayItem == null){
            ToastUtil.toast(mContext, "请选择支付项");
            return;
        }

        onPay(selectPayItem.getItemid());
    }

    private void onPay(String payId){
        // Copied into a final local so the callback sees the method the order was requested with.
        final int payWay = PAY_WAY;
        try {
            PayService.getInstance().pay(mContext, TAG, payId, payWay, new DefaultNetCallback(mContext){

                @Override
                public void successCallback(int code, String msg, JSONObject data) {
                    super.successCallback(code, msg, data);
                    // Any non-success code shows the server message and starts no payment.
                    if(code != NetManager.Code_Success){
                        ToastUtil.toast(mContext, msg);
                        return;
                    }

                    // "obj" holds the payment payload as a string, parsed as JSON for WeChat and
                    // passed unchanged as order info for Alipay; an empty payload ends the flow
                    // without a message.
                    String jsonStr = data.getString("obj");
                    if(StringUtil.isEmpty(jsonStr)){
                        return;
                    }
                    // The method the order was created with decides the format, even if the user
                    // has chosen the other one since the request was sent.
                    if(payWay == PAY_WAY_WECHAT) {
                        WXAppPayReq wxAppPayReq = JSON.parseObject(jsonStr, WXAppPayReq.class);
                        wxPay(wxAppPayReq);
                    }else if(payWay == PAY_WAY_ALIPAY){
                        aliPay(jsonStr);
                    }
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void fail() {
                    super.fail();
                }

            });
        } catch (ServiceException e) {
            // A ServiceException thrown synchronously by pay is shown as a toast.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Copies each field of the server's WeChat order into a PayReq and sends it through mIWXAPI on
     * a new thread.
     */
    private void wxPay(WXAppPayReq wxAppPayReq){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = wxAppPayReq.getAppid();
                request.partnerId = wxAppPayReq.getPartnerid();
                request.prepayId= wxAppPayReq.getPrepayid();
                request.packageValue = wxAppPayReq.getPackage();
                request.nonceStr= wxAppPayReq.getNoncestr();
                request.timeStamp= wxAppPayReq.getTimestamp();
                request.sign= wxAppPayReq.getSign();
                mIWXAPI.sendReq(request);
            }
        };

        Thread wxAppPayThread = new Thread(runnable);
        wxAppPayThread.start();
    }

    private IWXAPI mIWXAPI = null;
    private void initMIWXAPI(){
        // The app id is passed as null at creation, and registerApp then registers the id on the
        // created instance.
        mIWXAPI= WXAPIFactory.createWXAPI(mContext, null);
        mIWXAPI.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    /**
     * Message code that mHandler matches to recognise an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private void aliPay(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(UserRechargeActivity.this);
                // payV2 waits for the Alipay flow to finish and returns its result as a map of
                // strings; the true flag asks the SDK to show its loading indicator.
                Map<String,String> result = alipay.payV2(orderInfo,true);
                Log.i("msp", result.toString());

                // The result is handed to mHandler so that the toasts and the reloads run on the
                // main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // Runs the payment off the main thread; the result is posted to mHandler
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The no-arg Handler binds to the looper of the thread that creates the activity, which is the
     * main thread, so handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayAppPayResult aliPayResult = new AliPayAppPayResult((Map<String, String>) msg.obj);
                    String resultInfo = aliPayResult.getResult();
                    String resultStatus = aliPayResult.getResultStatus();
                    Log.d(TAG, "alipay handler===========:" + resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.toast(mContext, "支付成功");
                        // After a success the balance and the item list are reloaded.
                        getCurrentUser();
                        getPayItems();
                    } else {
                        // Status 8000 gets its own toast and no reload; any other status besides
                        // 9000 gets the failure toast.
                        if(TextUtils.equals(resultStatus, "8000")){
                            ToastUtil.toast(mContext, "支付结果确认中");
                        }else {
                            ToastUtil.toast(mContext, "支付失败");
                        }
                    }
                    break;
                }
                // Other message codes are ignored.
                default:
                    break;
            }
        };
    };

    /**
     * Loads the recharge items and hands them to the grid; it is called from onResume and after a
     * successful Alipay payment.
     */
    public void getPayItems(){
        try {
            PayService.getInstance().getPayItems(mContext, TAG,  new DefaultNetCallback(mContext){

                @Override
                public void successCallback(int status, String msg, JSONObject data) {
                    super.successCallback(status, msg, data);

                    // Requires both a success status and an "obj" key; otherwise nothing changes
                    // and no message appears.
                    if(status == NetManager.Code_Success && data.containsKey("obj")) {
                        JSONArray arrayResult = data.getJSONArray("obj");
                        // A null or empty array leaves the grid showing its previous items.
                        if(arrayResult == null || arrayResult.isEmpty())return;
                        // Converts each array entry to a PayItemBean before replacing the grid
                        // contents.
                        List<PayItemBean> payItems = arrayResult.toJavaList(PayItemBean.class);
                        rechargeBoneGridView.updateView(payItems);
                    }
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void fail() {
                    super.fail();;
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }

    }

    private void getCurrentUser(){
        try {
            AccountService.getInstance().getCurrentUser(mContext, TAG,  new DefaultNetCallback(mContext){

                @Override
                public void successCallback(int status, String msg, JSONObject data) {
                    super.successCallback(status, msg, data);

                    // On success the "obj" object becomes an AccountBean and fills the balance
                    // text; any other status toasts the server message.
                    if(status == NetManager.Code_Success) {
                        AccountBean accountBean = data.getObject("obj", AccountBean.class);
                        updateView(accountBean);
                    }else {
                        ToastUtil.toast(mContext, msg);
                    }
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void fail() {
                    super.fail();;
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Starts this screen from any activity with a plain intent that carries no extras.
     */
    public static void toActivity(Activity activity){
        activity.startActivity(new Intent(activity, UserRechargeActivity.class));
    }
}
