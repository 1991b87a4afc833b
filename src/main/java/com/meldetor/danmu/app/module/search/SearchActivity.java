/*
 * Search screen: the user types a query and presses the keyboard's search action, or taps a
 * hot-word or history tag, and the text is sent to FloorService.search. A successful non-empty
 * result passes the items to SearchResultActivity; every other outcome shows a toast. Queries
 * typed into the box are first stored in the AppCache history, and the history FlowLayout is
 * rebuilt from the cache after each save or clear. initView must run before initData, because
 * initData fills the historySearch layout that initView looks up.
 */
package com.meldetor.danmu.app.module.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nex3z.flowlayout.FlowLayout;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.cache.AppCache;
import com.meldetor.danmu.app.entity.SearchItemBean;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseSwipeBackActivity {
    private final String TAG = SearchActivity.class.getSimpleName();

    private EditText searchEt;
    private FlowLayout hotSearch;
    private FlowLayout historySearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.Btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEt = findViewById(R.id.EditText_search);
        // Every editor action returns true, so actions other than search are consumed with no
        // effect.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    String searchVal = searchEt.getText().toString();
                    // A blank query shows a "search content cannot be empty" toast and is neither
                    // saved nor sent.
                    if (StringUtil.isEmpty(searchVal)) {
                        ToastUtil.toast(mContext, "搜索内容不能为空");
                        return true;
                    }
                    // History is written before the request, so a query is remembered even when
                    // the search returns nothing or fails.
                    saveSearchHistory(searchVal);
                    searchContent(searchVal);
                }
                return true;
            }
        });

        hotSearch = findViewById(R.id.Hot_Search);
        hotSearch.setChildSpacing(20);
        hotSearch.setRowSpacing(15);
        hotSearch.setChildSpacingForLastRow(10);

        // The hot words are a fixed list of three, shown the same on every launch.
        List<String> hotWords = new ArrayList<>();
        hotWords.add("非诚勿扰");
        hotWords.add("大戏看北京");
        hotWords.add("我家那小子");
        updateTxt(hotSearch, hotWords);

        historySearch = findViewById(R.id.History_Search);
        historySearch.setChildSpacing(15);
        historySearch.setRowSpacing(15);
        historySearch.setChildSpacingForLastRow(10);

        //清除搜索记录
        findViewById(R.id.TextView_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearHistory();
            }
        });
    }

    @Override
    protected void initData() {
        // getSearchHistory returns a fastjson JSONArray, which is converted here to strings for
        // the tag builder.
        List<String> list = AppCache.getInstance(mContext).getSearchHistory().toJavaList(String.class);
        updateTxt(historySearch, list);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever this screen leaves the foreground, including when the result
        // screen opens.
        closeKeyboard();
    }

    /**
     * Rebuilds a FlowLayout from scratch. Old tags are removed first, so repeated calls never
     * duplicate entries, and null or an empty list leaves the layout blank.
     */
    private void updateTxt(FlowLayout fl, List<String> data){
        fl.removeAllViews();
        fl.requestLayout();
        if(data == null || data.isEmpty()){//无项
            return;
        } else{
            // Padding is 10dp horizontally and 5dp vertically, truncated to whole pixels: at
            // density 2.75, 10dp is 27.5px and becomes 27.
            int hspace = (int) dpToPx(10);
            int vspace = (int) dpToPx(5);
            for(int i=0; i<data.size(); i++){
                final TextView txt = new TextView(this);
                txt.setText(data.get(i));
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                txt.setPadding(hspace, vspace, hspace, vspace);
                txt.setBackgroundResource(R.drawable.common_search_flow_txt_item_bg);
                // Each tag's listener captures its own TextView and reads that view's text at
                // click time.
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTextClick(txt.getText());
                    }
                });
                fl.addView(txt);
            }
            fl.requestLayout();
        }
    }

    /**
     * Tapping a tag fills the box and searches directly; unlike the keyboard path, it does not add
     * the text to history.
     */
    private void onTextClick(CharSequence text){
        searchEt.setText(text);
        searchContent(text.toString());
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void saveSearchHistory(String name){
        AppCache.getInstance(mContext).saveSearchHistory(name);
        // The list is read back from the cache instead of being built locally, so the displayed
        // order and contents are whatever AppCache stored.
        List<String> list = AppCache.getInstance(mContext).getSearchHistory().toJavaList(String.class);
        updateTxt(historySearch, list);
    }

    private void onClearHistory(){
        AppCache.getInstance(mContext).clearSearchHistory();
        // Passing null reuses updateTxt's empty case to remove the history tags after the cache is
        // cleared.
        updateTxt(historySearch, null);
    }

    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and some view in the window
        // holds focus with a window token; otherwise nothing happens.
        if(imm.isActive() && mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getWindowToken() != null){
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void searchContent(String key){
        try {
            FloorService.getInstance().search(mContext, TAG, key, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int retCode, String retMsg, JSONObject obj) {
                    super.successCallback(retCode, retMsg, obj);
                    // Success needs both the success code and an "obj" key; the array under that
                    // key is converted to SearchItemBean objects.
                    if(retCode == NetManager.Code_Success && obj.containsKey("obj")){
                        JSONArray results = obj.getJSONArray("obj");
                        if(results != null && !results.isEmpty()){
                            List<SearchItemBean> items = results.toJavaList(SearchItemBean.class);
                            if(items != null && !items.isEmpty()){
                                // The items are copied into an ArrayList because
                                // SearchResultActivity.toActivity takes that type for its
                                // Serializable extra.
                                ArrayList<SearchItemBean> data = new ArrayList<>();
                                data.addAll(items);
                                //跳转下一个Activity并传参
                                SearchResultActivity.toActivity(mActivity, data);
                            } else{
                                ToastUtil.toast(mContext, "未搜索到相关内容");
                            }
                        }else{
                            //无结果
                            ToastUtil.toast(mContext, "未搜索到相关内容");
                        }

                    } else{
                        ToastUtil.toast(mContext, "未搜索到相关内容");
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            // A ServiceException thrown by search itself, before any callback runs, is shown as a
            // toast with its message.
            ToastUtil.toast(mContext, e.getMsg());
        }

    }

    /**
     * Starts this screen from any activity, with no extras.
     */
    public static void toActivity(Activity activity){
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }
}
