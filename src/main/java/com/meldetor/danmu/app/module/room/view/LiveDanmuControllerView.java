/*
 * A full-screen overlay for a live room. It inflates a layout holding top, right and bottom panels
 * plus a horizontal gift panel, and it slides those panels in or out with 300 ms translate
 * animations whenever its own visibility changes. Every button reports to one host listener, and
 * each callback is skipped while no listener is set. The room-list and gift buttons also hide the
 * three panels here, and the gift button reveals the gift panel; the next setVisibility call
 * restores that layout. The barrage colour string lives in the colour button's tag, and getRgbBg
 * turns such a string into a rounded background.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.entity.PropGroupBean;
import com.meldetor.danmu.app.widget.VerticalTextView;

import java.util.List;

/**
 * 直播间控制视图
 */
public class LiveDanmuControllerView extends FrameLayout implements View.OnClickListener {

    private final String TAG=LiveDanmuControllerView.class.getSimpleName();
    private Context mContext;

    private View topView,rightView,bottomView;
    private ImageView topBackBtn,liveFollowBtn,liveShareBtn,liveSetBtn,liveGiftBtn,liveRechargeBtn;
    private TextView roomListBtn,titleTxt,danmuTxt;
    private VerticalTextView mVtvRoomList;
    private RoomGift2HorizontalScreenView giftView;
    private View rgbTxtBtn;

    /**
     * Moves from one own-height below the resting position up to it (y goes from 1 to 0, relative
     * to the animated view). onClick reuses it for the gift panel.
     */
    private TranslateAnimation mShowBottomAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0
            ,Animation.RELATIVE_TO_SELF,1
            ,Animation.RELATIVE_TO_SELF,0);

    /**
     * Slides in from the right: x starts one own-width to the right and ends at 0.
     */
    private TranslateAnimation mShowRightAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF,1
            ,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);

    /**
     * Slides down from one own-height above the resting position.
     */
    private TranslateAnimation mShowTopAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0
            ,Animation.RELATIVE_TO_SELF,-1
            ,Animation.RELATIVE_TO_SELF,0);

    /**
     * One instance is started on all three panels when hiding; each panel moves from rest up by
     * one own-height.
     */
    private TranslateAnimation mHiddenAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0
            ,Animation.RELATIVE_TO_SELF,0
            ,Animation.RELATIVE_TO_SELF,-1);

    public LiveDanmuControllerView(Context context) {
        super(context);
        mContext=context;
        init();
    }

    public LiveDanmuControllerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
    }

    public LiveDanmuControllerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveDanmuControllerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext=context;
        init();
    }

    /**
     * All four constructors call this. The lookups work only after inflate attaches the layout to
     * this view. Every looked-up id must exist in that layout, because each result is used at once
     * without a null check.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_live_danmu_controller,this);
        topView=findViewById(R.id.View_top);
        rightView=findViewById(R.id.View_right);
        bottomView=findViewById(R.id.View_bottom);
        mVtvRoomList=findViewById(R.id.vtv_room_list);
        mVtvRoomList.setOnClickListener(this);
        mVtvRoomList.setText("房间列表");
        mVtvRoomList.setTextSize(16);
        topBackBtn=findViewById(R.id.Btn_topBack);
        topBackBtn.setOnClickListener(this);
        titleTxt=findViewById(R.id.TextView_title);
        liveFollowBtn=findViewById(R.id.Btn_liveFellow);
        liveFollowBtn.setOnClickListener(this);
        liveShareBtn=findViewById(R.id.Btn_liveShare);
        liveShareBtn.setOnClickListener(this);
        liveSetBtn=findViewById(R.id.Btn_liveSet);
        liveSetBtn.setOnClickListener(this);
        liveGiftBtn=findViewById(R.id.Btn_liveGift);
        liveGiftBtn.setOnClickListener(this);
        // Glide loads the drawable as an animated GIF into the gift button.
        Glide.with(mContext).asGif().load(R.drawable.black).into(liveGiftBtn);
        liveRechargeBtn=findViewById(R.id.Btn_liveRecharge);
        liveRechargeBtn.setOnClickListener(this);
        roomListBtn=findViewById(R.id.Btn_roomListBtn);
        roomListBtn.setOnClickListener(this);
        danmuTxt=findViewById(R.id.TextView_danmu);
        // The danmu text, gift panel and colour button have their own listeners, so their ids
        // never reach the switch in onClick.
        danmuTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onSendDanmu();
                }
            }
        });
        // The gift panel starts hidden. Only the gift button case in onClick shows it.
        giftView=findViewById(R.id.RoomGift2HorizontalScreenView);
        giftView.setVisibility(GONE);
        giftView.setOnActionClickListener(new RoomGift2HorizontalScreenView.OnActionClickListener() {
            @Override
            public boolean onSend(PropBean propBean) {
                if (mListener!=null){
                    mListener.onSendGift(propBean);
                }
                // Returns true whether or not a listener received the gift.
                return true;
            }
        });
        rgbTxtBtn=findViewById(R.id.Btn_rgbTxt);
        rgbTxtBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onSelectRgb();
                }
            }
        });

        // All four animations get the same 300 ms duration. They are fields, so each later
        // startAnimation replays the same objects.
        mShowBottomAction.setDuration(300);
        mShowRightAction.setDuration(300);
        mShowTopAction.setDuration(300);
        mHiddenAction.setDuration(300);

    }


    /**
     * VISIBLE plays the three slide-in animations and GONE plays the shared hide animation.
     * INVISIBLE plays none.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE){
            topView.startAnimation(mShowTopAction);
            rightView.startAnimation(mShowRightAction);
            bottomView.startAnimation(mShowBottomAction);
        }else if (visibility==View.GONE){
            topView.startAnimation(mHiddenAction);
            rightView.startAnimation(mHiddenAction);
            bottomView.startAnimation(mHiddenAction);
        }

        // Whatever the visibility, the panels are reset to shown and the gift panel to hidden.
        // This undoes what a room-list or gift click left behind, so the next show starts from the
        // full panel layout.
        topView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        giftView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. A click whose id has no case here does nothing.
        switch (v.getId()){
            // The panels are hidden before the listener is told, and only setVisibility brings
            // them back.
            case R.id.vtv_room_list:
                topView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                if (mListener!=null){
                    mListener.onRoomListBtn();
                }
                break;
            case R.id.Btn_topBack:
                if (mListener!=null){
                    mListener.onTopBack();
                }
                break;
            case R.id.Btn_liveFellow:
                if (mListener!=null){
                    mListener.onFollow();
                }
                break;
            case R.id.Btn_liveShare:
                if (mListener!=null){
                    mListener.onShare();
                }
                break;
            case R.id.Btn_liveSet:
                if (mListener!=null){
                    mListener.onSet();
                }
                break;
            // The gift panel reuses the bottom slide-up animation. It is started just before the
            // panel becomes visible, so it rises from below while the other three panels vanish at
            // once.
            case R.id.Btn_liveGift:
                topView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                giftView.startAnimation(mShowBottomAction);
                giftView.setVisibility(View.VISIBLE);
                if (mListener!=null){
                    mListener.onGift();
                }
                break;
            case R.id.Btn_liveRecharge:
                if (mListener!=null){
                    mListener.onRecharge();
                }
                break;
        }
    }


    public void setTitle(String title){
        titleTxt.setText(title);
    }

    /**
     * true shows the xz drawable and false shows wxz. No other state records the follow flag.
     */
    public void setLiveFollow(boolean isFollow){
        if (isFollow){
            liveFollowBtn.setImageResource(R.drawable.xz);
        }else {
            liveFollowBtn.setImageResource(R.drawable.wxz);
        }
    }

    /**
     * This and the next two methods forward straight to the gift panel, which the constructors
     * always create in init.
     */
    public void updateBoneFood(String bone,String food){
        giftView.updateBoneFood(bone,food);
    }

    public void updateGiftData(List<PropBean> gifts){
        giftView.updateGiftData(gifts);
    }

    public void setGiftView(List<PropGroupBean> dataBeans){
        giftView.setGiftView(dataBeans);
    }

    /**
     * The string is stored unchecked on the button's tag. Parsing waits until getRgbBg.
     */
    public void setBarrageRgb(String rgb){//16进制的rgb类型
        rgbTxtBtn.setTag(rgb);
    }

    /**
     * Returns null until setBarrageRgb has been called. The cast holds because only that method
     * sets this tag, and always with a String.
     */
    public String getBarrageRgb(){
        return (String) rgbTxtBtn.getTag();
    }

    /**
     * Builds a new drawable on each call. The eight radii are x/y pairs for the four corners, each
     * 50 px. For example, "#FF0000" gives red. null, or a string Color.parseColor rejects such as
     * "FF0000" without '#', keeps the white default.
     */
    public GradientDrawable getRgbBg(String rgb){
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{50,50,50,50,50,50,50,50});
        int color=getResources().getColor(R.color.colorWhite);
        if (rgb!=null){
            try {
                color= Color.parseColor(rgb);
            }catch (IllegalArgumentException e){
                // invalid color string: keep the white default
            }
        }
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * Holds a single listener. Setting it again replaces the old one, and null turns every
     * callback off.
     */
    private OnLiveControllerListener mListener;

    public void setOnLiveControllerListener(OnLiveControllerListener listener){
        mListener=listener;
    }

    /**
     * onGift fires after the gift panel is already showing, and onSendGift carries the item the
     * gift panel passes to its send callback. onRoomListBtn likewise fires after the panels are
     * hidden.
     */
    public interface OnLiveControllerListener{
        void onTopBack();

        void onFollow();

        void onShare();

        void onSet();

        void onGift();

        void onRecharge();

        void onSelectRgb();

        void onSendDanmu();

        void onSendGift(PropBean propBean);

        void onRoomListBtn();

    }


}
