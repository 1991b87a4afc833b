/*
 * Share panel dialog with three buttons that only report taps through OnActionClickListener and
 * never dismiss the dialog. onCreate captures the activity as the context, onCreateView inflates
 * the panel into rootView, and onActivityCreated binds the buttons found in rootView. onStart then
 * pins the window to the bottom of the screen at full width with a transparent background. The
 * listener can be set before or after the dialog is shown, because each click reads mListener at
 * tap time.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldetor.danmu.R;

/**
 * 分享面板：微信好友 / 朋友圈 / 取消。三个按钮只回调监听，关闭由调用方 dismiss()。
 */
public class SharePanelMenuDialog extends DialogFragment {

    private static final String TAG = SharePanelMenuDialog.class.getSimpleName();

    private Context mContext;
    private View rootView;

    private TextView wechatBtn, wxcircleBtn, cancelBtn;

    private OnActionClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView inflates with this context, so it has to be set here first.
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the width comes from the window attributes set in
        // onStart rather than from a container.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_panel_menu, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView looks up the buttons in rootView, which onCreateView has set by this point.
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is adjusted in onStart because the dialog and its window exist by this stage.
        Window window = getDialog().getWindow();

        // 底部全宽
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // With a transparent window background, only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView() {
        wechatBtn = rootView.findViewById(R.id.Btn_wechat);
        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button does nothing while no listener is set.
                if (mListener != null)
                    mListener.onWechat();
            }
        });

        wxcircleBtn = rootView.findViewById(R.id.Btn_wxcircle);
        wxcircleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onWxcircle();
            }
        });

        cancelBtn = rootView.findViewById(R.id.Btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onCancel();
            }
        });
    }

    public interface OnActionClickListener {
        void onWechat();

        void onWxcircle();

        void onCancel();
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }
}
