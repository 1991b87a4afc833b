/*
 * Shows hot barrage messages as chips that wrap into rows, and reports taps, long presses and
 * reward taps. updateData replaces a private copy of the messages and removeItem drops one; these
 * two and updateView all redraw the whole list. Each bind picks one of three colors at random for
 * the chip border and text, and loads the sender's avatar as a circle. Row clicks and long presses
 * go to this view's onClick and onLongClick, which find the message by the position tagged on the
 * row. The reward button instead reports its message through a listener created during the bind.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseRecyclerView;
import com.meldetor.danmu.app.entity.RoomHotBarrageBean;
import com.meldetor.danmu.app.util.ColorUtil;
import com.meldetor.danmu.app.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.dync.giftlibrary.util.glide.GlideCircleTransform;

public class Room2HotBarrageListView extends BaseRecyclerView<RoomHotBarrageBean> implements View.OnClickListener, View.OnLongClickListener {
    private Context mContext;

    private MAdapter mAdapter;

    private List<RoomHotBarrageBean> mData;

    /**
     * Palette for chip borders and text. random.nextInt(3) yields 0 to 2, so only these three
     * entries are ever picked.
     */
    private String[] colors = {"#FF6D00", "#15B186", "#1092D0"};

    /**
     * Because a color is drawn on every bind, a chip can change color each time the list is
     * redrawn.
     */
    private Random random = new Random();

    private OnHotBarrageClickListener mListener;

    public Room2HotBarrageListView(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    public Room2HotBarrageListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    public Room2HotBarrageListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        init();
    }

    private void init() {
        // Lays chips out left to right, starting a new row when one is full, with each row packed
        // to its start.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        setLayoutManager(flexboxLayoutManager);

        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);

        // Registered on the list itself as well as on each row, so onLongClick also receives the
        // list, which carries no position tag.
        setOnLongClickListener(this);
    }

    @Override
    public void updateData(List<RoomHotBarrageBean> hotBarrageList) {
        if (hotBarrageList != null) {
            mData.clear();
            mData.addAll(hotBarrageList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateAddData(List<RoomHotBarrageBean> hotBarrageList) {
    }

    /**
     * Rebinds every row from the current data, which also draws a new random color for each chip.
     */
    public void updateView() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops only the first element equal to the argument. If no element
     * matches, the data stays the same but the list is still redrawn.
     */
    public void removeItem(RoomHotBarrageBean roomHotBarrageBean) {
        mData.remove(roomHotBarrageBean);
        mAdapter.notifyDataSetChanged();
    }

    class MAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.view_room_2_hot_barrage_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(root);

            root.setOnClickListener(Room2HotBarrageListView.this);
            root.setOnLongClickListener(Room2HotBarrageListView.this);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            RoomHotBarrageBean roomHotBarrage = mData.get(i);
            if (roomHotBarrage != null) {
                // The color is drawn once per bind and used for both the border and the text, so
                // the two always match on a chip.
                String rgb = colors[random.nextInt(3)];
                viewHolder.contentView.setBackground(getRgbBg(rgb));

                if (roomHotBarrage.getUserBean() != null) {
                    // GlideCircleTransform crops the avatar to a circle; user_default_icon shows
                    // while it loads.
                    Glide.with(mContext).load(roomHotBarrage.getUserBean().getIcon()).apply(new RequestOptions().transform(new GlideCircleTransform(mContext)).placeholder(R.drawable.user_default_icon)).into(viewHolder.userHeaderIcon);
                } else {
                    // A recycled holder must not keep the previous message's avatar.
                    Glide.with(mContext).clear(viewHolder.userHeaderIcon);
                    viewHolder.userHeaderIcon.setImageResource(R.drawable.user_default_icon);
                }

                // Appending "" turns the values into text and shows a null value as "null".
                viewHolder.contentTxt.setText(roomHotBarrage.getContent() + "");
                viewHolder.contentTxt.setTextColor(ColorUtil.parseColor(rgb));
                viewHolder.numTxt.setText(roomHotBarrage.getBone() + "");
                // The listener captures the message object itself, so onReward needs no tag
                // lookup.
                viewHolder.rewardBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onReward(roomHotBarrage);
                        }
                    }
                });

                // onClick and onLongClick read back this position to find the message.
                viewHolder.itemView.setTag(i);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View contentView;

        ImageView userHeaderIcon;

        View rewardBtn;

        TextView contentTxt;

        TextView numTxt;

        public ViewHolder(View root) {
            super(root);
            contentView = root.findViewById(R.id.View_content);
            userHeaderIcon = root.findViewById(R.id.ImageView_userHeaderIcon);
            rewardBtn = root.findViewById(R.id.Btn_Reward);
            contentTxt = root.findViewById(R.id.TextView_content);
            numTxt = root.findViewById(R.id.TextView_num);
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // The cast unboxes the Integer position stored in onBindViewHolder.
            int position = (int) view.getTag();
            mListener.onItemClick(mData.get(position));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The list itself has no tag: a long press on its empty area selects nothing.
        if (mListener != null && view.getTag() != null) {
            int position = (int) view.getTag();
            mListener.onLongClick(mData.get(position));
        }
        // The long press is consumed, so lifting the finger does not fire onClick as well.
        return true;
    }

    public interface OnHotBarrageClickListener {
        void onItemClick(RoomHotBarrageBean roomHotBarrageBean);
        void onReward(RoomHotBarrageBean roomHotBarrageBean);
        void onLongClick(RoomHotBarrageBean roomHotBarrageBean);
    }

    public void setOnHotBarrageClickListener(OnHotBarrageClickListener listener) {
        this.mListener = listener;
    }

    public GradientDrawable getRgbBg(String rgb) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setShape(GradientDrawable.RECTANGLE);

        // The result of ScreenUtil.dip2px for 6 is cast to int, which drops any fraction before it
        // is used for all eight radii.
        float corner = (int) ScreenUtil.dip2px(mContext, 6);

        float[] cornerRadii = new float[]{corner, corner, corner, corner, corner, corner, corner, corner};
        drawable.setCornerRadii(cornerRadii);

        int color = getResources().getColor(R.color.colorWhite);

        if (rgb != null) {
            try {
                color = Color.parseColor(rgb);
            } catch (IllegalArgumentException e) {
                // unparsable color: keep the white default
            }
        }

        // white fill, the chosen color is only used for the border
        drawable.setColor(Color.WHITE);
        // The border is 2 raw pixels wide, whatever the screen density.
        drawable.setStroke(2, color);

        return drawable;
    }
}
