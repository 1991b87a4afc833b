/*
 * Shows recharge items as a list that measures to the full height of its rows, and reports the
 * tapped item to a listener. `updateView` replaces the backing list and resets the selection
 * position. The inner adapter draws each `PayItemBean`'s name, a formatted money string and a
 * background chosen by its selected flag. A tap moves the selected flag from the previous position
 * to the tapped one, redraws the rows and then calls `OnBoneItemListener`. Taps change nothing
 * until `setOnBoneItemListener` has supplied a listener.
 */
package com.meldetor.danmu.app.module.center.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.PayItemBean;

import java.util.ArrayList;
import java.util.List;

public class RechargeBoneGridView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Kept for inflating row layouts in the adapter.
     */
    private Context mContext;
    private MAdapter mAdapter;
    private List<PayItemBean> mData;
    private OnBoneItemListener mListener;

    /**
     * Position of the selected item. It starts at 0, and again after each new list, so the first
     * tap clears item 0's selected flag before marking the tapped one.
     */
    private int preIndex;

    public  RechargeBoneGridView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public  RechargeBoneGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public  RechargeBoneGridView(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public  RechargeBoneGridView(Context context, AttributeSet attrs,
                                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Every constructor calls this, so the adapter and an empty list exist before the first layout
     * pass asks for `getCount`.
     */
    private void init() {
        mAdapter = new MAdapter();
        mData = new ArrayList<>();
        this.setAdapter(mAdapter);
        this.setOnItemClickListener(this);
    }

    /**
     * A null list leaves both the rows and the selection untouched. Otherwise the elements are
     * copied into `mData`, so the caller's list object is not kept. The new items' selected flags
     * are left as they arrive.
     */
    public void updateView( List<PayItemBean> list) {
        if (list != null) {
            mData.clear();
            mData.addAll(list);
            preIndex = 0;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Expand to full height so the list can sit inside a scrolling parent
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // `Integer.MAX_VALUE >> 2` is 536870911, which fits in the size bits of a `MeasureSpec`.
        // With `AT_MOST`, `ListView` sums the heights of its rows up to that bound instead of
        // limiting itself to the parent's height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The flag at `preIndex` is cleared before the tapped one is set. This keeps a repeated tap on
     * the same row selected. Example: with `preIndex` 0, tapping position 2 sets item 0 to false
     * and item 2 to true, then `preIndex` becomes 2. Rows are redrawn before the listener runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mData.get(preIndex).setSelected(false);
            mData.get(position).setSelected(true);
            mAdapter.notifyDataSetChanged();
            preIndex = position;
            mListener.onAction(mData.get(position));
        }
    }

    public interface OnBoneItemListener {
        void onAction(PayItemBean itemBean);
    }

    public void setOnBoneItemListener( OnBoneItemListener listener) {
        this.mListener = listener;
    }

    /**
     * Reads `mData` directly, so `notifyDataSetChanged` after changing that list is what refreshes
     * the rows.
     */
    class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row layout is inflated only when there is no recycled view. The `ViewHolder`
            // stored in the tag lets recycled rows skip the `findViewById` lookups.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_user_recharge_bone_grid_item, null);
                holder = new ViewHolder();
                holder.itemView = view.findViewById(R.id.View_item);
                holder.boneTxt = view.findViewById(R.id.TextView_bone);
                holder.valueTxt = view.findViewById(R.id.TextView_value);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PayItemBean itemBean =  mData.get(i);
            if (itemBean != null) {
                holder.boneTxt.setText(itemBean.getItemName());
                // The item's money is passed as the format argument of the string resource.
                String value = getResources().getString(R.string.user_recharge_rmb_item_value, itemBean.getMoney());
                value = (value == null) ? "0" : value;
                holder.valueTxt.setText(value);
                // A background is set in both branches, so a recycled row never keeps the previous
                // item's selected background.
                if (itemBean.isSelected()) {
                    holder.itemView.setBackground(getResources().getDrawable(R.drawable.pay_recharge_item_selected_bg));
                } else {
                    holder.itemView.setBackground(getResources().getDrawable(R.drawable.pay_recharge_item_bg));
                }
            }

            return view;
        }

        class ViewHolder {
            View itemView;
            TextView boneTxt;
            TextView valueTxt;
        }
    }
}
