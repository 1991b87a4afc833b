/*
 * Shows a full-height panel on the right edge with five mute durations to choose from.
 * onActivityCreated wires the five buttons to this class's onClick, and onStart styles and sizes
 * the window. A click turns the tapped button's id into a number of minutes and passes it to the
 * listener. The dialog then closes, but only when a listener is set.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.util.ScreenUtil;

public class Room2BarrageStopSpeakTimeSelectDialog extends DialogFragment implements View.OnClickListener{
    private static final String TAG = "Room2BarrageStopSpeakTimeSelectDialog";

    private View rootView;
    private Context mContext;
    private OnActionClickListener mListener;
    private TextView time30minBtn;
    private TextView time1hBtn;
    private TextView time6hBtn;
    private TextView time12hBtn;
    private TextView time24hBtn;
    /**
     * Duration in minutes. It starts at 0 and keeps its last value if onClick gets an id that is
     * not in the switch.
     */
    private int stopSpeakTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_room_2_barrage_stop_speak_time_select, null);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // RIGHT gravity together with MATCH_PARENT height pins the panel to the right edge;
        // common_right_animation plays on show and hide.
        window.setGravity(Gravity.RIGHT);
        window.setDimAmount(0.0f);

        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        attr.windowAnimations = R.style.common_right_animation;
        window.setAttributes(attr);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = (int) ScreenUtil.dip2px(mContext,200);
        int screenHeight = dm.heightPixels; //获取屏幕分辨率高度
        // setLayout replaces the sizes set above: the width is 200 dp converted to pixels, and the
        // height is the display height in pixels.
        getDialog().getWindow().setLayout(width, screenHeight);

    }

    private void initView() {
        this.time30minBtn = (TextView) findViewById(R.id.TextView_time_30min);
        // All five buttons share this class as their click listener, so onClick tells them apart
        // by view id.
        this.time30minBtn.setOnClickListener(this);
        this.time1hBtn = (TextView) findViewById(R.id.TextView_time_1h);
        this.time1hBtn.setOnClickListener(this);
        this.time6hBtn = (TextView) findViewById(R.id.TextView_time_6h);
        this.time6hBtn.setOnClickListener(this);
        this.time12hBtn = (TextView) findViewById(R.id.TextView_time_12h);
        this.time12hBtn.setOnClickListener(this);
        this.time24hBtn = (TextView) findViewById(R.id.TextView_time_24h);
        this.time24hBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Converts hours to minutes; for example, the 12h button gives 12 * 60 = 720, and the 24h
        // button gives 1440.
        switch (v.getId()){
            case R.id.TextView_time_12h:
                this.stopSpeakTime = 12 * 60;
                break;
            case R.id.TextView_time_1h:
                this.stopSpeakTime = 60;
                break;
            case R.id.TextView_time_24h:
                this.stopSpeakTime = 24 * 60;
                break;
            case R.id.TextView_time_30min:
                this.stopSpeakTime = 30;
                break;
            case R.id.TextView_time_6h:
                this.stopSpeakTime = 6 * 60;
                break;
        }

        // Without a listener, the choice is still stored in stopSpeakTime, but the dialog stays
        // open.
        if(this.mListener != null) {
            this.mListener.onSelect(this.stopSpeakTime);
            this.dismiss();
        }
    }

    public interface OnActionClickListener {
        /**
         * time is in minutes, one of 30, 60, 360, 720 or 1440.
         */
        void onSelect(int time);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only works between onCreateView and onDestroyView, because getView returns the root view
     * only then.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

}
