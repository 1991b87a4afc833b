/*
 * Shows a room's chat messages as a scrolling list and passes a tapped row's message to an
 * optional listener. updateData, addData, addOldData, addSysMsg and clearDataAll each edit the
 * single mData list and then notify the inner MAdapter, whose getView reads that list by position.
 * Each row is one recycled layout whose holder is partly reset and then filled by message type.
 * System broadcasts show a system header and a text line. Welcome messages show level and text
 * from parsed fields. Other messages show the sender's level, name and text. Level numbers choose
 * a level icon and, from 20 upward, a title image.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.MessageBean;
import com.meldetor.danmu.app.entity.SimpleUserBean;
import com.meldetor.danmu.app.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomCommentListView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Created once in init. Every data method calls notifyDataSetChanged on it after changing
     * mData.
     */
    private MAdapter mAdapter;
    /**
     * Backing list that MAdapter reads by position. Only the public data methods change it.
     */
    private List<MessageBean> mData;
    /**
     * While null, row taps are ignored.
     */
    private OnActionListener mListener = null;
    private Context mContext;

    public RoomCommentListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RoomCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public RoomCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoomCommentListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * mData is created before setAdapter, because the adapter's getCount reads it directly.
     */
    private void init() {
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        this.setAdapter(mAdapter);
        this.setOnItemClickListener(this);
    }

    /**
     * Replaces all messages and scrolls to the last row. A null or empty list is ignored rather
     * than clearing the view, so emptying it takes clearDataAll.
     */
    public void updateData(List<MessageBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
        this.smoothScrollToPosition(mData.size() - 1);
    }

    /**
     * Appends after the current messages and scrolls to the new last row.
     */
    public void addData(List<MessageBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
        this.smoothScrollToPosition(mData.size() - 1);
    }

    /**
     * Inserts older messages at the top in their given order and scrolls to row 0. Existing rows
     * shift down by data.size().
     */
    public void addOldData(List<MessageBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        mData.addAll(0, data);
        mAdapter.notifyDataSetChanged();
        this.smoothScrollToPosition(0);
    }

    /**
     * Empties the list without scrolling.
     */
    public void clearDataAll() {
        mData.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 仅仅在本地显示
     */
    public void addSysMsg(MessageBean data) {
        // Appended with no null check and no scroll. A null entry makes getView only hide the
        // content and system header views on that row.
        mData.add(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the message at the clicked position in mData and hands it to the listener, if one
     * is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mListener.onItemClick(mData.get(position));
        }
    }

    /**
     * Built once by getBg and then reused as the system header background on every broadcast row.
     */
    private GradientDrawable drawable;

    /**
     * Built on first use as a rectangle in roomBarrageSysBgColor with 3dp corners, truncated to
     * whole pixels.
     */
    private GradientDrawable getBg() {
        if (drawable == null) {
            drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(getResources().getColor(R.color.roomBarrageSysBgColor));

            int radius = (int) ScreenUtil.dip2px(mContext, 3);
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        }
        return drawable;
    }

    /**
     * Callback for a tapped row. It receives the MessageBean shown at that position.
     */
    public interface OnActionListener {

        void onItemClick(MessageBean message);

    }

    /**
     * Reads the enclosing view's mData directly, so its count and items follow each list change
     * once notifyDataSetChanged runs. Item ids are just positions.
     */
    class MAdapter extends BaseAdapter {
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
            return position;
        }

        /**
         * A newly inflated row caches its child views in a ViewHolder stored as the row's tag, and
         * a recycled row reuses that holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_room_comment_list_item, null);

                holder = new ViewHolder();
                holder.headerIconView = convertView.findViewById(R.id.ImageView_header_icon);
                holder.levelTxt = convertView.findViewById(R.id.TextView_level);
                holder.userNameTxt = convertView.findViewById(R.id.TextView_userName);
                holder.commentContentTxt = convertView.findViewById(R.id.TextView_commentContent);
                holder.ivLevel = convertView.findViewById(R.id.iv_level);
                holder.headerSysTxt = convertView.findViewById(R.id.TextView_header_sys);
                holder.ivTitle = convertView.findViewById(R.id.iv_title);
                holder.contentTxt = convertView.findViewById(R.id.TextView_content);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row may still show these two views from an earlier broadcast row, so they
            // are hidden first, and only the broadcast branch shows them again.
            holder.contentTxt.setVisibility(GONE);
            holder.headerSysTxt.setVisibility(GONE);

            MessageBean messageBean = mData.get(position);

            if (messageBean != null) {
                // Rows branch on message type: system broadcast, then welcome, with every other
                // type drawn as a user comment.
                if (messageBean.getType() == MessageBean.MsgType.TYPE_SYS_BROADCAST.getValue()) {//系统广播
                    // Broadcast rows hide the user views. They show the system header and trimmed
                    // text only when the content parses to a non-null bean.
                    holder.headerIconView.setVisibility(GONE);
                    holder.userNameTxt.setVisibility(GONE);
                    holder.commentContentTxt.setVisibility(GONE);
                    //显示Tip
                    MessageBean.SysBroadcastBean content = MessageBean.parseContent2SysBroadcast(messageBean.getContent());

                    if (content != null) {
                        holder.contentTxt.setVisibility(VISIBLE);
                        holder.headerSysTxt.setVisibility(VISIBLE);
                        holder.headerSysTxt.setBackground(getBg());
                        holder.contentTxt.setText(content.getContent().trim());
                    }
                } else if (messageBean.getType() == MessageBean.MsgType.TYPE_WELCOME.getValue()) {//欢迎信息
                    //显示Tip
                    MessageBean.SysBroadcastBean sysBroadcastBean = MessageBean.parseContent2SysBroadcast(messageBean.getContent());
                    // Level and title come from the extend field and the text from the parsed
                    // content. Without either, the row shows none of the message views.
                    MessageBean.ExtendBean extendBean = MessageBean.parseExtendBean(messageBean.getExtend());
                    if (extendBean != null && sysBroadcastBean != null) {
                        showLevel(holder, extendBean.getLevel());
                        // Welcome rows show the avatar, level and text but keep the user name
                        // hidden.
                        holder.headerIconView.setVisibility(VISIBLE);
                        holder.userNameTxt.setVisibility(GONE);
                        holder.commentContentTxt.setVisibility(VISIBLE);
                        holder.levelTxt.setText(String.valueOf(extendBean.getLevel()));
                        holder.commentContentTxt.setText(sysBroadcastBean.getContent().trim());
                        showTitle(holder, extendBean.getLevel());
                    } else {
                        holder.userNameTxt.setVisibility(GONE);
                        holder.headerIconView.setVisibility(GONE);
                        holder.commentContentTxt.setVisibility(GONE);
                    }
                } else {//其它消息
                    // The user bean's level string goes through Integer.parseInt, which throws
                    // NumberFormatException if it is not a whole number. The parsed value picks
                    // the title and level icons, and levelTxt shows the raw string.
                    holder.headerIconView.setVisibility(VISIBLE);
                    holder.userNameTxt.setVisibility(VISIBLE);
                    holder.commentContentTxt.setVisibility(VISIBLE);
                    SimpleUserBean userBean = messageBean.getUserBean();
                    showTitle(holder, Integer.parseInt(userBean.getLevel()));
                    showLevel(holder, Integer.parseInt(userBean.getLevel()));
                    holder.levelTxt.setText(userBean.getLevel());
                    holder.userNameTxt.setText(userBean.getName());
                    holder.commentContentTxt.setText(messageBean.getContent().trim());
                }
            }
            return convertView;
        }

        /**
         * Levels below 20 hide the title image. From 20 upward it is shown, and each pair of
         * levels shares one image, so level 25 lands on the 24/25 case. Level 30 has its own
         * image. Above 30 the image is made visible but left as it was.
         */
        private void showTitle(ViewHolder holder, int level) {
            if (level >= 20) {
                holder.ivTitle.setVisibility(VISIBLE);
                switch (level) {
                    case 21:
                    case 20:
                        holder.ivTitle.setImageResource(R.drawable.dgxq);
                        break;
                    case 22:
                    case 23:
                        holder.ivTitle.setImageResource(R.drawable.dwxf);
                        break;
                    case 24:
                    case 25:
                        holder.ivTitle.setImageResource(R.drawable.tzst);
                        break;
                    case 26:
                    case 27:
                        holder.ivTitle.setImageResource(R.drawable.qgch);
                        break;
                    case 28:
                    case 29:
                        holder.ivTitle.setImageResource(R.drawable.wwdz);
                        break;
                    case 30:
                        holder.ivTitle.setImageResource(R.drawable.gdqb);
                        break;
                }
            } else {
                holder.ivTitle.setVisibility(GONE);
            }

        }

        /**
         * Caches the row's child views so that findViewById runs only when a row is first
         * inflated.
         */
        class ViewHolder {
            View headerIconView;
            TextView headerSysTxt;
            TextView levelTxt;
            TextView userNameTxt;
            TextView commentContentTxt;
            ImageView ivLevel;
            ImageView ivTitle;
            TextView contentTxt;
        }
    }

    /**
     * Levels 1 to 30 each set their own level drawable. Any other level leaves the icon unchanged,
     * so a recycled row keeps the icon it showed before.
     */
    public void showLevel(MAdapter.ViewHolder holder, int level) {
        switch (level) {
            case 1:
                holder.ivLevel.setImageResource(R.drawable.level_1);
                break;
            case 2:
                holder.ivLevel.setImageResource(R.drawable.level_2);
                break;
            case 3:
                holder.ivLevel.setImageResource(R.drawable.level_3);
                break;
            case 4:
                holder.ivLevel.setImageResource(R.drawable.level_4);
                break;
            case 5:
                holder.ivLevel.setImageResource(R.drawable.level_5);
                break;
            case 6:
                holder.ivLevel.setImageResource(R.drawable.level_6);
                break;
            case 7:
                holder.ivLevel.setImageResource(R.drawable.level_7);
                break;
            case 8:
                holder.ivLevel.setImageResource(R.drawable.level_8);
                break;
            case 9:
                holder.ivLevel.setImageResource(R.drawable.level_9);
                break;
            case 10:
                holder.ivLevel.setImageResource(R.drawable.level_10);
                break;
            case 11:
                holder.ivLevel.setImageResource(R.drawable.level_11);
                break;
            case 12:
                holder.ivLevel.setImageResource(R.drawable.level_12);
                break;
            case 13:
                holder.ivLevel.setImageResource(R.drawable.level_13);
                break;
            case 14:
                holder.ivLevel.setImageResource(R.drawable.level_14);
                break;
            case 15:
                holder.ivLevel.setImageResource(R.drawable.level_15);
                break;
            case 16:
                holder.ivLevel.setImageResource(R.drawable.level_16);
                break;
            case 17:
                holder.ivLevel.setImageResource(R.drawable.level_17);
                break;
            case 18:
                holder.ivLevel.setImageResource(R.drawable.level_18);
                break;
            case 19:
                holder.ivLevel.setImageResource(R.drawable.level_19);
                break;
            case 20:
                holder.ivLevel.setImageResource(R.drawable.level_20);
                break;
            case 21:
                holder.ivLevel.setImageResource(R.drawable.level_21);
                break;
            case 22:
                holder.ivLevel.setImageResource(R.drawable.level_22);
                break;
            case 23:
                holder.ivLevel.setImageResource(R.drawable.level_23);
                break;
            case 24:
                holder.ivLevel.setImageResource(R.drawable.level_24);
                break;
            case 25:
                holder.ivLevel.setImageResource(R.drawable.level_25);
                break;
            case 26:
                holder.ivLevel.setImageResource(R.drawable.level_26);
                break;
            case 27:
                holder.ivLevel.setImageResource(R.drawable.level_27);
                break;
            case 28:
                holder.ivLevel.setImageResource(R.drawable.level_28);
                break;
            case 29:
                holder.ivLevel.setImageResource(R.drawable.level_29);
                break;
            case 30:
                holder.ivLevel.setImageResource(R.drawable.level_30);
                break;
        }
    }

    //设置接口实现回调
    public void setOnActionListener(OnActionListener listener) {
        // Replaces any earlier listener. Passing null turns off click forwarding.
        mListener = listener;
    }
}
