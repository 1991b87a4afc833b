/*
 * Bottom-anchored action sheet with share, delete and cancel buttons for one featured barrage;
 * share and delete only forward to the listener, which decides what to do and whether to dismiss.
 * Delete is shown only when setManager(true) ran before the view was built, since its visibility
 * is set once in initView.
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

public class Room2BarrageHotMenuDialog extends DialogFragment {

    private static final String TAG = Room2BarrageHotMenuDialog.class.getSimpleName();

    private Context mContext;
    private View rootView;

    /**
     * Read only in initView, so changing it after the view exists does not affect the delete
     * button until the view is recreated.
     */
    private boolean isManager;

    private TextView shareBtn, deleteBtn, cancelBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_2_barrage_hot_menu, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // Full-width window pinned to the bottom with a transparent background, so only the
        // layout's own shape shows.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView() {
        shareBtn = rootView.findViewById(R.id.Btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks with no listener set do nothing, and the sheet stays open because share
                // and delete never dismiss it themselves.
                if(mListener != null)
                    mListener.onShare();
            }
        });

        deleteBtn = rootView.findViewById(R.id.Btn_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null)
                    mListener.onDelete();
            }
        });
        if(isManager)
            deleteBtn.setVisibility(View.VISIBLE);
        else
            deleteBtn.setVisibility(View.GONE);

        cancelBtn = rootView.findViewById(R.id.Btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is the only button that closes the sheet on its own.
                dismiss();
            }
        });
    }

    private OnActionClickListener mListener;

    public interface OnActionClickListener {
        void onShare();
        void onDelete();
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public void setManager(Boolean isManager) {
        // A null flag counts as false, so the delete button stays hidden.
        this.isManager = isManager == null ? false : isManager;
    }
}
