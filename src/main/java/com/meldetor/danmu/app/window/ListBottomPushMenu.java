/*
 * Builds and shows a dialog anchored to the bottom of the screen, with one row per stored string
 * and a final cancel row set off by a small gap. updateItems replaces the stored strings, and
 * every show builds a fresh dialog from them, so changes take effect on the next show. Tapping an
 * item dismisses the dialog and reports the item's index. The cancel row and any other
 * cancellation of the dialog both end in the cancel listener, which reports onCancel.
 */
package com.meldetor.danmu.app.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 底部弹出的列表菜单，最后一行为“取消”
 */
public class ListBottomPushMenu {
    private Context mContext;
    /**
     * The menu owns this list; updateItems copies into it, so later edits to the caller's array or
     * list do not change the menu.
     */
    private List<String> items = new ArrayList<>();
    private Dialog mDialog;
    private OnBottomPushMenuListener mListener;

    public ListBottomPushMenu(Context context) {
        mContext = context;
    }

    public void updateItems(String[] items) {
        // Arrays.asList only wraps the array; the list overload then copies its contents. A null
        // array throws here.
        updateItems(Arrays.asList(items));
    }

    public void updateItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOnBottomPushMenuListener(OnBottomPushMenuListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        // Closes a dialog from an earlier show that is still on screen, before mDialog is replaced
        // by the new one.
        dismiss();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F5F5F5"));
        for (int i = 0; i < items.size(); i++) {
            // The loop index is copied into a final local so each click listener reports its own
            // row.
            final int position = i;
            // A 1 px top margin lets the grey background of the container show through as a thin
            // divider between the white rows.
            addRow(root, items.get(i), 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses dismiss rather than cancel, so picking an item does not also fire the
                    // cancel listener and report onCancel.
                    dismiss();
                    if (mListener != null) {
                        mListener.onItem(position);
                    }
                }
            });
        }
        // A 6 dp gap separates the cancel row from the items; addRow expects the margin already in
        // pixels.
        addRow(root, "取消", (int) ScreenUtil.dip2px(activity, 6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling runs the OnCancelListener set below, which reports onCancel, and then
                // closes the dialog.
                mDialog.cancel();
            }
        });

        // The click listeners above read mDialog only when tapped, so the dialog can be created
        // after the rows.
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Removing the decor view's padding, together with the MATCH_PARENT width below, lets the
        // rows reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_bottom_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        mDialog.show();
    }

    private TextView addRow(LinearLayout root, String text, int topMargin) {
        TextView row = new TextView(root.getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ScreenUtil.dip2px(root.getContext(), 50));
        // The margin is in pixels; each row's height is fixed at 50 dp.
        params.topMargin = topMargin;
        root.addView(row, params);
        return row;
    }

    public void dismiss() {
        // Does nothing when show has never run or the dialog is already hidden, so the method can
        // be called at any time.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnBottomPushMenuListener {
        void onItem(int position);

        void onCancel();
    }
}
