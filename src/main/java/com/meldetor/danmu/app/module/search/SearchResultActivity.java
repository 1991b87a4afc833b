/*
 * Shows the search results handed over in the launching Intent and opens the matching target when
 * a result is tapped. toActivity puts the ArrayList under KEY_LIST_DATA, and initData reads it
 * back after initView has set up the list view and its click handler. The nav bar's left icon
 * closes the screen.
 */
package com.meldetor.danmu.app.module.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.SearchItemBean;
import com.meldetor.danmu.app.module.search.view.SearchResultListView;
import com.meldetor.danmu.app.view.NavView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseSwipeBackActivity{
    private final String TAG = SearchResultActivity.class.getSimpleName();

    private static final String KEY_LIST_DATA = "KEY_LIST_DATA";

    private SearchResultListView mListView;
    private List<SearchItemBean> mData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                // Only the left icon is handled; other nav button types are ignored.
                if(type == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }
            }
        });

        mListView = findViewById(R.id.SearchResultListView);
        mListView.setOnSearchItemClickListener(new SearchResultListView.OnSearchItemClickListener() {
            @Override
            public void onItemClick(SearchItemBean data) {
                SearchItemBean.onAction2Item(mActivity, data);//跳转
            }
        });
    }

    @Override
    protected void initData() {
        // Without the extra, or when it holds null, initData returns early and the list stays
        // empty with no message.
        if(getIntent().hasExtra(KEY_LIST_DATA)){
            // The extra comes back as a Serializable and is cast unchecked to
            // List<SearchItemBean>.
            mData = (List<SearchItemBean>) getIntent().getSerializableExtra(KEY_LIST_DATA);
        }
        if(mData == null){
            //参数错误
            return;
        }
        mListView.updateData(mData);
    }

    /**
     * Taking an ArrayList rather than a List lets the data be put into the Intent as a
     * Serializable extra.
     */
    public static void toActivity(Activity activity, ArrayList<SearchItemBean> data){
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra(KEY_LIST_DATA, data);
        activity.startActivity(intent);
    }
}
