/*
 * Overlays a white, full-size status panel on the frame for loading, load failure, network failure
 * or empty data. Each public state method sets currentState, builds and adds that state's panel on
 * first use, then calls refreshView to show only the matching panel and hide the others. Tapping
 * an error or empty panel returns to the loading state and calls the listener's onReload, so the
 * caller can fetch again and then call a state method. Every panel is added with the one centered
 * MATCH_PARENT params object that init builds in each constructor.
 */
package com.meldetor.danmu.app.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;

public class LoadingFrameView extends FrameLayout {
    /**
     * Callback for taps on the load-error, network-error or no-data panel; onReload runs after the
     * frame has already switched to the loading state.
     */
    public interface OnLoadingLayoutListener {
        void onReload();
    }

    /**
     * Each state maps to at most one visible view in refreshView, and STATE_LOADED maps to
     * successView; getValue gives 1 to 5 in declaration order.
     */
    public enum PageState{
        STATE_LOADING(1),
        STATE_LOADERROR(2),
        STATE_NETERROR(3),
        STATE_LOADED(4),
        STATE_NODATA(5);

        private int value;

        private PageState(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * The state starts as loading, but nothing is shown until a state method builds and adds a
     * panel.
     */
    private PageState currentState = PageState.STATE_LOADING;

    private LinearLayout mLinearLayoutLoading;
    private ImageView loadingView;

    private LinearLayout mLinearLayoutLoadError;
    private ImageView loadErrorView;

    private LinearLayout mLinearLayoutNetError;
    private ImageView netErrorView;

    private LinearLayout mLinearLayoutNoData;
    private TextView noDataTxt;
    private ImageView noDataView;

    /**
     * Shared by every panel added to the frame, so each one covers the whole frame; it is set once
     * in init.
     */
    private FrameLayout.LayoutParams params;

    /**
     * Shown only in STATE_LOADED; refreshView skips it while it is null.
     */
    private View successView;

    /**
     * May be null; refresh then changes the state without any callback.
     */
    private OnLoadingLayoutListener mListener;

    private Context mContext;

    public LoadingFrameView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public LoadingFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public LoadingFrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingFrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Builds the layout params that each status panel is added with, so the panel fills the frame
     * and its content is centered.
     */
    private void init(){
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
    }

    /**
     * Builds the hidden loading panel, an animated image above a fixed caption on white, but does
     * not attach it; startLoading adds it to the frame.
     */
    private void createLoadingView(){
        mLinearLayoutLoading = new LinearLayout(mContext);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER;
        mLinearLayoutLoading.setGravity(Gravity.CENTER);
        mLinearLayoutLoading.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutLoading.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        loadingView = new ImageView(mContext);
        loadingView.setImageResource(R.drawable.common_loading_animation);
        // The cast holds only while common_loading_animation is an animation-list drawable; the
        // animation is started once, when the panel is built.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.start();
        mLinearLayoutLoading.addView(loadingView, childParams);

        TextView loadingTxt = new TextView(mContext);
        loadingTxt.setText("加载中...");
        mLinearLayoutLoading.addView(loadingTxt, childParams);

        // Hidden until refreshView picks the panel for the current state.
        mLinearLayoutLoading.setVisibility(GONE);
    }

    /**
     * Same layout as the loading panel, with a static icon; the whole panel, not just the caption,
     * is clickable and retries through refresh.
     */
    private void createLoadErrorView(){
        mLinearLayoutLoadError = new LinearLayout(mContext);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER;
        mLinearLayoutLoadError.setGravity(Gravity.CENTER);
        mLinearLayoutLoadError.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutLoadError.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        loadErrorView = new ImageView(mContext);
        loadErrorView.setImageResource(R.drawable.common_loading_error_icon);
        mLinearLayoutLoadError.addView(loadErrorView, childParams);

        TextView loadErrorTxt = new TextView(mContext);
        loadErrorTxt.setText("加载失败！点击重试");
        mLinearLayoutLoadError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        mLinearLayoutLoadError.addView(loadErrorTxt, childParams);

        mLinearLayoutLoadError.setVisibility(GONE);
    }

    /**
     * Built like the load-error panel with its own icon and caption; a tap on any part of it also
     * goes through refresh.
     */
    private void createNetErrorView(){
        mLinearLayoutNetError = new LinearLayout(mContext);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER;
        mLinearLayoutNetError.setGravity(Gravity.CENTER);
        mLinearLayoutNetError.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutNetError.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        netErrorView = new ImageView(mContext);
        netErrorView.setImageResource(R.drawable.common_loading_net_icon);
        mLinearLayoutNetError.addView(netErrorView, childParams);

        TextView netErrorTxt = new TextView(mContext);
        netErrorTxt.setText("网络错误，检查您的网络或点击重试");
        mLinearLayoutNetError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        mLinearLayoutNetError.addView(netErrorTxt, childParams);

        mLinearLayoutNetError.setVisibility(GONE);
    }

    /**
     * Unlike the other panels, the caption is kept in a field so that later notData calls can
     * replace its text.
     */
    private void createNoDataView(){
        mLinearLayoutNoData = new LinearLayout(mContext);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER;
        mLinearLayoutNoData.setGravity(Gravity.CENTER);
        mLinearLayoutNoData.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutNoData.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        noDataView = new ImageView(mContext);
        noDataView.setImageResource(R.drawable.common_loading_empty_icon);
        mLinearLayoutNoData.addView(noDataView, childParams);

        noDataTxt = new TextView(mContext);
        noDataTxt.setText("没有数据可供显示！点击重新获取！");
        mLinearLayoutNoData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        mLinearLayoutNoData.addView(noDataTxt, childParams);

        mLinearLayoutNoData.setVisibility(GONE);
    }

    /**
     * Sets each built panel to VISIBLE when it matches currentState and to GONE otherwise, so at
     * most one is shown at a time; panels not yet built are null and skipped. For example, after
     * loadError then netError, the load-error panel turns GONE and the network-error panel turns
     * VISIBLE.
     */
    private void refreshView(){
        if (null != mLinearLayoutLoading){
            mLinearLayoutLoading.setVisibility(currentState == PageState.STATE_LOADING ? VISIBLE : GONE);
        }
        if (null != mLinearLayoutNoData){
            mLinearLayoutNoData.setVisibility(currentState == PageState.STATE_NODATA ? VISIBLE : GONE);
        }
        if (null != mLinearLayoutNetError){
            mLinearLayoutNetError.setVisibility(currentState == PageState.STATE_NETERROR ? VISIBLE : GONE);
        }
        if (null != mLinearLayoutLoadError){
            mLinearLayoutLoadError.setVisibility(currentState == PageState.STATE_LOADERROR ? VISIBLE : GONE);
        }
        if (null != successView){
            successView.setVisibility(currentState == PageState.STATE_LOADED ? VISIBLE : GONE);
        }
    }

    /**
     * The state switches to loading before the listener runs, so a listener that finishes at once
     * and calls loaded or another state method has the last word.
     */
    private void refresh(){
        currentState = PageState.STATE_LOADING;
        refreshView();
        if (null != mListener){
            mListener.onReload();
        }
    }

    /**
     * The loading panel is built and added only on the first call; later calls just change the
     * state and the visibility.
     */
    public void startLoading(){
        currentState = PageState.STATE_LOADING;
        if (null == mLinearLayoutLoading){
            createLoadingView();
            addView(mLinearLayoutLoading, params);
        }
        refreshView();
    }

    /**
     * Builds nothing: it hides every status panel and shows successView if one is set.
     */
    public void loaded(){
        currentState = PageState.STATE_LOADED;
        refreshView();
    }

    /**
     * A null message keeps the current caption, which is the default text on first use or the last
     * message passed in.
     */
    public void notData(String notData){
        currentState = PageState.STATE_NODATA;
        if (null == mLinearLayoutNoData){
            createNoDataView();
            addView(mLinearLayoutNoData, params);
        }
        if (null != notData){
            noDataTxt.setText(notData);
        }
        refreshView();
    }

    /**
     * The panel is built and added on the first call only, then shown alone by refreshView.
     */
    public void loadError(){
        currentState = PageState.STATE_LOADERROR;
        if (null == mLinearLayoutLoadError){
            createLoadErrorView();
            addView(mLinearLayoutLoadError, params);
        }
        refreshView();
    }

    /**
     * The panel is built and added on the first call only; retries from it come back through
     * refresh.
     */
    public void netError(){
        currentState = PageState.STATE_NETERROR;
        if (null == mLinearLayoutNetError){
            createNetErrorView();
            addView(mLinearLayoutNetError, params);
        }
        refreshView();
    }

    /**
     * Replaces any earlier listener; passing null stops the reload callbacks.
     */
    public void setOnLoadingLayoutListener(OnLoadingLayoutListener listener){
        this.mListener = listener;
    }
}
