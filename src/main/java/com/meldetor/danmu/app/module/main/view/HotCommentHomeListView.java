/*
 * Shows a scrolling list of hot comments, each row with the room name, time, text, the author's
 * avatar and like, dislike and share buttons. The items live in a private list that the inner
 * adapter reads directly: updateData replaces it, updateAddData appends to it, and every change is
 * followed by notifyDataSetChanged. Tapping a row or one of its three buttons is passed to the
 * single registered OnCommentClickListener along with that row's GPointBean. Like and dislike
 * icons are redrawn from the bean's flags on each bind, so callers refresh them through
 * updateView.
 */
package com.meldetor.danmu.app.module.main.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseListView;
import com.meldetor.danmu.app.entity.GPointBean;
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.entity.SimpleUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 热门评论
 */

public class HotCommentHomeListView extends BaseListView<GPointBean> implements AdapterView.OnItemClickListener{
    /**
     * Kept for inflating rows and for Glide loads inside the adapter.
     */
    private Context mContext;
    /**
     * Backing store for the adapter; the adapter holds no copy, so any change here must be
     * followed by notifyDataSetChanged or the list and the view go out of step.
     */
    private List<GPointBean> mData;
    private MAdapter mAdapter ;

    public HotCommentHomeListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public HotCommentHomeListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public HotCommentHomeListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HotCommentHomeListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Each of the four constructors ends here, so the list, adapter and item click handler exist
     * before any update method can be called.
     */
    private void init() {
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
        //设置事件
        setOnItemClickListener(this);
    }

    @Override
    public void updateData(List<GPointBean> list) {
        // The list is cleared before the null check, so passing null empties the view rather than
        // keeping the old rows.
        mData.clear();
        if(list != null){
            mData.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAddData(List<GPointBean> list) {
        // Appends to the current rows; a null list leaves them as they are but still triggers a
        // redraw.
        if(list != null){
            mData.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The click position is used directly as an index into mData; with no listener set the tap
        // is ignored.
        if(mListener != null ){
            mListener.onClick(mData.get(position));
        }
    }

    /**
     * Redraws all rows without changing the list, for when fields of the shown beans, such as the
     * like flags, change.
     */
    public void updateView() {
        mAdapter.notifyDataSetChanged();
    }

    class MAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as a tag, so views are inflated and
            // looked up only once per row view.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_hot_comment_home_item,null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.ImageView_icon);
                holder.titleTxt = convertView.findViewById(R.id.TextView_title);
                holder.timeTxt = convertView.findViewById(R.id.TextView_time);
                holder.contentTxt = convertView.findViewById(R.id.TextView_content);
                holder.likeBtn = convertView.findViewById(R.id.Btn_like);
                holder.opposeBtn = convertView.findViewById(R.id.Btn_oppose);
                holder.shareBtn = convertView.findViewById(R.id.Btn_share);

                holder.likeIcon = convertView.findViewById(R.id.ImageView_like);
                holder.opposeIcon = convertView.findViewById(R.id.ImageView_oppose);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Final so the three click listeners below capture this row's bean; they are set again
            // on every bind, so a recycled row never reports the bean it showed before.
            final GPointBean data = mData.get(position);
            // For a null item nothing is rebound, so the row keeps whatever a recycled view showed
            // last.
            if(data != null) {

                RoomBean roombean = data.getRoomBean();
                if(roombean != null){
                    holder.titleTxt.setText(roombean.getRname());
                }else{
                    // Cleared explicitly so a recycled row does not keep the previous room's name.
                    holder.titleTxt.setText("");
                }

                holder.timeTxt.setText(data.getCreatetime());
                holder.contentTxt.setText(data.getContent());

                SimpleUserBean user = data.getUserBean();
                // With an author the avatar is loaded circle-cropped, showing the default icon
                // until it arrives; without one the default icon is shown uncropped.
                if(user != null){
                    Glide.with(mContext)
                            .load(user.getIcon())
                            .apply(new RequestOptions().circleCrop().placeholder(R.drawable.user_default_icon))
                            .into(holder.icon);

                }else{
                    Glide.with(mContext).load(R.drawable.user_default_icon).into(holder.icon);
                }

                //赞
                if(data.getLike()){
                    holder.likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_comments_like_press));
                }else{
                    holder.likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_comments_like_normal));
                }

                //不喜欢
                if(data.getDislike()){
                    holder.opposeIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_comments_unlike_press));
                }else{
                    holder.opposeIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_comments_unlike_normal));
                }

                // The boolean returned by onLike and onOppose is not used here.
                holder.likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener != null){
                            mListener.onLike(data);
                        }
                    }
                });

                holder.opposeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener != null ){
                            mListener.onOppose(data);
                        }
                    }
                });

                holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mListener != null){
                            mListener.onShare(data);
                        }
                    }
                });

            }

            return convertView;
        }

        class ViewHolder{
            ImageView icon ;
            TextView titleTxt ;
            TextView timeTxt ;
            TextView contentTxt ;


            View likeBtn ;
            View opposeBtn ;
            View shareBtn ;
            ImageView likeIcon;
            ImageView opposeIcon;
        }

    }

    /**
     * Only one listener is held; setting another replaces it, and null makes all row and button
     * taps do nothing.
     */
    private OnCommentClickListener mListener;
    public void setOnCommentClickListener(OnCommentClickListener l){
        mListener = l;
    }
    /**
     * Callbacks for a row tap and for its like, dislike and share buttons, each given the row's
     * bean.
     */
    public interface OnCommentClickListener{
        void onClick(GPointBean data);//事件
        boolean onLike(GPointBean data);//赞
        boolean onOppose(GPointBean data);//不喜欢
        void onShare(GPointBean data);//分享

    }

}
