/*
 * Shows program entries (FloorItemBean) in a two-column grid, with optional advert banner rows
 * that span both columns. Every update method edits the shared list mData in place and then calls
 * notifyDataSetChanged. ProgramAdapter, SpaceItemDecoration and spanSizeLookup each classify a
 * position by reading mData through getItemViewType. updateData and updateAddData pad the list to
 * an even size with a blank FloorItemBean, which the adapter collapses, so program cells stay
 * paired in rows. The advert methods insert a marker entry with dataType 1, so they must run after
 * updateData, which clears any marker along with everything else.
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
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.widget.ScrollGridLayoutManager;
import com.meldetor.danmu.app.widget.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class ProgramThemeRecyclerView extends BaseRecyclerView<FloorItemBean> {

    /**
     * Grid column count: a program cell takes one column and an advert row takes all of them.
     */
    private static final int SpanCount = 2;
    private OnProgramClickListener mListener;
    private ProgramAdapter mAdapter;
    /**
     * Backing list for the adapter, holding program entries, blank padding entries and advert
     * markers (dataType 1) in display order.
     */
    private List<FloorItemBean> mData;
    private Context mContext;
    /**
     * Advert list that every advert row's banner is built from; the adapter reads this field, not
     * the list stored on the marker entry.
     */
    private List<AdvertBean> advertData;

    public ProgramThemeRecyclerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ProgramThemeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ProgramThemeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        ScrollGridLayoutManager layoutManager = new ScrollGridLayoutManager(mContext, SpanCount);//长度是2，普通item各占一半长度
        setLayoutManager(layoutManager);
        // Turns off this list's own nested scrolling so that an enclosing scroll container moves
        // it as one block.
        setNestedScrollingEnabled(false);
        // The 15 passed here is used only for an advert row's top gap; getItemOffsets hardcodes 15
        // on all four sides of a program cell.
        addItemDecoration(new SpaceItemDecoration(15, SpanCount));
        mData = new ArrayList<>();
        mAdapter = new ProgramAdapter();
        // The layout manager is set before the adapter because setAdapter calls
        // ProgramAdapter.onAttachedToRecyclerView, which needs the manager in place to install
        // spanSizeLookup.
        setAdapter(mAdapter);
        advertData = new ArrayList<>();
    }

    /**
     * Replaces the whole list and ignores null, leaving the current contents. For example, 5
     * programs become 6 entries; the blank sixth entry is collapsed, so the third row shows one
     * card. Any advert marker is dropped as well, so updateAdverts has to be called again
     * afterwards.
     */
    @Override
    public void updateData(List<FloorItemBean> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            //将数量控制在2的整数倍(为了保证整体需要排满一行)
            if (mData.size() % 2 != 0) {//节目不满一行的情况，补上一个空位
                mData.add(new FloorItemBean());
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entries already present, including an earlier padding entry, keep their positions and the
     * new ones follow. For example, 3 programs padded to 4 plus 2 more gives 6 entries with the
     * blank still at index 3.
     */
    @Override
    public void updateAddData(List<FloorItemBean> moreData) {
        if (moreData != null) {
            mData.addAll(moreData);
            //将数量控制在2的整数倍
            if (mData.size() % 2 != 0) {
                mData.add(new FloorItemBean());
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the adverts into advertData, then inserts one marker. With 8 entries the marker goes
     * to index 4 and the other 4 entries form two rows below it. With 4 entries it is appended at
     * index 4. Each call inserts another marker, and every marker shows the same advertData.
     */
    public void updateAdverts(List<AdvertBean> advertData) {
        if (advertData != null) {
            this.advertData.clear();
            this.advertData.addAll(advertData);
            //适配规则，放在第五个位置上，当满足原有数据大于5的时候
            if (mData.size() > 5) {
                FloorItemBean itemBean = new FloorItemBean();
                itemBean.setDataType(1);
                itemBean.setAdvertData(this.advertData);
                mData.add(4, itemBean);
            } else {
                if (mData.size() % 2 != 0) {//原有数据不为偶数的话，先补上一个空位
                    mData.add(new FloorItemBean());
                }
                FloorItemBean itemBean = new FloorItemBean();
                itemBean.setDataType(1);
                itemBean.setAdvertData(this.advertData);
                mData.add(itemBean);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 与updateAdverts相同，但原有数据大于7的时候广告放在第七个位置上，
     * 否则补齐空位后放在末尾。
     */
    public void updateAdvertsWithSomeRules(List<AdvertBean> advertData) {
        if (advertData != null) {
            this.advertData.clear();
            this.advertData.addAll(advertData);
            //适配规则，放在第七个位置上，当满足原有数据大于7的时候
            if (mData.size() > 7) {
                FloorItemBean itemBean = new FloorItemBean();
                itemBean.setDataType(1);
                itemBean.setAdvertData(this.advertData);
                mData.add(6, itemBean);
            } else {
                if (mData.size() % 2 != 0) {//原有数据不为偶数的话，先补上一个空位
                    mData.add(new FloorItemBean());
                }
                FloorItemBean itemBean = new FloorItemBean();
                itemBean.setDataType(1);
                itemBean.setAdvertData(this.advertData);
                mData.add(itemBean);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets per-cell margins, looking up each child's view type through mAdapter so the spacing
     * follows the same dataType rule as the spans.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private static final int DEFAULT_COLUMN = Integer.MAX_VALUE;
        private int space;
        private int column;

        public SpaceItemDecoration(int space) {
            this(space, DEFAULT_COLUMN);
        }

        public SpaceItemDecoration(int space, int column) {
            this.space = space;
            this.column = column;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Normal cells replace this top value with 15, so two neighbouring cards end up 30
            // apart (15 from each side). An advert row keeps top = space and gets 15 on its left
            // and right.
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
     * Turns mData into cells: view_program_item for programs and view_list_item_advert, holding a
     * BGABanner, for markers.
     */
    class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getItemViewType only ever returns ITEM_TYPE_NORMAL or ITEM_TYPE_ADVERT, so the null
            // return at the end is not reached through this adapter.
            if (viewType == ITEM_TYPE_NORMAL) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_program_item, parent, false);
                return new ViewHolder(itemView);
            } else if (viewType == ITEM_TYPE_ADVERT) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_list_item_advert, parent, false);
                // The advert row itself has no click handler; taps are reported through the banner
                // delegate set in onBindViewHolder.
                itemView.setOnClickListener(null);
                AdvertViewHolder viewHolder = new AdvertViewHolder(itemView);
                // The banner is looked up once when the holder is created and then reused on every
                // bind.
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
                // Views are recycled, so each path sets rootView's visibility explicitly rather
                // than relying on the state left by the last bind.
                if (position >= mData.size()) {
                    viewHolder.rootView.setVisibility(View.GONE);
                    return;
                } else {
                    viewHolder.rootView.setVisibility(View.VISIBLE);
                }
                FloorItemBean data = mData.get(position);
                if (data != null) {
                    //补位用的空数据不显示
                    if (StringUtil.isEmpty(data.getData())) {
                        viewHolder.rootView.setVisibility(View.GONE);
                    } else {
                        viewHolder.rootView.setVisibility(View.VISIBLE);
                    }
                    // Binding continues for collapsed entries, so a padding cell still gets an
                    // image load and a click listener.
                    Glide.with(mContext).load(data.getImage()).into(viewHolder.icon);
                    // The label text is filled in but always hidden.
                    viewHolder.labelTxt.setText("" + "标签");
                    viewHolder.labelTxt.setVisibility(View.GONE);
                    viewHolder.programNameTxt.setText("" + data.getTitle());
                    viewHolder.titleTxt.setText("" + data.getSubTitle());
                    FloorItemBean.DynamicDataBean dynamicDataBean = data.getDynamicDataBean();
                    if (dynamicDataBean != null) {
                        viewHolder.programHotTxt.setText("" + dynamicDataBean.roomDynamicHot());
                    }
                    // A new listener is attached on each bind and captures this position's bean.
                    // mListener is read at click time, so a listener set after binding still
                    // receives the event.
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
                // With an empty advert list the banner is left as it was inflated or last bound.
                if (advertData != null && !advertData.isEmpty()) {
                    viewHolder.banner.setDelegate(new BGABanner.Delegate() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                            if (advertData != null) {
                                // Banner page position indexes advertData directly; this matches
                                // because the images list below is built from advertData in the
                                // same order.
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
                            // Scales each page with fitCenter and 15-unit rounded corners, showing
                            // banner_default while loading and on failure.
                            Glide.with(mContext).load(model)
                                    .apply(new RequestOptions()
                                            .fitCenter()
                                            .dontAnimate()
                                            .transform(new GlideRoundTransform(mContext, 15))
                                            .placeholder(R.drawable.banner_default)
                                            .error(R.drawable.banner_default))
                                    .into(itemView);
                        }
                    });
                    List<String> images = new ArrayList<>();
                    List<String> tips = new ArrayList<>();//Banner的小点没有引导文字
                    // One image per advert, in list order, so page n of the banner corresponds to
                    // advertData entry n.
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
            // Only marker entries carry dataType 1; program and padding entries are normal cells.
            if (mData.get(position).getDataType() == 1) {
                return ITEM_TYPE_ADVERT;
            }
            return ITEM_TYPE_NORMAL;
        }


        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The span lookup is installed only when the manager is a GridLayoutManager or a
            // subclass of it; otherwise an advert row occupies a single cell.
            if (manager instanceof GridLayoutManager) {
                ((GridLayoutManager) manager).setSpanSizeLookup(spanSizeLookup);
            }
        }
    }

    /**
     * For the entries [p, p, p, p, ad, p, p], the spans are 1,1,1,1,2,1,1, giving the rows (p p)(p
     * p)(ad)(p p).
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
            // Any other type falls back to one column.
            return 1;
        }
    };

    /**
     * View type ids that the adapter, the decoration and the span lookup all compare against.
     */
    public static int ITEM_TYPE_NORMAL = 1;
    public static int ITEM_TYPE_ADVERT = 2;

    /**
     * Caches the subviews of view_program_item. rootView is the view that gets collapsed for
     * padding entries.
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
     * The banner field is filled in by onCreateViewHolder right after construction.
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
     * Receives taps on program cards and on individual banner pages.
     */
    public interface OnProgramClickListener {

        void onItemClick(FloorItemBean data);

        void onClick2Advert(AdvertBean data);
    }

}
