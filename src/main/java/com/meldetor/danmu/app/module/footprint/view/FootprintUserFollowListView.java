/*
 * Shows a list of ChannelBean rows, each with a swipe layout that reveals a cancel button. The
 * adapter reads the mData list, which updateData, updateAddData and removeData change in place
 * before telling the adapter to refresh. The swipeLayout field, shared by all rows, records the
 * last opened row so that starting to open another row closes it. Row clicks and cancel taps pass
 * the bean at the row's current position to OnFollowClickListener.
 */
package com.meldetor.danmu.app.module.footprint.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseListView;
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.entity.ProgramBean;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FootprintUserFollowListView  extends BaseListView<ChannelBean> {
    /**
     * Used to inflate row layouts and as the Glide context.
     */
    private Context mContext;
    private MAdapter mAdapter;
    /**
     * Created once in init and only changed in place, so the adapter always reads this same list.
     */
    private List<ChannelBean> mData;

    /**
     * The row most recently opened. Every row's swipe listener reads and writes it.
     */
    private SwipeLayout swipeLayout;

    private OnFollowClickListener mListener;

    public FootprintUserFollowListView(Context context) {
        super(context);
        this.mContext = context;

        // Each constructor calls init, so the list and adapter exist whichever constructor the
        // layout inflater uses.
        init();
    }

    public FootprintUserFollowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    public FootprintUserFollowListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FootprintUserFollowListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;

        init();
    }

    /**
     * 适用于listview下拉刷新会清掉数据的操作
     */
    @Override
    public void updateData(List<ChannelBean> data){
        // A null list leaves the view empty, because the clear has already run.
        mData.clear();
        if(data!=null)
            mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载更多,列表加数据
     * @param data
     */
    @Override
    public void updateAddData(List<ChannelBean> data) {
        // A null list is ignored and no refresh is sent.
        if(data!=null){
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void removeData(ChannelBean data) {
        // Removes the first element equal to data. If none is equal, the list is unchanged but the
        // adapter is still refreshed.
        mData.remove(data);
        // notifyDatasetChanged, spelled with a lowercase s, is the adapter method below, which
        // forwards to BaseAdapter.notifyDataSetChanged.
        mAdapter.notifyDatasetChanged();
    }

    /**
     * 初始化
     */
    private void init(){
        mData = new ArrayList<ChannelBean>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Implements SwipeAdapterInterface so the swipe library can find each row's SwipeLayout by
     * getSwipeLayoutResourceId.
     */
    class MAdapter extends BaseAdapter implements SwipeAdapterInterface {

        protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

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
            // The row position is used as the id, so ids move when rows are removed.
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_footprint_user_follow_item, null);
                viewHolder = new ViewHolder();
                viewHolder.swipe = convertView.findViewById(R.id.swipe);
                viewHolder.cancelBtn = convertView.findViewById(R.id.Btn_cancel);
                viewHolder.itemView = convertView.findViewById(R.id.View_item);
                viewHolder.icon = convertView.findViewById(R.id.ImageView_icon);
                viewHolder.titleTxt = convertView.findViewById(R.id.TextView_title);
                viewHolder.subTitleTxt = convertView.findViewById(R.id.TextView_subTitle);

                // The swipe and its listeners are set once, when a row view is first inflated, and
                // are kept when the view is recycled.
                viewHolder.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
                viewHolder.swipe.addSwipeListener(new SimpleSwipeListener() {

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        Log.i("FootprintUser", "---" + "layout" + "---" + layout.getOpenStatus());

                        // Records the opened row so that the next row to start opening can close
                        // it.
                        swipeLayout = layout;
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        super.onStartOpen(layout);
                        Log.i("FootprintUser", "---" + "onStartOpen" + "---" + layout.getOpenStatus());

                        // Closes the earlier row only if it is still fully open, so at most one
                        // cancel button stays revealed.
                        if(swipeLayout != null && swipeLayout.getOpenStatus() == SwipeLayout.Status.Open){
                            swipeLayout.close();
                        }
                    }
                });
                viewHolder.cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener!=null){
                            // Reads viewHolder.position when tapped, not the position captured
                            // when the view was inflated.
                            mListener.onCancel(mData.get(viewHolder.position));
                        }
                    }
                });

                viewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener!=null){
                            mListener.onClick(mData.get(viewHolder.position));
                        }
                    }
                });

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // recycled rows must click through to the item they currently show
            viewHolder.position = position;

            // Closing on every bind stops a recycled view from showing the previous item's open
            // cancel button.
            viewHolder.swipe.close();
            ChannelBean bean = mData.get(position);
            // A null bean binds nothing, so the row keeps the image and text of whatever it showed
            // before.
            if(bean!=null){
                Glide.with(mContext)
                        .load(bean.getImage())
                        .into(viewHolder.icon);

                viewHolder.titleTxt.setText(bean.getCname());
                ProgramBean programBean = bean.getPlayProgrep();
                if(programBean!=null){
                    viewHolder.subTitleTxt.setText(StringUtil.format(programBean.getPname()));
                }else{
                    // A channel with no current program shows "--" as its subtitle.
                    viewHolder.subTitleTxt.setText("--");
                }
            }

            return convertView;
        }

        @Override
        public void notifyDatasetChanged() {
            super.notifyDataSetChanged();
        }

        class ViewHolder {
            SwipeLayout swipe;
            TextView cancelBtn;
            View itemView;
            ImageView icon;
            TextView titleTxt;
            TextView subTitleTxt;
            /**
             * Set on every bind in getView. The click listeners use it to index mData.
             */
            int position;
        }
    }

    public void setOnFollowClickListener(OnFollowClickListener listener) {
        // Passing null stops both click and cancel from being forwarded.
        this.mListener = listener;
    }

    public interface OnFollowClickListener {
        void onClick(ChannelBean data);
        void onCancel(ChannelBean data);
    }
}
