/*
 * A two-column grid list with one full-width header row (recommended channel grid, notice strip
 * and image banner) followed by program tiles and an optional full-width advert banner row.
 * Callers feed it through updateData, updateAddData, updateAdverts and the three-argument
 * updateData; each copies into lists owned by this view and then calls notifyDataSetChanged on
 * ProgramAdapter. The adapter reserves adapter position 0 for the header, so every other position
 * p reads mData at index p - 1, and the span lookup and spacing decoration both ask the adapter
 * for the view type to size rows. Clicks are forwarded to the OnProgramClickListener set with
 * setOnProgramClickListener.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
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
import com.meldetor.danmu.app.entity.FloorBean;
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.widget.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部频道-频道列表
 */
public class ProgramRecommendRecyclerView extends BaseRecyclerView<FloorItemBean> {

    /**
     * View type ids returned by ProgramAdapter.getItemViewType and compared by the span lookup,
     * the decoration and onCreateViewHolder; they must stay distinct.
     */
    public static int ITEM_TYPE_HEADER = 0;
    public static int ITEM_TYPE_NORMAL = 1;
    public static int ITEM_TYPE_ADVERT = 2;

    private Context mContext;
    /**
     * Number of fixed rows ahead of mData in the adapter (the single header); getItemCount adds it
     * and getItemViewType subtracts one, so both must change together.
     */
    private static final int ViewCount = 1;
    /**
     * Column count of the grid; header and advert rows return this from the span lookup so they
     * fill the whole row.
     */
    private static final int SpanCount = 2;
    private ProgramAdapter mAdapter;
    /**
     * Body rows after the header, with advert rows mixed in as items whose dataType is 1; kept at
     * an even size by padding so tiles fill both columns.
     */
    private List<FloorItemBean> mData;
    private OnProgramClickListener mListener;

    /**
     * These lists feed only the header row; bannerData positions are also used directly as click
     * indexes on the header banner.
     */
    private List<FloorItemBean> recommendChannel;
    private List<FloorItemBean> noticeActivityData;
    private List<FloorItemBean> bannerData;
    /**
     * Shared with every advert row item created in updateAdverts, and read directly when an advert
     * row is bound.
     */
    private List<AdvertBean> advertData;

    // 头部和广告占整行,普通条目占半行
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Delegates to the adapter, so a header returns 2 spans, an advert returns 2, and a
            // normal tile returns 1 (half a row).
            int type = mAdapter.getItemViewType(position);
            if(type == ITEM_TYPE_HEADER) return SpanCount;
            if(type == ITEM_TYPE_ADVERT) return SpanCount;
            if(type == ITEM_TYPE_NORMAL){
                return 1;
            }
            return  1;
        }
    };

    /**
     * Replaces the body rows; a null list leaves the current rows untouched. For example 5 items
     * become 6 after padding, so the last tile has a blank neighbour instead of leaving a gap.
     */
    @Override
    public void updateData(List<FloorItemBean> data){
        if(data !=null){
            mData.clear();
            mData.addAll(data);
            // The padding item is a new FloorItemBean; when bound, a tile whose data string is
            // empty is set GONE, so it occupies the slot without showing.
            if(mData.size() % 2 != 0){
                mData.add(new FloorItemBean());
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateAddData(List<FloorItemBean> data){
        if(data !=null){
            mData.addAll(data);
            if(mData.size() % 2 != 0){
                mData.add(new FloorItemBean());
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only the header's three lists; a null argument keeps that section's previous
     * content rather than clearing it.
     */
    public void updateData(FloorBean channelPage , FloorBean notice, FloorBean banner){
        if(channelPage !=null){
            recommendChannel.clear();
            recommendChannel.addAll(channelPage.getItems());
        }
        if(notice !=null){
            noticeActivityData.clear();
            noticeActivityData.addAll(notice.getItems());
        }
        if(banner !=null){
            bannerData.clear();
            bannerData.addAll(banner.getItems());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts one advert row into mData on each non-null call; updateData clears mData, which
     * removes it again.
     */
    public void updateAdverts(List<AdvertBean> advert){
        if(advert != null){
            advertData.clear();
            advertData.addAll(advert);

                // With more than 5 rows the advert goes to index 4, adapter position 5, right
                // after the first two full rows of tiles at positions 1 to 4.
                if(mData.size() > 5){
                    FloorItemBean advertItem = new FloorItemBean();
                    advertItem.setDataType(1);
                    advertItem.setAdvertData(advertData);
                    mData.add(4,advertItem);
                }else{
                    // With 5 or fewer rows the list is first made even so the full-width advert
                    // starts on a fresh row at the end.
                    if(mData.size() % 2 != 0){
                        mData.add(new FloorItemBean());
                    }

                    FloorItemBean advertItem = new FloorItemBean();
                    advertItem.setDataType(1);
                    advertItem.setAdvertData(advertData);
                    mData.add(advertItem);
                }
            mAdapter.notifyDataSetChanged();
        }
    }

    public ProgramRecommendRecyclerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ProgramRecommendRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ProgramRecommendRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Run by every constructor before any update method can be used, since it creates all the
     * lists and the adapter they depend on.
     */
    private void init() {
        setLayoutManager(new GridLayoutManager(mContext, SpanCount,GridLayoutManager.VERTICAL,false));
        // Adds 15 pixels of spacing per the rules in SpaceItemDecoration; the column argument is
        // stored there.
        addItemDecoration(new SpaceItemDecoration(15 , SpanCount));
        mData = new ArrayList<>();
        mAdapter = new ProgramAdapter();
        setAdapter(mAdapter);

        recommendChannel = new ArrayList<>();
        noticeActivityData = new ArrayList<>();
        bannerData = new ArrayList<>();
        advertData = new ArrayList<>();
    }

    public void setOnProgramClickListener(OnProgramClickListener listener) {
        mListener = listener;
    }

    /**
     * Callback for all clicks in the list: tiles, header grid items and its "more" entry, notices,
     * and advert banner pages.
     */
    public interface OnProgramClickListener {
        void onItemClick(FloorItemBean exhibitData);


        void onClickCategoryItemGrid(FloorItemBean data);

        void onClickCategoryItemGrid2More(FloorItemBean data);

        void onClick2Notice(FloorItemBean data);

        void onClick2Advert(AdvertBean advert);
    }

    /**
     * Creates and binds three kinds of holders by view type; every position other than 0 depends
     * on mData, so mData changes must be followed by a notify call.
     */
    class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // A view type not matched below leaves holder null, which is returned as is.
            if(viewType == ITEM_TYPE_NORMAL){
                View root = LayoutInflater.from(mContext).inflate(R.layout.view_program_item, viewGroup, false);
                holder = new ViewHolder(root);
            }else if(viewType == ITEM_TYPE_HEADER){
                View root = LayoutInflater.from(mContext).inflate(R.layout.view_all_channel_recommend_list_header, viewGroup, false);
                holder = new HeaderViewHolder(root);
                // Header listeners are attached once here when the holder is created, not on each
                // bind.
                root.setOnClickListener(null);
                ((HeaderViewHolder)holder).recommendItemGridView.setOnChannelItemListener(new ChanneRecommendltemGridView.OnChannelItemListener() {
                    @Override
                    public void onAction(FloorItemBean item) {
                        // An item whose data is null is ignored; the value "-1" marks the grid's
                        // "more" entry and is routed to onClickCategoryItemGrid2More instead of a
                        // normal category click.
                        if(item.getData() == null) return;
                        if("-1".equals(item.getData())){
                            //跳转到频道筛选
                            if(null != mListener){
                                mListener.onClickCategoryItemGrid2More(item);
                            }
                            return;
                        }
                        if(null != mListener){
                            mListener.onClickCategoryItemGrid(item);
                        }
                    }
                });
                ((HeaderViewHolder)holder).noticeActivityView.setOnNoticeClickListener(new NoticeActivityView.NoticeClickListener() {
                    @Override
                    public void onClick(FloorItemBean item) {
                        if(null != mListener){
                            mListener.onClick2Notice(item);
                        }
                    }
                });
            }else if (viewType == ITEM_TYPE_ADVERT){
                View root = LayoutInflater.from(mContext).inflate(R.layout.view_list_item_advert, viewGroup, false);
                holder = new AdvertViewHolder(root);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if(viewHolder == null) return;

            if(viewHolder instanceof ViewHolder){
                // Works out to i - 1, removing the header offset; adapter position 1 binds mData
                // index 0.
                int pos = i - ViewCount + 1 -1;
                ViewHolder holder = (ViewHolder) viewHolder;
                // A position past the end of mData hides the tile instead of reading out of range.
                if(pos >= mData.size()){
                    holder.rootView.setVisibility(View.GONE);
                    return;
                }

                holder.rootView.setVisibility(View.VISIBLE);
                FloorItemBean data = mData.get(pos);
                if(data != null){
                    //空数据时隐藏
                    if(StringUtil.isEmpty(data.getData())){
                        holder.rootView.setVisibility(View.GONE);
                    }else{
                        holder.rootView.setVisibility(View.VISIBLE);
                    }

                    Glide.with(mContext)
                            .load(data.getImage())
                            .into(holder.icon);
                    holder.labelTxt.setText("" + "标签");
                    // The label text is set but the label is always hidden for tiles.
                    holder.labelTxt.setVisibility(View.GONE);
                    holder.programNameTxt.setText("" + data.getTitle());
                    // Reads the hot value from the dynamic data bean, so each bound tile with data
                    // expects getDynamicDataBean to return an object.
                    holder.programHotTxt.setText("" + data.getDynamicDataBean().roomDynamicHot());
                    holder.titleTxt.setText("" + data.getSubTitle());

                    // A new listener is attached on each bind so the click reports the item
                    // currently bound to this recycled holder.
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(null != mListener){
                                mListener.onItemClick(data);
                            }
                        }
                    });
                }
            }else if(viewHolder instanceof HeaderViewHolder){

                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;

                // The header is rebound from the current header lists on each
                // notifyDataSetChanged, so the three-argument updateData only needs to notify.
                holder.recommendItemGridView.updateView(recommendChannel);
                if(noticeActivityData == null || noticeActivityData.isEmpty()){
                    holder.noticeActivityView.setVisibility(View.GONE);
                }else{
                    holder.noticeActivityView.setVisibility(View.VISIBLE);
                    holder.noticeActivityView.setData(noticeActivityData);
                }

                //广告
                holder.mBGABanner.setDelegate(new BGABanner.Delegate() {
                    @Override
                    public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                        // Banner page positions map one-to-one to bannerData, since the images
                        // below are built from that list in the same order.
                        FloorItemBean adBean = bannerData.get(position);
                        if (adBean != null) {
                            // Casts the context to MainActivity, so a banner click needs this view
                            // to have been created with that activity as its context.
                            FloorItemBean.onAction2Banner((MainActivity)mContext, adBean);
                        }
                    }
                });

                // Auto play is turned on only when there is more than one banner page.
                holder.mBGABanner.setAutoPlayAble(bannerData.size() > 1);
                holder.mBGABanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                    @Override
                    public void fillBannerItem(BGABanner banner, ImageView itemView, String s, int position) {
                        Glide.with(mContext)
                                .load(s)
                                .apply(new RequestOptions()
                                        .fitCenter()
                                        .dontAnimate()
                                        .transform(new GlideRoundTransform(mContext, 15.0F))
                                        .placeholder(R.drawable.banner_default)
                                        .error(R.drawable.banner_default))
                                .into(itemView);
                    }
                });
                // Images are passed as strings; the "" prefix turns a null image into the text
                // "null" rather than a null entry, while titles are passed unchanged.
                List list = new ArrayList<>();
                List<String> titleList = new ArrayList<>();
                list.clear();
                titleList.clear();
                for (FloorItemBean data : bannerData) {
                    Log.e("TAG", "fillBannerItem: " + data.getImage());
                    list.add("" + data.getImage());
                    titleList.add(data.getTitle());
                }
                holder.mBGABanner.setData(list, titleList);

            }else if(viewHolder instanceof AdvertViewHolder){

                AdvertViewHolder holder = (AdvertViewHolder) viewHolder;
                // With no adverts the banner is left as previously bound and no delegate or data
                // is set.
                if(advertData != null && !advertData.isEmpty()) {
                    holder.banner.setDelegate(new BGABanner.Delegate() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                            if(advertData != null){
                                // Page position indexes advertData, matching the order in which
                                // image URLs are added below.
                                AdvertBean advertBean = advertData.get(position);
                                if(advertBean != null && mListener != null){
                                    mListener.onClick2Advert(advertBean);
                                }
                            }
                        }
                    });

                    holder.banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, String s, int position) {
                            Glide.with(mContext)
                                    .load(s)
                                    .apply(new RequestOptions()
                                            .fitCenter()
                                            .dontAnimate()
                                            .transform(new GlideRoundTransform(mContext, 15.0F))
                                            .placeholder(R.drawable.banner_default)
                                            .error(R.drawable.banner_default))
                                    .into(itemView);
                        }
                    });
                    List<String> list = new ArrayList<>();
                    for (AdvertBean bean : advertData) {
                        list.add(bean.getImage());
                    }
                    // Null titles means the advert banner shows images only.
                    holder.banner.setData(list, null);
                }
            }
        }

        @Override
        public int getItemCount()
        {
            // One header plus every body row, including padding and advert items.
            return ViewCount + mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return ITEM_TYPE_HEADER;
            }else{
                // Body rows are typed by their own dataType: 1 marks an advert row created in
                // updateAdverts, anything else is a tile.
                FloorItemBean floorItem = mData.get(position-1);
                if(floorItem.getDataType() == 1) return ITEM_TYPE_ADVERT;
                return ITEM_TYPE_NORMAL;
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The span lookup is attached only when the layout manager is a grid, which init
            // always sets before attaching the adapter.
            if(layoutManager instanceof GridLayoutManager){
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(spanSizeLookup);
            }
        }
    }

    /**
     * Holds the header's three child views, looked up once by id.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        ChanneRecommendltemGridView recommendItemGridView;
        BGABanner mBGABanner;
        NoticeActivityView noticeActivityView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            recommendItemGridView = itemView.findViewById(R.id.ChanneRecommendltemGridView);
            mBGABanner = itemView.findViewById(R.id.Banner);
            noticeActivityView = itemView.findViewById(R.id.NoticeActivityView);
        }
    }
    /**
     * Advert row holder; its banner uses the same view id as the header banner but lives in a
     * different layout.
     */
    class AdvertViewHolder extends RecyclerView.ViewHolder{
        BGABanner banner;
        public AdvertViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.Banner);
        }
    }
    /**
     * Tile holder; rootView, not itemView, is the view hidden for padding and out-of-range rows.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView labelTxt,programNameTxt,programHotTxt ,titleTxt;
        ImageView icon;
        View rootView;

        public ViewHolder(@NonNull View itemView) {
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
     * Adds spacing by view type, looking the type up through the adapter for the child's layout
     * position.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int column;
        private int space;
        private static final int DEFAULT_COLUMN = Integer.MAX_VALUE;

        public SpaceItemDecoration(int space, int column) {
            this.space = space;
            this.column = column;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row, header included, gets the configured top space; the branches below
            // override it for tiles.
            outRect.top = space;

            int position = parent.getChildLayoutPosition(view);
            int type = mAdapter.getItemViewType(position);
            // Tiles get 15 pixels on all sides, advert rows only left and right, and the header
            // keeps just the top space.
            if(type == ITEM_TYPE_NORMAL){
                outRect.top = 15;//itemview的顶部距离父布局的顶部偏移(可能有多个item的顶部都有偏移量)
                outRect.bottom = 15;
                outRect.left = 15;
                outRect.right = 15;

            }else if (type == ITEM_TYPE_ADVERT){
                outRect.left = 15;
                outRect.right = 15;
            }
        }
    }
}
