/*
 * Shows RoomBean entries in a two-column vertical grid, with optional banner rows that span both
 * columns. The update methods edit mData in place and then call notifyDataSetChanged. The adapter,
 * SpaceItemDecoration and spanSizeLookup each tell advert markers (dataType 1) from room cards by
 * reading mData through getItemViewType. updateData and updateAddData add no padding, so an odd
 * count leaves one card alone in the last row; only updateAdverts pads, and only before it appends
 * a marker. Taps on cards and on banner pages go to OnProgramClickListener.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseRecyclerView;
import com.meldetor.danmu.app.entity.AdvertBean;
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.widget.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class ProgramWholeRecyclerView extends BaseRecyclerView<RoomBean> {
    /**
     * Grid column count: a room card takes one column and an advert row takes all of them.
     */
    private static final int SpanCount = 2;
    private OnProgramClickListener mListener;
    private ProgramAdapter mAdapter;
    /**
     * Backing list in display order, holding room entries, any padding entry and advert markers.
     */
    private List<RoomBean> mData;
    private Context mContext;
    /**
     * Advert list that every banner row is built from; the adapter reads this field, not the list
     * stored on a marker.
     */
    private List<AdvertBean> advertData;

    /**
     * View type ids shared by the adapter, the decoration and the span lookup.
     */
    public static int ITEM_TYPE_NORMAL = 1;
    public static int ITEM_TYPE_ADVERT = 2;

    public ProgramWholeRecyclerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ProgramWholeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ProgramWholeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // The manager is set before the adapter so that onAttachedToRecyclerView, run by
        // setAdapter, finds this GridLayoutManager and installs spanSizeLookup.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, SpanCount, GridLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        // Of the values passed here, only space is read; it becomes an advert row's top gap, while
        // cards get a hardcoded 15.
        addItemDecoration(new SpaceItemDecoration(15, SpanCount));
        mData = new ArrayList<>();
        mAdapter = new ProgramAdapter();
        setAdapter(mAdapter);
        advertData = new ArrayList<>();
    }

    /**
     * Replaces all entries and ignores null. This also removes any advert marker, so updateAdverts
     * has to run again afterwards.
     */
    @Override
    public void updateData(List<RoomBean> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends without padding. For example, 5 entries plus 2 gives 7, laid out as
     * (0,1)(2,3)(4,5)(6).
     */
    @Override
    public void updateAddData(List<RoomBean> moreData) {
        if (moreData != null) {
            mData.addAll(moreData);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the adverts into advertData and inserts one marker. With 10 entries the marker goes
     * to index 6, after three full rows, and 4 entries follow it. With 5 entries a blank pads the
     * list to 6 and the marker is appended at index 6. Every call adds another marker.
     */
    public void updateAdverts(List<AdvertBean> advertData) {
        if (advertData != null) {
            this.advertData.clear();
            this.advertData.addAll(advertData);
            //原有数据大于7的时候，广告放在第七个位置上
            if (mData.size() > 7) {
                RoomBean itemBean = new RoomBean();
                itemBean.setDataType(1);
                itemBean.setAdvertData(this.advertData);
                // Index 6 is even, so the banner starts on a fresh row provided the six entries
                // before it are all single-column cards.
                mData.add(6, itemBean);
            } else {
                if (mData.size() % 2 != 0) {//原有数据不为偶数的话，先补上一个空位
                    mData.add(new RoomBean());
                }
                RoomBean itemBean = new RoomBean();
                itemBean.setDataType(1);
                itemBean.setAdvertData(this.advertData);
                mData.add(itemBean);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets per-cell margins using the view type of each child's adapter position.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private int column;

        public SpaceItemDecoration(int space, int column) {
            this.space = space;
            this.column = column;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Cards then override all four sides with 15, so adjacent cards sit 30 apart; an
            // advert row keeps this top value and gets 15 on its left and right.
            outRect.top = space;
            int pos = parent.getChildLayoutPosition(view);//取得itemview的位置
            int childCount = parent.getChildCount();//itemview数量
            int viewType = mAdapter.getItemViewType(pos);
            if (viewType == ITEM_TYPE_NORMAL) {
                outRect.top = 15;
                outRect.bottom = 15;
                outRect.left = 15;
                outRect.right = 15;
            } else if (viewType == ITEM_TYPE_ADVERT) {
                //占据两列空间
                outRect.left = 15;
                outRect.right = 15;
            }
        }
    }


    /**
     * Binds mData using view_program_item for cards and view_list_item_advert, which holds a
     * BGABanner, for markers.
     */
    class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_NORMAL) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_program_item, parent, false);
                return new ViewHolder(itemView);
            } else if (viewType == ITEM_TYPE_ADVERT) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_list_item_advert, parent, false);
                // The advert row itself gets no click handler; page taps are reported through the
                // banner delegate.
                itemView.setOnClickListener(null);
                AdvertViewHolder viewHolder = new AdvertViewHolder(itemView);
                // The banner is looked up once here and reused on every later bind.
                viewHolder.banner = itemView.findViewById(R.id.Banner);
                return viewHolder;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                // Recycled views may still be hidden from an earlier bind, so visibility is
                // restored explicitly.
                if (position >= mData.size()) {
                    viewHolder.rootView.setVisibility(View.GONE);
                    return;
                } else {
                    viewHolder.rootView.setVisibility(View.VISIBLE);
                }
                RoomBean data = mData.get(position);
                if (data != null) {
                    // Padding entries added by updateAdverts are bound through this same path;
                    // nothing in this class hides them.
                    Glide.with(mContext).load(data.getImage()).into(viewHolder.icon);
                    viewHolder.labelTxt.setText("" + "标签");
                    viewHolder.labelTxt.setVisibility(View.GONE);
                    viewHolder.programNameTxt.setText("" + data.getPname());
                    viewHolder.titleTxt.setText("" + data.getRname());
                    viewHolder.programHotTxt.setText(data.getDynamicDataBean().roomDynamicHot());
                    // A listener is attached on each bind and captures this position's RoomBean.
                    // mListener is read when the tap happens.
                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener!=null) {
                                mListener.onItemClick(data);
                            }
                        }
                    });
                }
            } else if (holder instanceof AdvertViewHolder) {
                AdvertViewHolder viewHolder = (AdvertViewHolder) holder;
                // With no adverts the banner keeps whatever it last showed or its inflated state.
                if (advertData != null && !advertData.isEmpty()) {
                    viewHolder.banner.setDelegate(new BGABanner.Delegate() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                            if (advertData != null) {
                                // The page position indexes advertData directly, which lines up
                                // because images is built from advertData in the same order.
                                AdvertBean data = advertData.get(position);
                                if (data != null && mListener != null) {
                                    mListener.onClick2Advert(data);
                                }
                            }
                        }
                    });
                    viewHolder.banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                            // Each page is cropped to fill (centerCrop) with 15-unit rounded
                            // corners, and banner_default is shown while loading or on error.
                            Glide.with(mContext).load(model)
                                    .apply(new RequestOptions()
                                            .centerCrop()
                                            .dontAnimate()
                                            .transform(new GlideRoundTransform(mContext, 15))
                                            .placeholder(R.drawable.banner_default)
                                            .error(R.drawable.banner_default))
                                    .into(itemView);
                        }
                    });
                    List<String> images = new ArrayList<>();
                    List<String> tips = new ArrayList<>();//Banner的小点没有引导文字
                    for (AdvertBean data : advertData) {
                        images.add(data.getImage());
                    }
                    viewHolder.banner.setData(images, tips);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only markers carry dataType 1; every other entry, padding included, is a card.
            if (mData.get(position).getDataType() == 1) {
                return ITEM_TYPE_ADVERT;
            }
            return ITEM_TYPE_NORMAL;
        }


        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The span lookup applies only when the manager is a GridLayoutManager, which init
            // guarantees here.
            if (manager instanceof GridLayoutManager) {
                ((GridLayoutManager) manager).setSpanSizeLookup(spanSizeLookup);
            }
        }
    }

    /**
     * An advert marker takes all SpanCount columns and a card takes one, so [c, c, ad, c] lays out
     * as (c c)(ad)(c).
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            int viewType = mAdapter.getItemViewType(position);
            if (viewType == ITEM_TYPE_ADVERT) {
                return SpanCount;
            } else if (viewType == ITEM_TYPE_NORMAL) {
                return 1;
            }
            return 1;
        }
    };

    /**
     * Caches the subviews of view_program_item for binding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView labelTxt;
        TextView programNameTxt;
        TextView programHotTxt;
        TextView titleTxt;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.View_root);
            icon = itemView.findViewById(R.id.ImageView_icon);
            labelTxt = itemView.findViewById(R.id.TextView_label);
            programNameTxt = itemView.findViewById(R.id.TextView_programName);
            programHotTxt = itemView.findViewById(R.id.TextView_programHot);
            titleTxt = itemView.findViewById(R.id.TextView_title);
        }
    }

    /**
     * The banner field is assigned by onCreateViewHolder after construction.
     */
    class AdvertViewHolder extends RecyclerView.ViewHolder {

        BGABanner banner;

        public AdvertViewHolder(View itemView) {
            super(itemView);

        }
    }

    public void setOnProgramClickListener(OnProgramClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives card taps with their RoomBean and banner page taps with their AdvertBean.
     */
    public interface OnProgramClickListener {

        void onItemClick(RoomBean data);

        void onClick2Advert(AdvertBean data);
    }
}
