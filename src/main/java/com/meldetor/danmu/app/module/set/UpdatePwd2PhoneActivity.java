/*
 * Changes the account password by sending the phone number, the old password and the new password
 * to the server. The phone field is refilled from the cached account on each resume. The confirm
 * button reads all three fields and calls AccountService. The reply then either closes the screen
 * with a success toast or shows a failure toast.
 */
package com.meldetor.danmu.app.module.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;

public class UpdatePwd2PhoneActivity extends BaseSwipeBackActivity {

    /**
     * Passed to AccountService as the tag of each password request.
     */
    public static final String TAG = UpdatePwd2PhoneActivity.class.getSimpleName();
    private EditText phoneEt;
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private TextView confirmBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_2_phone);
        // initData has no body, so calling it before initView has no effect.
        initData();
        initView();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                // Only the back icon is handled on this screen.
                if(type == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }
            }
        });

        phoneEt = findViewById(R.id.EditText_phone);
        oldPwdEt = findViewById(R.id.EditText_oldPwd);
        newPwdEt = findViewById(R.id.EditText_newPwd);
        confirmBtn = findViewById(R.id.Btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePwd();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume rather than initData, so every return to this screen refills the phone
        // from the current cached account and replaces any edit the user made.
        AccountBean localAccount = DanmuApp.getInstance().account;
        if(localAccount!=null){
            phoneEt.setText(localAccount.getPhone());
        }
    }

    private void updatePwd(){
        // The three values are read once, at tap time. Nothing here checks for empty input or
        // compares the old and new passwords before sending.
        final String phone = phoneEt.getText().toString();
        final String oldPwd = oldPwdEt.getText().toString();
        final String newPwd = newPwdEt.getText().toString();
        try {
            AccountService.getInstance().updatePwd(mContext, TAG, phone, oldPwd, newPwd, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // A non-success code and a false flag end in the same toast, with "修改密码"
                    // filled into msg_fail.
                    if(code == NetManager.Code_Success){
                        // Here obj is a boolean flag rather than an object. False, or no flag, means
                        // the change was not accepted.
                        boolean success = obj.getBooleanValue("obj");
                        if(success){
                            // The screen closes on success, and the success toast is requested
                            // right after.
                            finish();
                            ToastUtil.toast(mContext,getResources().getString(R.string.msg_updatepwd_success));
                        }else{
                            ToastUtil.toast(mContext,getResources().getString(R.string.msg_fail,"修改密码"));
                        }
                    }else{
                        ToastUtil.toast(mContext,getResources().getString(R.string.msg_fail,"修改密码"));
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
            // A ServiceException from the call shows its message and leaves the screen open so the
            // user can try again.
            ToastUtil.toast(mContext,e.getMsg());
        }
    }

    public static void toActivity(Activity activity){
        // Opened with no extras, because the phone number comes from the cached account rather
        // than from the intent.
        Intent intent = new Intent(activity,UpdatePwd2PhoneActivity.class);
        activity.startActivity(intent);
    }
}
