/*
 * Binds a phone number to the account in two steps: first request a verification code, then submit
 * phone, code and password. The code button is disabled while a request or the 60-second countdown
 * runs, and is re-enabled when the countdown ends or the request fails. A successful bind writes
 * the phone into the cached account and closes the screen.
 */
package com.meldetor.danmu.app.module.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;

/**
 * 绑定手机号
 */
public class UserSet2BindPhoneActivity extends BaseSwipeBackActivity {

    public static final String TAG = UserSet2BindPhoneActivity.class.getSimpleName();

    private EditText phoneEt;
    private EditText vcodeEt;
    private EditText pwdEt;
    private TextView getVcodeBtn;
    private TextView confirmBtn;

    /**
     * True while a code request or its countdown is active; the code button's enabled state is
     * always set to the opposite value.
     */
    private boolean isGetVCode = false;

    // 验证码倒计时
    private CountDownTimer vcodeCountDown = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getVcodeBtn.setText(millisUntilFinished/1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the button label and clears the flag so another code can be requested.
            getVcodeBtn.setText(getResources().getString(R.string.reg_get_vocode_txt));
            isGetVCode = false;
            setEnable2VCodeBtn(!isGetVCode);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_2_bind_phone);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                if (type == NavView.NavBtnType.LeftBtnIcon) {
                    finish();
                }
            }
        });
        phoneEt = findViewById(R.id.EditText_phone);
        vcodeEt = findViewById(R.id.EditText_vcode);
        pwdEt = findViewById(R.id.EditText_pwd);
        getVcodeBtn = findViewById(R.id.Btn_get_vcode);
        getVcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVcode();
            }
        });
        confirmBtn = findViewById(R.id.Btn_confirem);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止倒计时，并回调finish
        if (vcodeCountDown != null) {
            vcodeCountDown.cancel();
            vcodeCountDown.onFinish();
        }
    }

    /**
     * 获取验证码
     */
    private void getVcode() {
        final String phoneNum = phoneEt.getText().toString();
        try {
            // The phone number is sent as typed; an error thrown synchronously by the service
            // shows up as a toast from the catch block.
            AccountService.getInstance().sendCode(mContext, TAG, phoneNum, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                    // Disabling the button before the request goes out prevents duplicate sends
                    // while it is in flight.
                    isGetVCode = true;
                    setEnable2VCodeBtn(!isGetVCode);
                }

                @Override
                public void fail() {
                    super.fail();
                    isGetVCode = false;
                    setEnable2VCodeBtn(!isGetVCode);
                }

                @Override
                public void successCallback(int statusCode, String reasonPhrase, JSONObject jsonObject) {
                    super.successCallback(statusCode, reasonPhrase, jsonObject);
                    // Only a success status starts the countdown; any other status re-enables the
                    // button at once.
                    if (statusCode == NetManager.Code_Success) {
                        jsonObject.getBoolean("obj");
                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_send_vcode_success, 10));
                        isGetVCode = true;
                        setEnable2VCodeBtn(!isGetVCode);
                        vcodeCountDown.start();
                    } else {
                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_fail, "发送验证码"));
                        isGetVCode = false;
                        setEnable2VCodeBtn(!isGetVCode);
                    }
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Enabled and selected are always set together, so the button's look follows whether it can be
     * tapped.
     */
    private void setEnable2VCodeBtn(boolean enable) {
        if (enable) {
            getVcodeBtn.setEnabled(true);
            getVcodeBtn.setSelected(true);
        } else {
            getVcodeBtn.setEnabled(false);
            getVcodeBtn.setSelected(false);
        }
    }

    private void bindPhone(){
        final String phoneNum = phoneEt.getText().toString();
        final String vcode = vcodeEt.getText().toString();
        final String pwd = pwdEt.getText().toString();
        try {
            AccountService.getInstance().bindPhone(mContext, TAG, phoneNum, vcode, pwd, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // The bind counts as successful only when the status is success and "obj" is
                    // true; otherwise the server's message is shown.
                    if (code == NetManager.Code_Success && obj.getBooleanValue("obj")) {
                        // The bound phone is kept in the cached account, which the safety screen shows.
                        DanmuApp.getInstance().account.setPhone(phoneNum);
                        DanmuApp.getInstance().setAccount(DanmuApp.getInstance().account);
                        ToastUtil.toast(mContext, getResources().getString(R.string.msg_success, "绑定手机号"));
                        finish();
                    } else {
                        ToastUtil.toast(mContext, msg);
                    }
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    public static void toActivity(Activity activity) {
        Intent intent = new Intent(activity, UserSet2BindPhoneActivity.class);
        activity.startActivity(intent);
    }
}
