/*
 * Lets the user edit their personality signature and save it to the server. The field starts with
 * the cached account's signature. The right nav button sends the current text through
 * AccountService. A success reply writes the new text into the cached account and closes the
 * screen.
 */
package com.meldetor.danmu.app.module.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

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

public class Update2SignatureActivity extends BaseSwipeBackActivity {

    private final String TAG = Update2SignatureActivity.class.getSimpleName();
    private EditText signatureEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update_signature);
        // initView must run first, because initData fills signatureEt, which initView looks up.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                // The left icon leaves without saving. The right text button sends the text as
                // typed, and empty input is sent too.
                if(type == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }else if(type == NavView.NavBtnType.RightBtnTxt){
                    //保存
                    updatePersonalitySignature2User( signatureEt.getText().toString());
                }
            }
        });

        signatureEt = findViewById(R.id.EditText_signature);
    }

    @Override
    protected void initData() {
        // If there is no cached account, the field is left blank.
        AccountBean accountBean = DanmuApp.getInstance().account;
        if(accountBean!=null){
            signatureEt.setText(accountBean.getPersonalitySignature());
        }
    }


    /**
     * personalitySignature is final so the callback can store the same text locally after the
     * server accepts it.
     */
    private void updatePersonalitySignature2User(final String personalitySignature){
        try {
            AccountService.getInstance().setUserPersonalitySignature(mContext, TAG, personalitySignature, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // The success code and an "obj" key are both required. Otherwise, even when
                    // the code is a success, the generic error toast is shown.
                    if(code == NetManager.Code_Success){
                        if(obj.containsKey("obj")){
                            ToastUtil.toast(mContext,mContext.getResources().getString(R.string.msg_success,"修改用户签名"));
                            //更新本地账号信息
                            AccountBean localAccount = DanmuApp.getInstance().account;
                            if(localAccount!=null){
                                // Written back through setAccount so the cached account holds the
                                // new signature for other screens.
                                localAccount.setPersonalitySignature(personalitySignature);
                                DanmuApp.getInstance().setAccount(localAccount);
                            }
                            finish();
                            // Keeps the error toast below from firing after a success.
                            return ;
                        }
                    }
                    ToastUtil.toast(mContext,getResources().getString(R.string.msg_exception));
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
            // A ServiceException from the call is shown by its message, and the screen stays open.
            ToastUtil.toast(mContext,e.getMsg());
        }
    }

    public static void toActivity(Activity activity){
        Intent intent = new Intent(activity,Update2SignatureActivity.class);
        activity.startActivity(intent);
    }
}
