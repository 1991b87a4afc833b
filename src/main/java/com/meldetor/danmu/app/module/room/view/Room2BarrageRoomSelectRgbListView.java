/*
 * Shows a horizontal row of color swatches and remembers the chosen one. updateData replaces the
 * list of color strings. Each swatch is drawn as a rounded rectangle filled with its color, and
 * the swatch whose string equals the color saved in AppCache shows the gg drawable. When a
 * listener is set, tapping a swatch reports the color, saves it in AppCache and redraws every
 * swatch, so only the new choice is marked. The selection is read from AppCache on each bind
 * rather than kept in a field of this view.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.cache.AppCache;

import java.util.ArrayList;
import java.util.List;

public class Room2BarrageRoomSelectRgbListView extends RecyclerView implements View.OnClickListener {
    private Context mContext;

    private MAdapter mAdapter;

    private List<String> mData;

    private OnColorClickListener mListener;

    public Room2BarrageRoomSelectRgbListView(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    public Room2BarrageRoomSelectRgbListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    public Room2BarrageRoomSelectRgbListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        init();
    }

    private void init() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);

        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
    }

    /**
     * A null list is ignored; the strings are copied, so changes the caller makes afterwards do
     * not affect the swatches.
     */
    public void updateData(List<String> colors) {
        if (colors != null) {
            mData.clear();
            mData.addAll(colors);
            mAdapter.notifyDataSetChanged();
        }
    }

    class MAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.view_room_2_barrage_room_select_rgb_list_item, parent, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            String rgb = mData.get(i);

            // Strings may come with or without a leading "#"; the prefix is added only for
            // drawing, so "FF6D00" is drawn as "#FF6D00".
            if (!rgb.startsWith("#")) {
                rgb = "#" + rgb;
            }

            viewHolder.rootView.setTag(i);
            viewHolder.itemView.setBackground(getRgbBg(rgb));

            String selectColor = AppCache.getInstance(mContext).getSelectedColor();

            // The saved color is compared with the raw string from mData, not the prefixed one. A
            // click saves mData.get(i), so a color chosen here matches its own swatch again on the
            // next bind.
            if (!TextUtils.isEmpty(selectColor) && selectColor.equals(mData.get(i))) {
                viewHolder.itemView.setImageResource(R.drawable.gg);
            } else {
                // Resource id 0 clears the image, which removes a mark left on a recycled swatch.
                viewHolder.itemView.setImageResource(0);
            }
            // Each bind attaches a new listener that captures this bind's position i. The redraw
            // after every change rebinds each row, so i stays in step with mData.
            viewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The mark, the callback and the saved color all happen only when a
                        // listener is set. The rebind then clears the mark of the swatch chosen
                        // before.
                        viewHolder.itemView.setImageResource(R.drawable.gg);
                        mListener.onItemClick(mData.get(i));

                        AppCache.getInstance(mContext).saveSelectedColor(mData.get(i));
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        ImageView itemView;

        public ViewHolder(View root) {
            super(root);
            rootView = root;
            // This field hides RecyclerView.ViewHolder.itemView. Inside the adapter, itemView
            // means this ImageView, while rootView is the inflated row.
            itemView = root.findViewById(R.id.View_item);
        }
    }


    public interface OnColorClickListener {
        void onItemClick(String color);
    }

    public void setOnColorClickListener(OnColorClickListener colorClickListener) {
        this.mListener = colorClickListener;
    }

    public GradientDrawable getRgbBg(String rgb) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setShape(GradientDrawable.RECTANGLE);

        // The radius is 50 raw pixels. It is repeated eight times because each of the four corners
        // takes an x and a y radius.
        float corner = 50;

        float[] cornerRadii = new float[]{corner, corner, corner, corner, corner, corner, corner, corner};
        drawable.setCornerRadii(cornerRadii);

        int color = getResources().getColor(R.color.colorWhite);

        // A null or unparsable string leaves the colorWhite fill. Color.parseColor accepts forms
        // such as "#RRGGBB" and "#AARRGGBB".
        if (rgb != null) {
            try {
                color = Color.parseColor(rgb);
            } catch (IllegalArgumentException e) {
                // unparsable color: keep the white default
            }
        }

        drawable.setColor(color);

        return drawable;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            int position = (int) v.getTag();
            mListener.onItemClick(mData.get(position));
        }
    }
}
