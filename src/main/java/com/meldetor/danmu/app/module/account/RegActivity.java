/*
 * Registers an account by phone. The user requests a verification code, types it with a password
 * twice, and must have the agreement accepted before submitting. Requesting a code disables its
 * button for the request. On success, a 60-second CountDownTimer shows the remaining seconds on
 * the button and re-enables it at the end, with isGetVCode holding that state. A successful
 * registration stores an AccountBean carrying the phone on the app object and closes the screen.
 */
package com.meldetor.danmu.app.module.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.base.WebViewActivity;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.CommonService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;

public class RegActivity extends BaseSwipeBackActivity {
    public static final String TAG = "RegActivity";

    private EditText phoneEt, vcodeEt, pwdEt, pwdConfirmEt;
    private TextView getVcodeBtn, regBtn, registerAgreementBtn;
    private ImageView registerAgreeIconBtn;

    /**
     * True while a code request is outstanding or the countdown is running; the button's enabled
     * state is always set to its negation.
     */
    private boolean isGetVCode = false;
    /**
     * Starts as accepted. click2Reg refuses to submit while it is false.
     */
    private boolean isRegisterAgree = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        // Called before initView, which is harmless only because initData is empty. Anything added
        // there that touches the views must move after initView.
        initData();
        initView();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType navBtnType) {
                if (navBtnType == NavView.NavBtnType.LeftBtnIcon) {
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

        regBtn = findViewById(R.id.Btn_reg);
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click2Reg();
            }
        });

        registerAgreeIconBtn = findViewById(R.id.Btn_registerAgreeIcon);
        registerAgreeIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the icon to match, so the icon always shows the current
                // state.
                isRegisterAgree = !isRegisterAgree;
                if (isRegisterAgree) {
                    registerAgreeIconBtn.setImageResource(R.drawable.common_select_icon);
                } else {
                    registerAgreeIconBtn.setImageResource(R.drawable.common_select_not_icon);
                }
            }
        });

        registerAgreementBtn = findViewById(R.id.Btn_registerAgreement);
        registerAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement in WebViewActivity, with the title from resources and the
                // URL from CommonService.
                WebViewActivity.toActivity(mContext, getResources().getString(R.string.user_register_agreement_txt), CommonService.getInstance().getRegisterAgreementUrl());
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // vcodeCountDown is assigned once at its declaration. cancel() alone does not call
        // onFinish, so onFinish is called by hand to reset the label and flag.
        if (vcodeCountDown != null) {
            vcodeCountDown.cancel();
            vcodeCountDown.onFinish();
        }
    }


    /**
     * 获取验证码
     */
    private void getVcode() {
        // The phone is not checked locally. A ServiceException thrown by sendCode is shown as a
        // toast.
        String phone = phoneEt.getText().toString();
        try {
            AccountService.getInstance().sendCode(mContext, TAG, phone, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject jo) {
                    super.successCallback(code, msg, jo);
                    if (code == NetManager.Code_Success) {
                        // The value is read but not used, so success depends on the code alone.
                        jo.getBoolean("obj");
                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_send_vcode_success, 10));
                        isGetVCode = true;
                        setEnable2VCodeBtn(!isGetVCode);
                        // Restarts the 60-second countdown; the button stays disabled until
                        // onFinish.
                        vcodeCountDown.start();
                    } else {
                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_fail, "发送验证码"));
                        isGetVCode = false;
                        setEnable2VCodeBtn(!isGetVCode);
                    }
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                    // Disables the button before the response arrives, so repeated taps cannot
                    // send more requests while this one is pending.
                    isGetVCode = true;
                    setEnable2VCodeBtn(!isGetVCode);
                }

                @Override
                public void fail() {
                    super.fail();
                    // Re-enables the button so the user can try again after a network failure.
                    isGetVCode = false;
                    setEnable2VCodeBtn(!isGetVCode);
                }
            });
        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
        }
    }

    //获取验证码按钮是否可点击
    private void setEnable2VCodeBtn(boolean isEnable) {
        // Enabled and selected are always set together, to the same value.
        if (isEnable) {
            getVcodeBtn.setEnabled(true);
            getVcodeBtn.setSelected(true);
        } else {
            getVcodeBtn.setEnabled(false);
            getVcodeBtn.setSelected(false);
        }
    }


    //60秒倒计时
    private CountDownTimer vcodeCountDown = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4,500 ms remaining shows "4s".
            getVcodeBtn.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button. Runs when the 60 seconds end
            // and also when onDestroy calls it.
            getVcodeBtn.setText(getResources().getString(R.string.reg_get_vocode_txt));
            isGetVCode = false;
            setEnable2VCodeBtn(!isGetVCode);
        }
    };

    /**
     * 注册
     */
    private void click2Reg() {
        // Checks run in order: agreement, password empty, confirmation empty, then an exact match.
        // The first failure shows a toast and returns. Phone and code get no local check, and
        // because the match is exact, trailing spaces make the two passwords differ.
        final String phone = phoneEt.getText().toString();
        String code = vcodeEt.getText().toString();
        String pwd = pwdEt.getText().toString();
        String confirmPwd = pwdConfirmEt.getText().toString();
        if (!isRegisterAgree) {
            ToastUtil.toast(mContext, "需要同意用户注册协议");
            return;
        }
        if (StringUtil.isEmpty(pwd)) {
            ToastUtil.toast(mContext, getResources().getString(R.string.msg_param_not_empty, "密码"));
            return;
        }
        if (StringUtil.isEmpty(confirmPwd)) {
            ToastUtil.toast(mContext, getResources().getString(R.string.msg_param_not_empty, "确认密码"));
            return;
        }

        if (!confirmPwd.equals(pwd)) {
            ToastUtil.toast(mContext, getResources().getString(R.string.msg_twice_pwd_differ));
            return;
        }

        try {
            // Note the argument order: the password comes before the verification code.
            AccountService.getInstance().reg(mContext, TAG, phone, pwd, code, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject jo) {
                    super.successCallback(code, msg, jo);
                    // Registration counts as done only when the code is Code_Success and "obj" is
                    // true. A false "obj" shows the generic failure toast.
                    if (code == NetManager.Code_Success) {
                        Boolean bResult = jo.getBoolean("obj");
                        if (true == bResult) {
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_reg_success));
                            ((Activity) mContext).finish();

                            // Only the phone is set on the new AccountBean before it is handed to
                            // setAccount.
                            AccountBean bean = new AccountBean();
                            bean.setPhone(phone);
                            DanmuApp.instance.setAccount(bean);
                            finish();
                        } else {
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_fail, "注册"));
                        }
                    } else {
                        ToastUtil.toast(mContext, msg);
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
        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
        }
    }

    /**
     * Plain start; the registration screen is pushed on top of the caller.
     */
    public static void toActivity(Activity activity) {
        Intent intent = new Intent(activity, RegActivity.class);
        activity.startActivity(intent);
    }

}
