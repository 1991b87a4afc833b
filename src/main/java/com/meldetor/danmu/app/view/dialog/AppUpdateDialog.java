/*
 * Shows an app-update dialog sized from the screen width, with version text and an update button
 * that swaps the logo for a wave progress indicator. The caller supplies the version through
 * updateData and a listener through setOnUpdateListener before the dialog's view is built.
 * initView runs from onActivityCreated and computes the window and child sizes; onStart runs later
 * in the fragment lifecycle and applies that window size. A button press hands the version's URL
 * to the listener, and the caller then reports download progress through setProgress.
 */
package com.meldetor.danmu.app.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fanrunqi.waveprogress.WaveProgressView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.VersionInfoBean;
import com.meldetor.danmu.app.util.ScreenUtil;

public class AppUpdateDialog extends DialogFragment {
    private Context mContext;
    /**
     * Window width and height in pixels, zero until initView computes them.
     */
    private int sw;
    private int sh;

    private View rootView;
    private ImageView logoImg;
    private TextView verTxt;
    private TextView sizeTxt;
    private WaveProgressView waveProgressView;
    private View progressView;

    private VersionInfoBean mVer;
    private OnUpdateListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A transparent window background means only the inflated layout's own shapes show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // sw and sh are already set here because onActivityCreated runs initView before
            // onStart.
            dialog.getWindow().setLayout(sw, sh);
        }
    }

    /**
     * Must be called before the view is built for the version text to appear, since initView reads
     * mVer only once; the click handler reads it at click time.
     */
    public void updateData(VersionInfoBean ver) {
        mVer = ver;
    }

    private void initView() {
        // Width is 75% of the screen and height keeps a 930:1145 ratio, so a 1080px-wide screen
        // gives sw 810 and sh 997.
        sw = (int) (ScreenUtil.getScreenWidth(mContext) * 0.75);
        sh = (int) (sw * 1145f / 930f);
        LinearLayout.LayoutParams tipParams = (LinearLayout.LayoutParams) getView().findViewById(R.id.ImageView_tip).getLayoutParams();
        // With sw 810 and sh 997 the top margin is 221, the tip width is 231 and the tip height is
        // 231*62/243 = 58 by integer division.
        tipParams.topMargin = (int) (sh / 4.5f);
        tipParams.width = (int) (sw / 3.5f);
        tipParams.height = tipParams.width * 62 / 243;

        logoImg = getView().findViewById(R.id.ImageView_logo);
        LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) logoImg.getLayoutParams();
        // The logo and the progress view get the same square size, a quarter of sw (202 for sw
        // 810), so one can take the other's place at the same size.
        logoParams.width = (int) (sw / 4f);
        logoParams.height = logoParams.width;

        verTxt = getView().findViewById(R.id.TextView_version);
        sizeTxt = getView().findViewById(R.id.TextView_size);
        waveProgressView = getView().findViewById(R.id.ProgressView);
        waveProgressView.setWaveColor("#3E5C98");
        progressView = getView().findViewById(R.id.View_progress);
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) progressView.getLayoutParams();
        progressParams.width = (int) (sw / 4f);
        progressParams.height = progressParams.width;
        if (mVer != null) {
            verTxt.setText(getResources().getString(R.string.app_version, mVer.getVername()));
        }
        progressView.setVisibility(View.GONE);
        logoImg.setVisibility(View.VISIBLE);

        getView().findViewById(R.id.Btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener or a version the press does nothing and the logo stays.
                if (mListener != null && mVer != null) {
                    progressView.setVisibility(View.VISIBLE);
                    logoImg.setVisibility(View.GONE);
                    mListener.update(mVer.getUrl());
                }
            }
        });
    }

    public void setProgress(int progress) {
        // waveProgressView is assigned in initView, so this works only after the dialog's view
        // exists.
        waveProgressView.setCurrent(progress, "");
    }

    public void setOnUpdateListener(OnUpdateListener l) {
        this.mListener = l;
    }

    public interface OnUpdateListener {
        void update(String url);
    }
}
