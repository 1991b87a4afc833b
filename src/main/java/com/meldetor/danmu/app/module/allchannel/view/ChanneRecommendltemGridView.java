/*
 * Non-scrolling four-column GridView that shows at most seven recommended channel items plus a 更多
 * cell whose data is "-1". init fills it with seven blank items and the 更多 cell, so the two-row
 * layout exists before data arrives. updateView rebuilds the list, and MAdapter gives the corner
 * cells their backgrounds and loads icons through Glide. A tap on any cell, including blanks and
 * 更多, passes that cell's FloorItemBean to the registered OnChannelItemListener.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.FloorItemBean;

import java.util.ArrayList;
import java.util.List;

/****************************************
 * 功能说明: 推荐节目分类
 ****************************************/
public class ChanneRecommendltemGridView extends GridView implements AdapterView
        .OnItemClickListener {
    private Context mContext;
    private MAdapter mAdapter;
    /**
     * Backing list shared by the adapter and the click handler; a grid position is a direct index
     * into it.
     */
    private List<FloorItemBean> mData;
    private OnChannelItemListener mListener;


    public ChanneRecommendltemGridView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChanneRecommendltemGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ChanneRecommendltemGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChanneRecommendltemGridView(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }


    private void init() {
        mAdapter = new MAdapter();
        mData = new ArrayList<>();
        // Seven empty placeholders plus the 更多 cell make eight cells, two full rows of four.
        for (int i = 0; i < 7; i++) {
            FloorItemBean channelBean = new FloorItemBean();
            channelBean.setData("");
            channelBean.setImage("");
            channelBean.setTitle("");
            mData.add(channelBean);
        }
        FloorItemBean channelBean = new FloorItemBean();
        channelBean.setData("-1");//更多
        channelBean.setImage("");
        channelBean.setTitle("更多");
        mData.add(channelBean);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        setNumColumns(4);
    }


    /**
     * 更新视图
     *
     * @param list
     */
    public void updateView(List<FloorItemBean> list) {
        // A null or empty list is ignored, so the placeholders or the previous items stay shown.
        if (list == null || list.isEmpty()) return;
        mData.clear();
        mData.addAll(list);
        int maxCount = 7; //最多显示个数

        // With up to seven items the 更多 cell is appended, then blanks pad the grid to at least
        // four cells. Two items become three cells with 更多 and get one blank, making one full row.
        // Five items become six cells and get no blank, since blankCount is negative.
        if (mData.size() <= maxCount) {//小于该个数
            FloorItemBean channelBean = new FloorItemBean();
            channelBean.setData("-1");//更多
            channelBean.setImage("");
            channelBean.setTitle("更多");
            mData.add(channelBean);
            int blankCount = 4 - mData.size(); //一行只能4个  否者样式有变化
            if (blankCount > 0) {
                for (int i = 0; i < blankCount; i++) {
                    FloorItemBean item = new FloorItemBean();
                    item.setData("");
                    item.setImage("");
                    item.setTitle("");
                    mData.add(item);
                }
            }
        } else {//大于7
            // With more than seven items the first seven are kept and 更多 takes the eighth cell, so
            // twelve items shrink to eight cells.
            List<FloorItemBean> tList = new ArrayList<>();
            tList.addAll(mData.subList(0, maxCount));
            FloorItemBean channelBean = new FloorItemBean();
            channelBean.setData("-1");//更多
            channelBean.setImage("");
            channelBean.setTitle("更多");
            tList.add(channelBean);
            mData.clear();
            mData.addAll(tList);
        }
        mAdapter.notifyDataSetChanged();
        // 列表头在 RecyclerView 重新绑定时已脱离窗口，收不到上面的通知，须自己要求重新布局
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in its low 30 bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can hold. With AT_MOST the grid measures the full height of all its rows instead
        // of scrolling, which lets it sit inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 点击即跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mData directly, so blank cells deliver items with empty data and the 更多
        // cell delivers data "-1"; the listener has to tell them apart.
        if (mListener != null) {
            mListener.onAction(mData.get(position));
        }
    }

    public void setOnChannelItemListener(OnChannelItemListener listener) {
        mListener = listener;
    }

    public interface OnChannelItemListener {
        void onAction(FloorItemBean data);
    }


    class MAdapter extends BaseAdapter {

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
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent drops the layout_ attributes on the item's root;
                // the view is then reused through the ViewHolder stored in its tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout
                        .view_channel_category_grid_item, null);
                holder = new ViewHolder();
                holder.rootView = convertView.findViewById(R.id.View_Root);
                holder.icon = convertView.findViewById(R.id.ImageView_icon);
                holder.titleTxt = convertView.findViewById(R.id.TextView_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //在getView方法中判断设置左上角和右上角的背景
            int columnCount = 4;//总共4列

            // Row x and column y in a 4-column grid. Only the four corner cells of the first two
            // rows get rounded-corner backgrounds; the others have none.
            int x = position / columnCount;
            int y = position % columnCount;
            // A recycled cell keeps the background from its last position, so the background is
            // cleared before any corner drawable is applied.
            holder.rootView.setBackgroundResource(0);
            if (x == 0 && y == 0) {
                holder.rootView.setBackgroundResource(R.drawable
                        .common_item_left_top_bg2white);
            }
            if (x == 0 && y == columnCount - 1) {
                holder.rootView.setBackgroundResource(R.drawable
                        .common_item_right_top_bg2white);
            }
            if (x == 1 && y == 0) {
                holder.rootView.setBackgroundResource(R.drawable
                        .common_item_left_bottom_bg2white);
            }
            if (x == 1 && y == columnCount - 1) {
                holder.rootView.setBackgroundResource(R.drawable
                        .common_item_right_bottom_bg2white);
            }

            FloorItemBean channelBean = mData.get(position);
            if (channelBean != null) {
                holder.titleTxt.setText(channelBean.getTitle() + "");
                Log.e("TAG", "getView: "+channelBean.getData()+"--"+channelBean.getTitle() );
                // The 更多 cell shows the bundled qt drawable, center-cropped; every other cell
                // loads its image field, centered inside, and blanks have an empty image string.
                if ("-1".equals(channelBean.getData())) {
                    Glide.with(mContext).load(R.drawable.qt).apply(new RequestOptions()
                            .centerCrop()).into(holder.icon);
                } else {
                    Glide.with(mContext).load(channelBean.getImage()).apply(new RequestOptions()
                            .centerInside()).into(holder.icon);
                }

            }
            return convertView;
        }

        class ViewHolder {
            View rootView;
            ImageView icon;
            TextView titleTxt;
        }
    }
}
