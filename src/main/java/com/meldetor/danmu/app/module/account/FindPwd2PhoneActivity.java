/*
 * A screen that resets a password with a phone number and an SMS verification code. initView wires
 * the two buttons: one calls getVcode, which asks AccountService to send a code, and the other
 * calls resetPwd. The isGetVCode flag and the 60-second CountDownTimer together control the code
 * button. It is disabled from the moment a request starts and stays disabled until the timer
 * finishes, or until the send fails. A successful reset closes the screen.
 */
package com.meldetor.danmu.app.module.account;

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
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;

public class FindPwd2PhoneActivity extends BaseSwipeBackActivity {

    private EditText phoneEt;
    private EditText vcodeEt;
    private EditText pwdEt;
    private EditText pwdConfirmEt;
    private TextView getVcodeBtn;
    private TextView confirmBtn;

    /**
     * True while a code request is in flight or the countdown is running. The code button's
     * enabled state is always set to the negation of this flag.
     */
    private boolean isGetVCode = false;
    /**
     * Length of the resend lockout in seconds. The timer below multiplies it by 1000 to get a
     * total of 60000 ms.
     */
    private final static int VCODE_TIME = 60;
    public static final String TAG = "FindPwd2PhoneActivity";

    /**
     * Created with the activity but started only after a successful send. It ticks every 1000 ms,
     * and onTick shows whole seconds by integer division, so 59999 ms is shown as "59s".
     */
    private CountDownTimer vcodeCountDown = new CountDownTimer(VCODE_TIME * 1000 , 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getVcodeBtn.setText(millisUntilFinished /1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button so that a new code can be
            // requested.
            getVcodeBtn.setText(getResources().getString(R.string.reg_get_vocode_txt));
            isGetVCode = false;
            setEnable2VCodeBtn(!isGetVCode);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_2_phone);
        initData();
        // Runs after setContentView, because initView looks up views in the inflated layout.
        initView();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Only the left icon is handled, and it closes the screen. Other nav buttons are ignored.
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                if(type == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }
            }
        });

        phoneEt = findViewById(R.id.EditText_phone);
        vcodeEt = findViewById(R.id.EditText_vcode);
        pwdEt = findViewById(R.id.EditText_pwd);
        pwdConfirmEt = findViewById(R.id.EditText_pwdConfirm);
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
                resetPwd();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel alone stops the ticks but leaves the label and the flag unchanged. Calling
        // onFinish directly resets both.
        if(vcodeCountDown != null){
            vcodeCountDown.cancel();
            vcodeCountDown.onFinish();
        }
    }

    private void getVcode(){
        // The phone is sent exactly as typed. A ServiceException thrown by sendCode is shown as a
        // toast, and no callback runs for that attempt.
        String phone = phoneEt.getText().toString();
        try {
            AccountService.getInstance().sendCode(mContext, TAG, phone, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject jsonObject) {
                    super.successCallback(code, msg, jsonObject);
                    // Only Code_Success starts the countdown, and the button stays disabled until
                    // onFinish. Any other code re-enables the button at once.
                    if(code == NetManager.Code_Success){
                        jsonObject.getBoolean("obj");
                        ToastUtil.toast(mContext,mContext.getResources().getString(R.string.msg_send_vcode_success,10));
                        isGetVCode = true;
                        setEnable2VCodeBtn(!isGetVCode);
                        vcodeCountDown.start();
                    } else {
                        ToastUtil.toast(mContext,mContext.getResources().getString(R.string.msg_fail,"发送验证码"));
                        isGetVCode = false;
                        setEnable2VCodeBtn(!isGetVCode);
                    }
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                    // Disables the button before the request goes out, so repeated taps cannot
                    // send duplicate requests.
                    isGetVCode = true;
                    setEnable2VCodeBtn(!isGetVCode);
                }

                @Override
                public void fail() {
                    super.fail();
                    // A network failure clears the lock immediately so the user can retry.
                    isGetVCode = false;
                    setEnable2VCodeBtn(!isGetVCode);
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext,e.getMsg());
        }
    }

    /**
     * Enabled and selected are always set together, so the selected state mirrors whether a code
     * can be requested.
     */
    private void setEnable2VCodeBtn(boolean isEnable){
        if(isEnable){
            getVcodeBtn.setEnabled(true);
            getVcodeBtn.setSelected(true);
        } else {
            getVcodeBtn.setEnabled(false);
            getVcodeBtn.setSelected(false);
        }
    }

    /**
     * Checks run in this order: password empty, confirmation empty, then mismatch. The first
     * failure shows a toast and returns without a request. The phone and code are passed to the
     * service as typed.
     */
    private void resetPwd(){
        final String phone = phoneEt.getText().toString();

        final String vcode = vcodeEt.getText().toString();

        String pwd = pwdEt.getText().toString();
        if(StringUtil.isEmpty(pwd)){
            ToastUtil.toast(mContext,getResources().getString(R.string.msg_param_not_empty,"密码"));
            return;
        }

        String pwdConfirm = pwdConfirmEt.getText().toString();
        if(StringUtil.isEmpty(pwdConfirm)){
            ToastUtil.toast(mContext,getResources().getString(R.string.msg_param_not_empty,"确认密码"));
            return;
        }

        // Uses String.equals, so the two passwords must match exactly, including case and spaces.
        if(!pwdConfirm.equals(pwd)){
            ToastUtil.toast(mContext,getResources().getString(R.string.msg_twice_pwd_differ));
            return;
        }

        try {
            AccountService.getInstance().resetPwd(mContext, TAG, phone, pwd, vcode, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject jsonObject) {
                    super.successCallback(code, msg, jsonObject);
                    // Only a success code closes the screen. Other codes keep it open with a
                    // failure toast so the user can correct the input.
                    if(code == NetManager.Code_Success){
                        jsonObject.getBoolean("obj");
                        ToastUtil.toast(mContext,getResources().getString(R.string.msg_resetpwd_success) + ",请重新登录！");
                        finish();
                    } else {
                        ToastUtil.toast(mContext,getResources().getString(R.string.msg_fail,"找回密码"));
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
            ToastUtil.toast(mContext,e.getMsg());
        }
    }

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void toActivity(Activity activity){
        activity.startActivity(new Intent(activity,FindPwd2PhoneActivity.class));
    }

}
