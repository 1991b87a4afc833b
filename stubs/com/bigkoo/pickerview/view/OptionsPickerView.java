// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this app: a one-level
// picker on a platform AlertDialog (single-choice list, 确定/取消). 确定 calls the listener with the
// checked index (options2/options3 are 0, no view); the checked index is kept for the next show.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's OptionsPickerView, which can show up to three linked wheels, this class
 * shows a single list, and setPicker takes only that one level.
 */
public class OptionsPickerView<T> {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final int mSubmitColor;
    private final int mCancelColor;
    private List<T> mItems = new ArrayList<>();
    private int mSelected;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int submitColor, int cancelColor) {
        mContext = context;
        mListener = listener;
        mSubmitColor = submitColor;
        mCancelColor = cancelColor;
    }

    public void setPicker(List<T> items) {
        mItems = items;
        mSelected = 0;
    }

    public void show() {
        String[] labels = new String[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mItems.get(i));
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setSingleChoiceItems(labels, mSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = which;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSelected < mItems.size()) {
                            mListener.onOptionsSelect(mSelected, 0, 0, null);
                        }
                    }
                })
                .show();
        if (mSubmitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mSubmitColor);
        }
        if (mCancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mCancelColor);
        }
    }
}
