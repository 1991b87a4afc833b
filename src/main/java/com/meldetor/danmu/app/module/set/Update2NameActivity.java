/*
 * Lets the user edit their display name and save it to the server. The field is filled from the
 * app's cached account. The nav bar's right text button sends the field's current text through
 * AccountService. A success reply copies the new name into the cached account and closes the
 * screen. The delete button only empties the field; nothing is sent until the user saves.
 */
package com.meldetor.danmu.app.module.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

public class Update2NameActivity extends BaseSwipeBackActivity {

    private final String TAG = Update2NameActivity.class.getSimpleName();
    private EditText nameEt;
    private ImageView deleteBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update_name);
        // initView must run first, because initData writes into nameEt.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                // The left icon closes without saving. The right text button sends the text
                // exactly as typed, including an empty string, with no check made here.
                if(type == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }else if(type == NavView.NavBtnType.RightBtnTxt){
                    //保存
                    updateName2User(nameEt.getText().toString());
                }
            }
        });

        nameEt = findViewById(R.id.EditText_name);
        deleteBtn = findViewById(R.id.Btn_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEt.setText("");
            }
        });
    }

    @Override
    protected void initData() {
        // With no cached account, the field stays empty.
        AccountBean accountBean = DanmuApp.getInstance().account;
        if(accountBean!=null){
            nameEt.setText(accountBean.getName());
        }
    }


    /**
     * name is final so the anonymous callback can apply the same value to the local account once
     * the server accepts it.
     */
    private void updateName2User(final String name){
        try {
            AccountService.getInstance().setUserName(mContext, TAG, name, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // A success needs both the success code and an "obj" key. Any other reply,
                    // including a success code without "obj", falls through to the generic error
                    // toast below.
                    if(code == NetManager.Code_Success){
                        if(obj.containsKey("obj")){
                            ToastUtil.toast(mContext,mContext.getResources().getString(R.string.msg_success,"修改用户名称"));
                            //更新本地账号信息
                            AccountBean localAccount = DanmuApp.getInstance().account;
                            if(localAccount!=null){
                                // The cached bean is changed and then stored back through
                                // setAccount, so other screens see the new name without another
                                // request.
                                localAccount.setName(name);
                                DanmuApp.getInstance().setAccount(localAccount);
                            }
                            finish();
                            // Returning here stops the error toast below from showing after a
                            // success.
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
            // A ServiceException raised by the call is shown by its message, and the screen stays
            // open.
            ToastUtil.toast(mContext,e.getMsg());
        }
    }

    public static void toActivity(Activity activity){
        Intent intent = new Intent(activity,Update2NameActivity.class);
        activity.startActivity(intent);
    }
}
