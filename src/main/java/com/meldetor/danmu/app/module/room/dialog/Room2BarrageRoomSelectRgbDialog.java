/*
 * Shows a small pop-up near the bottom-left corner that lists colour strings and reports the one
 * the user taps. Colours can arrive before or after the list view exists. setColors saves them in
 * colors and also sends them to the list view if it is already built. initData sends the saved
 * colours to the list once onActivityCreated has built the view. A tap passes the colour string to
 * the listener and closes the dialog, but only when a listener is set.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.module.room.view.Room2BarrageRoomSelectRgbListView;
import com.meldetor.danmu.app.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class Room2BarrageRoomSelectRgbDialog extends DialogFragment {
    private static final String TAG = "Room2BarrageRoomSelectRgbDialog";

    private View rootView;
    private Context mContext;
    private OnActionClickListener mListener;
    private Room2BarrageRoomSelectRgbListView mListView;
    /**
     * Holds colours given before the view exists so initData can apply them later; setColors only
     * appends to it and never clears it.
     */
    private List<String> colors = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the window settings in onStart decide the size and position.
        this.rootView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_room_2_barrage_room_select_rgb, null);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initData uses the mListView that initView finds.
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        // The 0 is boxed to a non-null Integer, so getRgbBg uses it directly as an ARGB colour;
        // its alpha is zero, so the rounded background is transparent.
        window.setBackgroundDrawable(getRgbBg(0));
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setDimAmount(0.0f);

        WindowManager.LayoutParams attr = window.getAttributes();

        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.windowAnimations = R.style.common_bottom_animation;
        // With BOTTOM|LEFT gravity these offsets are measured from that corner: 60 dp up from the
        // bottom and 10 dp in from the left edge.
        attr.y = (int) ScreenUtil.dip2px(mContext, 60);
        attr.x = (int) ScreenUtil.dip2px(mContext, 10);
        window.setAttributes(attr);
    }


    private void initView() {
        this.mListView = (Room2BarrageRoomSelectRgbListView) findViewById(R.id.Room2BarrageRoomSelectRgbListView);
        this.mListView.setOnColorClickListener(new Room2BarrageRoomSelectRgbListView.OnColorClickListener() {
            @Override
            public void onItemClick(String rgb) {
                // Without a listener, a tap does nothing and the dialog stays open.
                if(mListener != null) {
                    mListener.onItem(rgb);
                    Room2BarrageRoomSelectRgbDialog.this.dismiss();
                }
            }
        });
    }

    private void initData() {
        this.mListView.updateData(this.colors);
    }

    /**
     * A null color falls back to the white colour resource; any other value is used as an ARGB
     * int.
     */
    public GradientDrawable getRgbBg(Integer color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);//矩形
        //矩形圆角角度
        float radius = 20;
        // The eight values are x/y radius pairs for the four corners, so every corner gets a 20 px
        // radius.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        if(color == null) {
            drawable.setColor(getResources().getColor(R.color.colorWhite));//内部填充色
        } else {
            drawable.setColor(color);//内部填充色
        }

        return drawable;
    }

    public void setColors(List<String> colors) {
        // Null or empty input is ignored, and the colours already given are kept.
        if(colors == null || colors.isEmpty()) {
            return;
        }

        // mListView is null until onActivityCreated; in that case the list shows the colours
        // later, through initData.
        if(this.mListView != null) {
            this.mListView.updateData(colors);
        }

        this.colors.addAll(colors);
    }


    public interface OnActionClickListener {
        void onItem(String color);
    }

    /**
     * Only works between onCreateView and onDestroyView, because getView returns the root view
     * only in that window.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }
}
