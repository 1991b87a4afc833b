/*
 * Runs a full-screen room screen where other users' barrage comments scroll over a cover image,
 * with controls for gifts, sharing, following, colour choice and switching rooms. A caller starts
 * it with toActivity, passing a room id and the last barrage id it has seen. onCreate wires the
 * views and then loads the room detail. While the screen is resumed, a timer pulls new messages
 * every five seconds and sends each one by type to the danmaku view, the camp view or the gift
 * animator. The shared RoomBean in `room` carries the room id and the last barrage id between the
 * pull, room switches and setBackData. setBackData returns both values to the caller on finish,
 * stop and back.
 */
package com.meldetor.danmu.app.module.room.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseActivity;
import com.meldetor.danmu.app.cache.AppCache;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.entity.MessageBean;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.entity.RetweetInfoBean;
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.entity.RoomCampBean;
import com.meldetor.danmu.app.entity.SimpleUserBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.center.activity.UserRechargeActivity;
import com.meldetor.danmu.app.module.room.adapter.AppDanmakuParser;
import com.meldetor.danmu.app.module.room.adapter.DanmakuUtil;
import com.meldetor.danmu.app.module.room.dialog.Room2BarrageContentDialog;
import com.meldetor.danmu.app.module.room.dialog.Room2BarrageRoomListDialog;
import com.meldetor.danmu.app.module.room.dialog.Room2BarrageRoomSelectRgbDialog;
import com.meldetor.danmu.app.module.room.dialog.Room2BarrageSendDialog;
import com.meldetor.danmu.app.module.room.dialog.SharePanelMenuDialog;
import com.meldetor.danmu.app.module.room.view.LiveDanmuControllerView;
import com.meldetor.danmu.app.module.room.view.RoomCampsView;
import com.meldetor.danmu.app.module.share.ShareConstants;
import com.meldetor.danmu.app.net.BarrageService;
import com.meldetor.danmu.app.net.RoomService;
import com.meldetor.danmu.app.net.SubscribeService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.CropImageUtil;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.window.ListBottomPushMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.IOUtils;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.dync.giftlibrary.GiftControl;
import org.dync.giftlibrary.widget.CustormAnim;
import org.dync.giftlibrary.widget.GiftModel;

/**
 * Every network call here passes TAG as its request tag, and the same value is used as the log
 * tag.
 */
public class Room2BarrageActivity extends BaseActivity {
    private final String TAG = Room2BarrageActivity.class.getSimpleName();

    /**
     * Intent extra keys for input: the room id read as an int and the barrage last id read as a
     * long in initData.
     */
    private static final String KEY_RID_DATA = "KEY_RID_DATA";
    private static final String KEY_BARRAGELASTID_DATA = "KEY_BARRAGELASTID_DATA";

    /**
     * Result extra keys. setBackData fills them so the caller can resume polling from the room and
     * message id this screen reached.
     */
    public static final String KEY_ROOM_RID_RESULT = "KEY_ROOM_RID_RESULT";
    public static final String KEY_ROOM_BARRAGE_LASTID_RESULT = "KEY_ROOM_BARRAGE_LASTID_RESULT";

    /**
     * Background image view. initSubView loads the room background into it, and a picked or
     * cropped photo replaces it locally.
     */
    private ImageView coverImg;
    private LiveDanmuControllerView mLiveControllerView;
    private RoomCampsView mRoomCampsView;

    /**
     * Queues and animates incoming gift items inside the gift layout configured in initView. It is
     * cleared whenever a room's detail loads and again on destroy.
     */
    private GiftControl mGiftControl;
    /**
     * Holds the most recently built gift model. Both giftSend2Service and updateMessage overwrite
     * it.
     */
    private GiftModel giftModel;
    /**
     * Copied into each GiftModel as its sent-by-self flag. This class never assigns it, so it
     * keeps Java's default of false.
     */
    private boolean currentStart;
    /**
     * The prop picked in onSendGift. It is read when the purchase request is built and again in
     * its success callback.
     */
    private PropBean giftSend;

    /**
     * Dialogs are created lazily on first use and then reused, so listeners and settings applied
     * at creation stay in place for later shows.
     */
    private Room2BarrageSendDialog mRoom2BarrageSendDialog;
    private Room2BarrageRoomListDialog mRoom2BarrageRoomList;
    private Room2BarrageContentDialog mBarrageContent;
    private ListBottomPushMenu mPickImageMenu;
    private Room2BarrageRoomSelectRgbDialog mRoom2BarrageRoomSelectRgbDialog;

    /**
     * The current room. initData creates it with only rid and barrage last id, getRoomDetail
     * replaces it with the full server bean, a room-list pick replaces it again, and onDestroy
     * sets it to null so setBackData stops returning data.
     */
    public RoomBean room;

    /**
     * Account snapshot taken in each onResume. updateMessage uses it to let users see their own
     * sensitive-word messages.
     */
    private AccountBean mAccount;

    private DanmakuView mDanmakuView;
    private DanmakuContext mDanmakuContext;
    private BaseDanmakuParser mDanmakuParser;

    /**
     * Proxy given to SpannedCacheStuffer in initDanmaku. The danmaku library calls prepareDrawing
     * before an item is drawn and releaseResource when it is dropped.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        // Image shared by every spanned danmaku after the first successful download, so later
        // items skip the network fetch.
        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            // Only items whose text is already a Spanned trigger an image load; plain-string items
            // draw as they are.
            if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新弹幕
                // FIXME 这里只是简单启个线程来加载远程url图片，请使用你自己的异步线程池，最好加上你的缓存池
                new Thread() {

                    @Override
                    public void run() {
                        String url = "http://www.bilibili.com/favicon.ico";
                        InputStream inputStream = null;
                        // Reads the cached image first. Two threads racing here may both download,
                        // and the last one to finish wins the cache slot.
                        Drawable drawable = mDrawable;
                        if (drawable == null) {
                            try {
                                URL uri = new URL(url);
                                inputStream = uri.openConnection().getInputStream();
                                // On a malformed URL or any I/O error the drawable stays null, and
                                // the item keeps its original text.
                                drawable = BitmapDrawable.createFromStream(inputStream, "bitmap");
                                mDrawable = drawable;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                IOUtils.closeQuietly(inputStream);
                            }
                        }
                        if (drawable != null) {
                            // ImageSpan sizes itself from the drawable's bounds, so without
                            // setBounds the image would take up no space. Here it is 100 by 100
                            // pixels.
                            drawable.setBounds(0, 0, 100, 100);
                            // Swaps the item's text for the image-plus-text spannable built by
                            // createSpannable.
                            danmaku.text = createSpannable(drawable);
                            if (mDanmakuView != null) {
                                // Asks the view to redraw this one item with its new content;
                                // false skips remeasuring its size.
                                mDanmakuView.invalidateDanmaku(danmaku, false);
                            }
                            return;
                        }
                    }
                }.start();
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // TODO 重要:清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
        }
    };


    /**
     * Share result callback passed to the platform ShareAction in roomShareSendDogFood. It reports
     * success, failure and cancel only as toasts.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @param platform 平台类型
         * @descrption 分享开始的回调
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @param platform 平台类型
         * @descrption 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.toast(mContext,"成功了");
        }

        /**
         * @param platform 平台类型
         * @param t        错误原因
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.toast(mContext,"失败");
        }

        /**
         * @param platform 平台类型
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.toast(mContext,"取消了");
        }
    };

    /**
     * Barrage text stored by onShareBarrageAction. When it is non-null, roomShareSendDogFood uses
     * it as the share description. Nothing clears it, so later shares from the top-bar button also
     * carry it.
     */
    private String shareBarrageContent;

    /**
     * Lazily built share panel for the barrage-share path. It is reused with the listener set at
     * creation.
     */
    private SharePanelMenuDialog sharePanelMenu = null;


    /**
     * The boxed Integer and Long go through Intent's Serializable overload. A null rid arrives as
     * 0 in initData, which then closes the screen.
     */
    public static void toActivity(Activity activity, int requestCode, Integer rid, Long lastId) {
        Intent intent = new Intent(activity, Room2BarrageActivity.class);
        intent.putExtra(KEY_RID_DATA, rid);
        intent.putExtra(KEY_BARRAGELASTID_DATA, lastId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView, so the first layout pass already has
        // no status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_room_2_barrage);

        // initView must run before initData, because initData's room-detail callback writes into
        // the views set up here.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        coverImg = findViewById(R.id.ImageView_cover);

        //直播控制层
        mLiveControllerView = findViewById(R.id.LiveDanmuControllerView);
        // The saved colour may lack a leading '#'. For example, "FF0000" becomes "#FF0000" before
        // it reaches the controller, and an empty value leaves the controller's default colour.
        String selectedRgb = AppCache.getInstance(this).getSelectedColor();
        if (!TextUtils.isEmpty(selectedRgb)) {
            if (!selectedRgb.startsWith("#")) {
                selectedRgb = "#" + selectedRgb;
            }
            mLiveControllerView.setBarrageRgb(selectedRgb);
        }

        // Tapping the controller overlay hides it. onViewClick on the danmaku view (set in
        // initDanmaku) shows it again.
        mLiveControllerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLiveControllerView.setVisibility(View.GONE);
            }
        });
        mLiveControllerView.setOnLiveControllerListener(new LiveDanmuControllerView.OnLiveControllerListener() {
            @Override
            public void onTopBack() {
                finish();
            }
            @Override
            public void onFollow() {
                // Toggles following from the current flag on room. Each request updates the flag
                // and button only when the server confirms.
                if (room.isSubscribe()) {
                    cancelSubscribeRoom();  //取消关注
                } else {
                    subscribeRoom();
                }
            }
            @Override
            public void onShare() {
                onRoomShareSendDogFood();
            }
            @Override
            public void onSet() {
                showPickImage();
            }

            @Override
            public void onSelectRgb() {
                onShowSelectRgbDialog();
            }

            @Override
            public void onRecharge() {
                UserRechargeActivity.toActivity(mActivity);
            }
            @Override
            public void onSendDanmu() {
                onShowBarrageSendDialog();
            }
            @Override
            public void onRoomListBtn() {
                onShowRoomList();
            }
            @Override
            public void onGift() {

            }

            @Override
            public void onSendGift(PropBean propBean) {
                // Gift purchase needs a logged-in user. Otherwise it opens login and leaves
                // giftSend unchanged.
                if (DanmuApp.getInstance().isLogin()) { //登录才能购买
                    giftSend = propBean;
                    giftSend2Service();
                }else{
                    LoginActivity.toActivity(mActivity);
                }
            }
        });

        mRoomCampsView = findViewById(R.id.RoomCampsView);


        //礼物
        LinearLayout mGiftLayout = findViewById(R.id.View_gift_parent);
        mGiftControl = new GiftControl(this);

        // Gifts animate inside the gift parent layout, using 3 as the layout's count argument, a
        // non-hiding mode and a custom animation.
        mGiftControl.setGiftLayout(mGiftLayout, 3)
                .setHideMode(false)
                .setCustormAnim(new CustormAnim());


        // The danmaku view is set up last, after the controller view exists, because its click
        // callbacks touch the controller.
        initDanmaku();
    }

    @Override
    protected void initData() {
        // Without a room id extra there is nothing to load, so the screen closes at once.
        if (!getIntent().hasExtra(KEY_RID_DATA)) {
            finish();
            return;
        }
        room = new RoomBean();

        // An id of 0, whether the default or a null rid from toActivity, is treated as missing.
        int rid = getIntent().getIntExtra(KEY_RID_DATA, 0);
        if (rid == 0) {
            finish();
            return;
        }
        room.setRid(rid);

        // A missing last id defaults to 0, and the first pull then starts from message id 0.
        long lastid = getIntent().getLongExtra(KEY_BARRAGELASTID_DATA, 0);
        room.setBarrageLastid(lastid);
        Log.i(TAG, "barrage---lastid---" + lastid);

        // The detail request replaces this minimal bean but copies the last id over, so polling
        // continues from the caller's position.
        getRoomDetail();
    }

    /**
     * Fills the views from the current room. The background placeholder also serves as the error
     * image when loading fails.
     */
    private void initSubView() {
        Glide.with(mContext)
                .load(room.getBackground())
                .apply(new RequestOptions().placeholder(R.drawable.room_horizontal_screen_bg)
                        .error(R.drawable.room_horizontal_screen_bg))
                .into(coverImg);
        mLiveControllerView.setTitle(room.getRname());
        mRoomCampsView.initCampView(room.getCamps());
        mLiveControllerView.setGiftView(room.getPropGroups());
        mLiveControllerView.setLiveFollow(room.isSubscribe());
    }

    /**
     * Runs after every detail load, including the first. It clears gift animations left over from
     * the previous room.
     */
    private void updateView2changeRoom() {
        initSubView();
        mGiftControl.cleanAll();
    }

    /**
     * The result is set before super.finish, so the caller receives rid and last id whichever path
     * closes the screen.
     */
    @Override
    public void finish() {
        setBackData();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on each resume so a login or account change made on another screen is seen by
        // updateMessage.
        mAccount = DanmuApp.getInstance().account;

        // Resumes only a prepared, paused view. Before prepare completes, the prepared callback
        // starts it instead.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }

        /**更新财富值*/
        AccountBean account = DanmuApp.getInstance().account;
        if (account != null) {
            // Refreshes the bone and dog-food counts, which may have changed on the recharge
            // screen.
            mLiveControllerView.updateBoneFood(account.getBone(), account.getDogFood());
        }

        //barrage polling
        startTimer();
    }

    /**
     * Polling stops while the screen is not in the foreground. onResume starts it again from the
     * stored last id.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }

        //barrage polling
        stopTimer();
    }

    @Override
    protected void onStop() {
        // The result is set again on stop, so it reflects the latest last id even if the process
        // ends before finish.
        setBackData();
        super.onStop();
    }

    /**
     * 监听拍照、相册、剪切图片结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share SDK receives every activity result first, so its platform callbacks can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Camera and album picks both use this request code, so one branch handles both. A failed
        // or cancelled pick changes nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) { //从相册或相机获取图片
            if (resultCode == RESULT_OK) {
                // 获取返回的图片uri
                Uri imageUri = CropImage.getPickImageResultUri(this, data);

                updateHeaderImage2Local(imageUri);
            }
        }

        // Handles the crop screen's result. Success shows the cropped image, and a crop error
        // shows a toast.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                updateHeaderImage2Local(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                ToastUtil.toast(mContext, R.string.msg_crop_img_error);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Closes an open share board on rotation or another configuration change.
        if (null != mShareAction) {
            mShareAction.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mGiftControl != null) {
            mGiftControl.cleanAll();
        }
        // Releases the danmaku engine and nulls the field, so the null checks in other callbacks
        // skip the view afterwards.
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }

        UMShareAPI.get(this).release();
        stopTimer();

        // Nulling room stops setBackData from setting a result after destroy.
        room = null;

        if (null != mShareAction) {
            mShareAction.close();
        }
    }

    @Override
    public void onBackPressed() {
        setBackData();
        // super.onBackPressed ends in finish, which calls setBackData again; both calls write the
        // same values.
        super.onBackPressed();
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
        //barrage polling
        stopTimer();
    }

    /**
     * Builds the result only when a room exists, and always marks it RESULT_OK. Example: rid 12
     * with last id 340 returns exactly those two extras.
     */
    private void setBackData() {
        Intent intent = new Intent();
        if (room != null) {
            intent.putExtra(KEY_ROOM_RID_RESULT, room.getRid());
            intent.putExtra(KEY_ROOM_BARRAGE_LASTID_RESULT, room.getBarrageLastid());
            setResult(RESULT_OK, intent);
        }
    }



























    /*-------------------------------------------------------------------------------
     *---------------------------------------
     * barrage view
     *---------------------------------------
     *-------------------------------------------------------------------------------
     */

    private void initDanmaku() {
        mDanmakuView = findViewById(R.id.DanmakuView);

        // 超过多少行不显示/超过行数  (默认不限制)
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Right-to-left scrolling items are limited to 5 lines; other types keep the library
        // default.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // true marks the type as non-overlapping, for both scrolling and top-fixed items.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDanmakuContext = DanmakuContext.create();

        // Text uses a stroked outline of width 3. Identical items are not merged, text scale is 1,
        // and items keep a 40 margin between them.
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.618f)
                .setScaleTextSize(1f)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter) //支持@BackgroundColorSpan并设置弹幕背景
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);

        // The app parser prepares the view. Later items are added one by one through DanmakuUtil.
        mDanmakuParser = new AppDanmakuParser();

        mDanmakuView.setCallback(new DrawHandler.Callback() {
            /**被创建*/
            @Override
            public void prepared() {
                // prepare is asynchronous, so drawing starts only from this callback.
                mDanmakuView.start();
            }
            @Override
            public void updateTimer(DanmakuTimer timer) {
            }
            /**展示*/
            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }
            /**完成*/
            @Override
            public void drawingFinished() {

            }
        });

        mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmakus danmakus) {
                Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                // When several items overlap the tap, the last one in the set is used.
                BaseDanmaku latest = danmakus.last();
                // The room check keeps taps during teardown from reaching the content dialog.
                if (null != latest && null != room) {
                    onShowBarrageContent(
                            room.getRid(),
                            latest.getMsgId(),
                            latest.text.toString(),
                            latest.getUserId(),
                            latest.getUserName());
                    Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                    // Returning true consumes the tap, so onViewClick is not used for it.
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakus) {
                return false;
            }

            @Override
            public boolean onViewClick(IDanmakuView view) {
                // A tap on empty danmaku area brings back the controller overlay hidden in
                // initView.
                mLiveControllerView.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // prepare must follow setCallback, or the prepared callback that starts drawing could be
        // missed.
        mDanmakuView.prepare(mDanmakuParser, mDanmakuContext);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    /**
     * The first 6 characters ("bitmap") act as a placeholder covered by the image span, and the
     * appended text follows it. A semi-transparent background span then covers the whole string,
     * indices 0 to its length.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }


    /*
    *----------------------------------
    * barrage bid
    *----------------------------------
    * */
    private void giftSend2Service() {
        try {
            RoomService.getInstance()
                    .buyProp(mContext, TAG, room.getRid(), giftSend.getPropid(), new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int code, String message, JSONObject data) {
                            super.successCallback(code, message, data);
                            // The success path needs both the success code and an "obj" payload.
                            // Any other reply shows the server message.
                            if (code == NetManager.Code_Success && data.containsKey("obj")) {
                                AccountBean account = data.getObject("obj", AccountBean.class);
                                if(account == null) {
                                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_fail, "赠送礼物"));
                                    return;
                                }
                                /*成功购买*/
                                AccountBean currentAccount = DanmuApp.getInstance().account;
                                currentAccount.setBone(account.getBone());
                                currentAccount.setDogFood(account.getDogFood());

                                //updata login account local
                                DanmuApp.getInstance().setAccount(currentAccount);
                                if (mLiveControllerView != null) {
                                    // Updates the counts shown with the balances the server
                                    // returned.
                                    mLiveControllerView.updateBoneFood(account.getBone(), account.getDogFood());
                                }

                                //发送礼物
                                giftModel = new GiftModel();
                                giftModel.setGiftId(String.valueOf(giftSend.getPropid())) //礼物ID
                                        .setGiftName(giftSend.getName())   //礼物名称
                                        .setGiftCount(1)   //礼物数量
                                        .setGiftPic(giftSend.getImage())
                                        .setSendUserId(currentAccount.getUserid())  //送礼物人id
                                        .setSendUserName(currentAccount.getName())   //送礼物昵称
                                        .setSendUserPic(currentAccount.getIcon() + "?x-oss-process=image/resize,m_fixed,h_100,w_100") //送礼物人头像
                                        .setSendGiftTime(System.currentTimeMillis())   //送礼物时间
                                        .setCurrentStart(currentStart);                    //是否为自己发送


                                Log.d("TAG", "onClick: " + mGiftControl.getShowingGiftLayoutCount());
                            } else {
                                ToastUtil.toast(mContext, message);
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        } catch (ServiceException e) {
            // A ServiceException thrown while the request is built is reported as a toast, with no
            // callback.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }


    /*
     *---------------------------------------------
     * RoomList
     ---------------------------------------------
     */
    private void onShowRoomList() {
        // The room-list dialog is built once. Its pid comes from the room at that moment, so later
        // switches keep the first room's pid.
        if (mRoom2BarrageRoomList == null) {
            mRoom2BarrageRoomList = new Room2BarrageRoomListDialog();
            mRoom2BarrageRoomList.setPid(room.getPid());
            mRoom2BarrageRoomList.setOnActionClickListener(new Room2BarrageRoomListDialog.OnActionClickListener() {
                @Override
                public void onRoomItem(RoomBean item) {
                    // Picking the room already shown only shows a toast, so views and gifts are
                    // not reloaded.
                    if(item.getRid().equals(room.getRid())) {
                        ToastUtil.toast(mContext, getResources().getString(R.string.room_has_get_into));
                        return;
                    }
                    // The picked bean replaces room before the detail call, so its own barrage
                    // last id is carried into the new detail and the next pull.
                    room = item;
                    getRoomDetail();
                }
            });
        }
        mRoom2BarrageRoomList.show(getSupportFragmentManager(), "BarrageSendDialog");
    }


    /*-------------------------------------------------------------------------------
     *---------------------------------------------
     * SHARE ---Social UMENG
     ---------------------------------------------
     *-------------------------------------------------------------------------------
     */
    private ShareAction mShareAction;
    /**
     * From Android 6.0 on, location and phone-state permissions are requested at runtime, and the
     * share board opens only if all are granted. Earlier versions open it directly.
     */
    private void  onRoomShareSendDogFood() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE
            };

            RxPermissions rxPermission = new RxPermissions(Room2BarrageActivity.this);

            rxPermission
                    .request(permissions)
                    .subscribe(granted -> {
                        Log.i(TAG, "----permission----"+ granted);
                        if (granted) { // Always true pre-M
                            onShareAction();
                        }
                    });
        } else {
            onShareAction();
        }
    }
    /**
     * The share board is built once with the platform list from ShareConstants. Each platform
     * click runs the server share step before the platform share.
     */
    public void onShareAction() {
        if (mShareAction == null) {
            mShareAction = new ShareAction(this)
                    .setDisplayList(ShareConstants.getShares())
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            roomShareSendDogFood(share_media);
                        }
                    });
        }
        mShareAction.open();
    }
    /**
     * First reports the share to the server for this room. The reply gives the link, title, text,
     * icon and the user's new dog-food count, and only then is the platform share opened.
     */
    private void roomShareSendDogFood(SHARE_MEDIA share_media) {
        try {
            RoomService.getInstance()
                    .share(mContext, TAG, room.getRid(), new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int code, String message, JSONObject data) {
                            super.successCallback(code, message, data);

                            // Nothing is shared when the payload is missing or parses to null.
                            if (code == NetManager.Code_Success && data.containsKey("obj")) {
                                RetweetInfoBean retweetInfoBean = data.getObject("obj", RetweetInfoBean.class);
                                if (retweetInfoBean != null) {
                                    AccountBean account = retweetInfoBean.getUser();
                                    if (account != null) { //更新狗粮数
                                        // Rewards from sharing show up as the returned dog-food
                                        // value.
                                        DanmuApp.getInstance().updateDogFood(account.getDogFood());
                                    }

                                    UMWeb web = new UMWeb(retweetInfoBean.getUrl());
                                    web.setTitle(retweetInfoBean.getTitle());//标题
                                    // A stored barrage text takes priority over the server's
                                    // description. Example: content "hi" gives the description
                                    // "精彩弹幕：hi".
                                    if(shareBarrageContent != null) {
                                        web.setDescription("精彩弹幕：" + shareBarrageContent);//描述
                                    }else{
                                        web.setDescription(retweetInfoBean.getContent());//描述
                                    }
                                    UMImage thumb = new UMImage(Room2BarrageActivity.this, retweetInfoBean.getIcon());
                                    web.setThumb(thumb);  //缩略图
                                    new ShareAction(Room2BarrageActivity.this).withMedia(web)
                                            .setPlatform(share_media)
                                            .setCallback(umShareListener)
                                            .share();
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }
/*---------- 分享弹幕begin -----------*/
    public void onShareBarrageAction(String content) {
        shareBarrageContent = content;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE
            };

            RxPermissions rxPermission = new RxPermissions(Room2BarrageActivity.this);

            rxPermission
                    .request(permissions)
                    .subscribe(granted -> {
                        Log.i(TAG, "----permission----"+ granted);
                        if (granted) { // Always true pre-M
                            onShowSharePanelMenu();
                        }
                    });
        } else {
            onShowSharePanelMenu();
        }
    }

    private void onShowSharePanelMenu() {
        if (sharePanelMenu == null) {
            sharePanelMenu = new SharePanelMenuDialog();
            // Each share choice runs the server step with a fixed platform and then closes the
            // panel; cancel only closes it.
            sharePanelMenu.setOnActionClickListener(new SharePanelMenuDialog.OnActionClickListener() {
                @Override
                public void onWechat() {
                    roomShareSendDogFood(SHARE_MEDIA.WEIXIN);
                    sharePanelMenu.dismiss();
                }
                @Override
                public void onWxcircle() {
                    roomShareSendDogFood(SHARE_MEDIA.WEIXIN_CIRCLE);
                    sharePanelMenu.dismiss();
                }
                @Override
                public void onCancel() {
                    sharePanelMenu.dismiss();
                }
            });
        }
        sharePanelMenu.show(getSupportFragmentManager(), "SharePanelMenuDialog");
    }
/*---------- 分享弹幕end -----------*/
    /*
     *---------------------------------------------
     * SUBSCRIBE
     ---------------------------------------------
     */
    /*关注主播*/
    private void subscribeRoom() {
        try {
            SubscribeService.getInstance()
                    .subscribeRoom(mContext, TAG, String.valueOf(room.getRid()), new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int code, String message, JSONObject data) {
                            super.successCallback(code, message, data);

                            if (code == NetManager.Code_Success && data.containsKey("obj")) {
                                Boolean isSuccess = data.getBoolean("obj");
                                if (isSuccess) {
                                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_room_subscription_success));
                                    /*更改关注状态*/
                                    room.setSubscribe(true);
                                    mLiveControllerView.setLiveFollow(true);
                                }
                            } else {
                                ToastUtil.toast(mContext, message);
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }
    /*取消关注主播*/
    private void cancelSubscribeRoom() {
        try {
            SubscribeService.getInstance()
                    .cancelSubscribeRoom(mContext, TAG, String.valueOf(room.getRid()), new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int code, String message, JSONObject data) {
                            super.successCallback(code, message, data);

                            if (code == NetManager.Code_Success && data.containsKey("obj")) {
                                Boolean isSuccess = data.getBoolean("obj");
                                if (isSuccess) {
                                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_room_cancel_subscription_success));
                                    /*更改关注状态*/
                                    room.setSubscribe(false);
                                    mLiveControllerView.setLiveFollow(false);
                                }
                            } else {
                                ToastUtil.toast(mContext, message);
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /*-------------------------------------------------------------------------------
     *---------------------------------------------
     * SERVICE
     ---------------------------------------------
     *-------------------------------------------------------------------------------
     */
    /*
     * 获取直播间详情
     * */
    private void getRoomDetail() {
        try {
            RoomService.getInstance()
                    .getRoomDetail(mContext, TAG, String.valueOf(room.getRid()), new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int code, String message, JSONObject data) {
                            super.successCallback(code, message, data);
                            if (code == NetManager.Code_Success && data.containsKey("obj")) {
                                RoomBean roomBean = data.getObject("obj", RoomBean.class);
                                // A missing room bean keeps the old one and leaves the views as
                                // they were.
                                if(roomBean == null) {
                                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_not_get_room));
                                    return;
                                }
                                if(room != null){
                                    roomBean.setBarrageLastid(room.getBarrageLastid());
                                }
                                room = roomBean;

                                updateView2changeRoom();
                            } else {
                                ToastUtil.toast(mContext, message);
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }


    /*
     *-------------------------------------------------
     * BARRAGE polling
     ------------------------------------------------
     */
    private Timer timer = null;
    private TimerTask task = null;

    /**
     * Starts the five-second poll. Each tick runs on the timer's own thread, pulls new messages
     * and adds a system broadcast danmaku built from an empty SysBroadcastBean.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    barragePull();
                    // 发送系统广播弹幕
                    DanmakuUtil.addDanmaku(
                            mContext,
                            mDanmakuContext,
                            mDanmakuView,
                            mDanmakuParser,
                            new MessageBean.SysBroadcastBean(),
                            true);
                }
            };
        }

        if(timer != null && task != null) {
            // First run after 5 ms, then every 5000 ms. Scheduling twice without stopTimer would
            // throw, because the task is already scheduled.
            timer.schedule(task, 5, 5 * 1000); // 延时5ms后执行，每5000ms执行一次
        }
    }

    /**
     * Called from onPause, onBackPressed and onDestroy. Running it repeatedly is harmless because
     * both fields are checked for null.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Id of the first message in the most recent non-empty batch.
     */
    private long minid = 0L;
    /**
     * Requests messages after room's barrage last id, passing 40 as the size argument. A non-empty
     * array is converted to MessageBean objects and handed to updateMessage.
     */
    private void barragePull() {
        try {
            BarrageService.getInstance()
                    .pull(mContext, TAG, String.valueOf(room.getRid()), room.getBarrageLastid(), 40, new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();

                        }
                        @Override
                        public void successCallback(int code, String message, JSONObject data) {
                            super.successCallback(code, message, data);
                            if (code == NetManager.Code_Success && data.containsKey("obj")) {
                                JSONArray dataArray = data.getJSONArray("obj");
                                // An empty array leaves the last id unchanged, so the next tick
                                // asks from the same point.
                                if (dataArray != null && !dataArray.isEmpty()) {
                                    List<MessageBean> messageBeans = dataArray.toJavaList(MessageBean.class);
                                    updateMessage(messageBeans);
                                }
                            } else {
                                ToastUtil.toast(mContext, message);
                            }
                        }
                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Treats the batch as ordered with the oldest first: the first element sets minid and the last
     * sets the new barrage last id. Example: ids 101 to 140 give minid 101 and last id 140, and
     * the next pull asks after 140.
     */
    private void updateMessage(List<MessageBean> messageList) {
        if(messageList != null && !messageList.isEmpty()) {
            MessageBean minMessage = messageList.get(0);
            if( minMessage != null) {
                minid = minMessage.getMsgid();
            }

            MessageBean lastMessage = messageList.get(messageList.size()-1);
            if( lastMessage != null) {
                room.setBarrageLastid(lastMessage.getMsgid());
            }

            List<MessageBean> giftMessageList = new ArrayList<>();

            for (MessageBean message : messageList) {
                // 跳过无状态或状态为0的消息
                if(message.getStatus() == null || message.getStatus() == 0) {
                    continue;
                }

                // Text messages use the colour from their extend data. Without extend data the
                // colour is null and the default is used.
                if (message.getType().intValue() == MessageBean.MsgType.TYPE_TXT.getValue()) {
                    // A message without extend data is drawn in the default color.
                    MessageBean.ExtendBean extendBean = message.getExtendBean();
                    String color = extendBean != null ? extendBean.getColor() : null;
                    // Messages flagged as sensitive are shown only to their author, matched by
                    // user id against the account snapshot from onResume. Other users do not see
                    // them.
                    if(!message.getSensitiveWord()) {  //不是敏感词,显示在屏幕上
                        DanmakuUtil.addDanmaku(
                                mContext,
                                mDanmakuContext,
                                mDanmakuView,
                                mDanmakuParser,
                                message,
                                color,
                                true);
                    }else if(mAccount != null && !StringUtil.isEmpty(message.getUid()) && message.getUid().equals(mAccount.getUserid())){ // 是敏感词语且是本人，显示在屏幕上
                        DanmakuUtil.addDanmaku(
                                mContext,
                                mDanmakuContext,
                                mDanmakuView,
                                mDanmakuParser,
                                message,
                                color,
                                true);
                    }
                } else if (message.getType().intValue() == MessageBean.MsgType.TYPE_GIFT.getValue()) {   //收到礼物
                    // Gift messages are gathered and loaded after the loop, so all text and camp
                    // updates in the batch are handled first.
                    giftMessageList.add(message);
                } else if (message.getType().intValue() == MessageBean.MsgType.TYPE_LIKE.getValue()) {  //收到点赞
                } else if (message.getType().intValue() == MessageBean.MsgType.TYPE_CAMP.getValue()){  //收到阵营
                    // Camp messages carry JSON content that is parsed into a RoomCampBean and
                    // pushed to the camp view.
                    if (message.getContent() != null) {
                        RoomCampBean roomCamp = JSON.parseObject(message.getContent(), RoomCampBean.class);
                        if (roomCamp != null) {
                            mRoomCampsView.updateCampView(roomCamp);   //更新阵营
                        }
                    }
                } else if (message.getType().intValue() == MessageBean.MsgType.TYPE_SYS_BROADCAST.getValue()) { //收到系统广播
                    if (message.getContent() != null) {
                        // The broadcast content is parsed into its own bean and added as a
                        // separate danmaku.
                        MessageBean.SysBroadcastBean sysBroadcastBean = MessageBean.parseContent2SysBroadcast(message.getContent());
                        DanmakuUtil.addDanmaku(
                                mContext,
                                mDanmakuContext,
                                mDanmakuView,
                                mDanmakuParser,
                                sysBroadcastBean,
                                true);
                    }
                }
            }


            /*处理礼物信息*/
            for(MessageBean giftMessage : giftMessageList) {
                SimpleUserBean userBean = giftMessage.getUserBean();
                // Each gift needs both a sender bean and a prop parsed from the content. If either
                // is null, the gift is skipped.
                PropBean propBean = JSON.parseObject(giftMessage.getContent(), PropBean.class);
                if(userBean != null && propBean != null) {
                    //发送礼物
                    giftModel = new GiftModel();
                    giftModel.setGiftId(String.valueOf(propBean.getPropid())) //礼物ID
                            .setGiftName(propBean.getName())   //礼物名称
                            .setGiftCount(1)   //礼物数量
                            .setGiftPic(propBean.getImage())
                            .setSendUserId(userBean.getUid())  //送礼物人id
                            .setSendUserName(userBean.getName())   //送礼物昵称
                            .setSendUserPic(userBean.getIcon()) //送礼物人头像
                            .setSendGiftTime((giftMessage.getCtime() == null) ? 0 : giftMessage.getCtime())   //送礼物时间
                            .setCurrentStart(currentStart);                    //是否为自己发送


                    // Adds the model to the gift control's display queue.
                    mGiftControl.loadGift(giftModel);


                }

            }

        }
    }


    /**
     * Colour choice needs a logged-in account of level 15 or higher. Level 14 only shows the
     * toast, while level 15 opens the dialog.
     */
    private void onShowSelectRgbDialog() {
        AccountBean account = DanmuApp.getInstance().account;
        if(account == null) {
           return;
        }
        if (account.getLevel().intValue() < 15) {
            ToastUtil.toast(mContext,"15级后开启彩色弹幕");
            return;
        }

        if (mRoom2BarrageRoomSelectRgbDialog == null) {
            mRoom2BarrageRoomSelectRgbDialog = new Room2BarrageRoomSelectRgbDialog();
            if(room != null){
                // The colour list is taken from the room at first creation and kept for later
                // shows.
                mRoom2BarrageRoomSelectRgbDialog.setColors(room.getColors());
            }
            mRoom2BarrageRoomSelectRgbDialog.setOnActionClickListener(new Room2BarrageRoomSelectRgbDialog.OnActionClickListener() {
                @Override
                public void onItem(String rgb) {
                    // Colours without '#' are prefixed, the same way as the saved colour in
                    // initView.
                    if (!rgb.startsWith("#")) {
                        rgb = "#" + rgb;
                    }
                    mLiveControllerView.setBarrageRgb(rgb);
                }
            });
        }



        mRoom2BarrageRoomSelectRgbDialog.show(getSupportFragmentManager(), "Room2BarrageRoomSelectRgbDialog");
    }
    /**
     * barrage send
     */
    private void onShowBarrageSendDialog() {
        if (mRoom2BarrageSendDialog == null) {
            mRoom2BarrageSendDialog = new Room2BarrageSendDialog();
            mRoom2BarrageSendDialog.setOnBarrageSendDialogListener(new Room2BarrageSendDialog.OnBarrageSendDialogListener() {
                @Override
                public void onSend(String text) {
                    // Each send uses the colour currently set on the controller.
                    barrageSend(text, mLiveControllerView.getBarrageRgb());
                }
            });
        }
        mRoom2BarrageSendDialog.show(getFragmentManager(), "Room2BarrageSendDialog");
    }
    /**
     * Posts a text barrage with the colour in its extend data. The sent text is not drawn here; it
     * appears when a later pull returns it.
     */
    private void barrageSend(String text, String extendColor) {
        AccountBean account = DanmuApp.getInstance().account;

        try {
            BarrageService.getInstance()
                    .send(mContext,
                            TAG,
                            String.valueOf(room.getRid()),
                            BarrageService.BarrageType.BARRAGE_TXT,
                            text,
                            BarrageService.BarrageExtendBean.Build()
                                    .bSetColor(extendColor),
                            new DefaultNetCallback(mContext) {
                                @Override
                                public void preRequest() {
                                    super.preRequest();
                                }

                                @Override
                                public void successCallback(int code, String message, JSONObject data) {
                                    super.successCallback(code, message, data);
                                    if (code == NetManager.Code_Success && data.containsKey("obj")) {
                                        // The server returns the new message id; null or a value
                                        // of 0 or less counts as a failed send.
                                        Long mid = data.getLong("obj");
                                        if (mid == null || mid <= 0) {
                                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_fail, "发送弹幕"));
                                        }
                                    } else {
                                        ToastUtil.toast(mContext, message);
                                    }
                                }

                                @Override
                                public void fail() {
                                    super.fail();
                                }
                            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }


    /**
     * 弹幕内容操作
     */
    private void onShowBarrageContent(Integer rid, Long msgId, String content, String userId, String userNick) {
        if (mBarrageContent == null) {
            mBarrageContent = new Room2BarrageContentDialog();
            mBarrageContent.setOnActionClickListener(new Room2BarrageContentDialog.OnActionClickListener() {
                @Override
                public void onSend(PropBean data) {

                }
            });
        }
        mBarrageContent.setRid(rid);
        mBarrageContent.setMsgId(msgId);
        mBarrageContent.setContent(content);
        mBarrageContent.setUserId(userId);
        mBarrageContent.setUserName(userNick);
        mBarrageContent.setManager(room.getManager());
        mBarrageContent.show(getSupportFragmentManager(), "Room2BarrageContentDialog");
    }






    /*
     *-------------------------------------------------
     * CAMERA PICKER IMAGE
     ------------------------------------------------
     */
    private void showPickImage() {
         new RxPermissions(Room2BarrageActivity.this)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(result -> {
                    if (result) {
                        showPickImageMenu();
                    }
                });
    }

    /**
     * The menu is built once with two entries: position 0 opens the camera and any other position
     * opens the album.
     */
    private void showPickImageMenu() {
        if (mPickImageMenu == null) {
            mPickImageMenu = new ListBottomPushMenu(mContext);
            mPickImageMenu.updateItems(
                    new String[]{
                        "拍摄",
                        "从手机相册添加"
                    });
            mPickImageMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.OnBottomPushMenuListener() {
                @Override
                public void onItem(int position) {
                    mPickImageMenu.dismiss();
                    if(position == 0) {
                        showImagePicker2Camera();
                    }else {
                        showImagePicker2Album();
                    }
                }

                @Override
                public void onCancel() {
                    mPickImageMenu.dismiss();
                }
            });
        }
        mPickImageMenu.show((Activity) mContext);
    }

    //调用相机拍照
    private void showImagePicker2Camera() {
        // Both pickers use the same request code, so onActivityResult treats their results alike.
        startActivityForResult(CropImageUtil.getCaptureImageIntent(mContext), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    //从相册中选择
    private void showImagePicker2Album() {
        startActivityForResult(CropImage.getPickImageChooserIntent(mContext), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }


    /**
     * Shows the picked image only in the local cover view, centre-cropped. A null uri leaves the
     * cover unchanged.
     */
    private void updateHeaderImage2Local(Uri imageUri) {
        if (imageUri != null) {
            coverImg.setImageURI(imageUri);
            coverImg.setScaleType(ImageView.ScaleType.CENTER_CROP); //CENTER_CROP
        }
    }

}
