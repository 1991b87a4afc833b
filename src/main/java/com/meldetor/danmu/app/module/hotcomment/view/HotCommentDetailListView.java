/*
 * A ListView that shows the replies to one comment under a header row holding the parent comment's
 * title, time, avatar and text. It keeps its own list, mData, which feeds the inner adapter:
 * updateData replaces it, updateAddData appends to it and insertItemData prepends to it. Scrolling
 * to within four rows of the end sets isLoadMoreData and calls Callback.loadData once, and
 * updateAddData clears the flag when the next page arrives. Item clicks subtract the header count
 * and pass the bean to the callback. Each row shows avatar, name, time and content, and the
 * content gets a coloured "reply to name:" prefix when the comment targets a user.
 */
package com.meldetor.danmu.app.module.hotcomment.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseListView;
import com.meldetor.danmu.app.entity.GPointCommentBean;
import com.meldetor.danmu.app.entity.SimpleUserBean;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 热门评论详情
 */
public class HotCommentDetailListView extends BaseListView<GPointCommentBean> implements AbsListView.OnScrollListener ,AdapterView.OnItemClickListener{
    private Context mContext;
    private List<GPointCommentBean> mData; //评论列表
    private MAdapter mAdapter;
    /**
     * True while a load-more request is pending. onScroll sets it; updateAddData or
     * setIsLoadMoreData(false) clears it, but updateData does not.
     */
    private boolean isLoadMoreData;
    private Callback callback;

    private TextView commentTitleTxt,commentTimeTxt,commentContentTxt;
    private ImageView commentUsericon;

    public HotCommentDetailListView(Context context) {
        super(context);
        this.mContext = context;
        // Every constructor calls init, so the header, adapter and listeners exist however the
        // view is created.
        init();
    }

    public HotCommentDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public HotCommentDetailListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HotCommentDetailListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    private void init(){
        // The header is added before setAdapter, which older ListView versions require.
        initHeaderView();
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        this.setAdapter(mAdapter);

        this.setOnItemClickListener(this::onItemClick);
        this.setOnScrollListener(this);
    }

    private void initHeaderView(){
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.view_hot_comment_detail_list_header,null);
        // Setting a listener, even a null one, marks the header as clickable, so taps on it are
        // not meant to reach onItemClick, which would compute a position of -1.
        headerView.setOnClickListener(null);
        this.addHeaderView(headerView);
        commentTitleTxt = headerView.findViewById(R.id.TextView_commentTitle);
        commentTimeTxt = headerView.findViewById(R.id.TextView_commentTime);
        commentUsericon = headerView.findViewById(R.id.ImageView_commentUsericon);
        commentContentTxt = headerView.findViewById(R.id.TextView_commentContent);
    }

    public void setIsLoadMoreData(boolean isLoadMoreData) {
        this.isLoadMoreData = isLoadMoreData;
    }

    @Override
    public void updateData(List<GPointCommentBean> list) {
        mData.clear();
        if (list != null)
            mData.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAddData(List<GPointCommentBean> list) {
        // Appends the next page and releases the load-more guard; the list must not be null,
        // because addAll would throw.
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
        isLoadMoreData = false;
    }

    /**
     * 滚动加载更多数据
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header. For example, total 20, first visible 10 and 7
        // visible gives 3 remaining, which triggers a load. At exactly 0 remaining, or when every
        // row fits on screen, nothing loads.
        int remainCount = totalItemCount - (firstVisibleItem + visibleItemCount) ;
        if (remainCount > 0 && remainCount <= 4){
            // onScroll fires many times per gesture; the flag makes sure only one loadData call
            // happens until data comes back.
            if (!isLoadMoreData){
                isLoadMoreData = true;
                //加载更多
                if (callback != null) callback.loadData();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (callback != null){
            // The adapter position counts header rows, so with one header a tap at position 1 maps
            // to mData index 0.
            int pos = i - this.getHeaderViewsCount();
            callback.onClickItem(mData.get(pos));
        }
    }

    /**
     * 在最顶上插入一条数据
     * @param bean
     */
    public void insertItemData(GPointCommentBean bean){
        // Prepends to the replies only; the header stays as it is.
        mData.add(0,bean);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新头部
     */
    public void updateHeaderView(String title,String time,String userUrl,String content){
        commentTitleTxt.setText(title);
        commentTimeTxt.setText(time);
        // Loads the avatar URL circle-cropped, showing the default user icon until it arrives.
        Glide.with(mContext).load(userUrl).apply(new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.user_default_icon)).into(commentUsericon);
        commentContentTxt.setText(content);
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void loadData();
        void onClickItem(GPointCommentBean bean);
    }


    /**
     * Reads mData directly, so every change to mData must be followed by notifyDataSetChanged.
     */
    class MAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position, so ids are not stable across inserts.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_hot_comment_detail_list_item,null);
                holder = new ViewHolder();
                holder.headIcon = convertView.findViewById(R.id.ImageView_headIcon);
                holder.userNameTxt = convertView.findViewById(R.id.TextView_userName);
                holder.timeTxt = convertView.findViewById(R.id.TextView_time);
                holder.contentTxt = convertView.findViewById(R.id.TextView_content);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            GPointCommentBean item = mData.get(i);
            if (item != null){
                if (item.getUserBean() != null){
                    Glide.with(mContext).load(item.getUserBean().getIcon()).apply(new RequestOptions()
                            .circleCrop()
                            .placeholder(R.drawable.user_default_icon)).into(holder.headIcon);
                    holder.userNameTxt.setText(item.getUserBean().getName());
                }else{
                    // Resets the icon and name so a recycled row does not keep the previous user's
                    // data.
                    Glide.with(mContext).load(R.drawable.user_default_icon).into(holder.headIcon);
                    holder.userNameTxt.setText("");
                }
                holder.timeTxt.setText(item.getCreatetime());
                SimpleUserBean targetUser = item.getTargetUser();
                // With a target user, the text becomes "回复" + name + ":" + content, with only
                // "name:" in blue. For example, target Tom and content hi gives 回复Tom:hi. An empty
                // name is replaced by "未知名".
                if (targetUser != null){
                    String targetName;
                    if (!StringUtil.isEmpty(targetUser.getName())){
                        targetName = targetUser.getName();
                    }else{
                        targetName = "未知名";
                    }
                    SpanUtils su = new SpanUtils();
                    su.append("回复");
                    su.append(targetName + ":").setForegroundColor(Color.parseColor("#FF0467EC"));
                    su.append(item.getContent());
                    holder.contentTxt.setText(su.create());
                }else{
                    holder.contentTxt.setText(item.getContent());
                }
            }
            return convertView;
        }

        class ViewHolder{
            ImageView headIcon;
            TextView userNameTxt;
            TextView timeTxt;
            TextView contentTxt;
        }

    }
}
