/*
 * Shows the About Us screen: a title made of the app name and its version name, plus three item
 * rows. The back icon in the nav bar closes the screen. The contact row opens a web page titled
 * "联系我们", with the URL supplied by CommonService.
 */
package com.meldetor.danmu.app.module.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.base.WebViewActivity;
import com.meldetor.danmu.app.net.CommonService;
import com.meldetor.danmu.app.view.IconKeyValueItemView;
import com.meldetor.danmu.app.view.NavView;

public class Set2AboutUsActivity extends BaseSwipeBackActivity {

    private TextView titleTxt;
    private IconKeyValueItemView importantClauseItem;
    private IconKeyValueItemView useHelpItem;
    private IconKeyValueItemView contactUsItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into titleTxt, which initView
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_2_about_us);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                // Only the left icon is handled; other nav buttons do nothing on this screen.
                if(type == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }
            }
        });
        titleTxt = findViewById(R.id.TextView_title);
        importantClauseItem = findViewById(R.id.Item_importantClause);
        importantClauseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        useHelpItem = findViewById(R.id.Item_useHelp);
        useHelpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        contactUsItem = findViewById(R.id.Item_contactUs);
        contactUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared WebViewActivity is opened with a fixed title and the URL from
                // CommonService.
                WebViewActivity.toActivity(mContext,"联系我们", CommonService.getInstance().getContactMeUrl());
            }
        });
    }

    @Override
    protected void initData() {
        // The app name string and the version name from DanmuApp are joined by a single space.
        titleTxt.setText(getResources().getString(R.string.app_name)+" "+ DanmuApp.instance.getVersionName());
    }

    /**
     * Starts the screen with no extras, since the activity reads nothing from its intent.
     */
    public static void toActivity(Activity activity){
        Intent intent = new Intent(activity,Set2AboutUsActivity.class);
        activity.startActivity(intent);
    }
}
