/*
 * Right-side panel, 200 dp wide and full screen height, listing six fixed report reasons; tapping
 * one passes that row's displayed text to the listener as the report content. The panel only
 * reports the choice: it neither dismisses itself nor sends anything, leaving both to whoever set
 * the listener. Views are looked up in onActivityCreated, after the layout has been inflated in
 * onCreateView.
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

public class Room2BarrageReportContentDialog extends DialogFragment {

    private static final String TAG = Room2BarrageReportContentDialog.class.getSimpleName();

    private Context mContext;
    private View rootView;

    private TextView txt1, txt2, txt3, txt4, txt5, txt6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root layout's params are dropped and onStart sets the
        // window size.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_2_barrage_report_content, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A transparent background and zero dim keep the content behind visible while the panel
        // slides in with common_right_animation.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.RIGHT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setDimAmount(0f);
        params.windowAnimations = R.style.common_right_animation;
        window.setAttributes(params);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Width is a fixed 200 dp converted to pixels and height the full display height; this
        // setLayout replaces the WRAP_CONTENT/MATCH_PARENT params set above.
        int width = (int) ScreenUtil.dip2px(mContext, 200);
        getDialog().getWindow().setLayout(width, height);
    }

    private void initView() {
        // Each row reads its text at click time, so the reported string is whatever the TextView
        // shows when tapped, not a value fixed here.
        txt1 = (TextView) findViewById(R.id.TextView_txt1);
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap is ignored; the listener can be set any time before the
                // tap because it is looked up on every click.
                if (mListener != null)
                    mListener.onReport(txt1.getText().toString());
            }
        });
        txt2 = (TextView) findViewById(R.id.TextView_txt2);
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onReport(txt2.getText().toString());
            }
        });
        txt3 = (TextView) findViewById(R.id.TextView_txt3);
        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onReport(txt3.getText().toString());
            }
        });
        txt4 = (TextView) findViewById(R.id.TextView_txt4);
        txt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onReport(txt4.getText().toString());
            }
        });
        txt5 = (TextView) findViewById(R.id.TextView_txt5);
        txt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onReport(txt5.getText().toString());
            }
        });
        txt6 = (TextView) findViewById(R.id.TextView_txt6);
        txt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onReport(txt6.getText().toString());
            }
        });

    }

    private void initData() {

    }

    /**
     * Works only after onCreateView, which is why initView runs from onActivityCreated.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public interface OnActionClickListener {

        void onReport(String content);
    }

    private OnActionClickListener mListener;

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }


}
