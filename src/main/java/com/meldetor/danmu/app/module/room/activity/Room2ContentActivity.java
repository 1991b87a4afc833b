/*
 * Shows one barrage room in portrait: it loads the room, streams new messages into a comment list,
 * gift animations and a camp panel, and offers sending, gifting, sharing and moderation menus.
 * onCreate reads the room id from the Intent and calls enterRoom. Each onResume fetches room
 * detail, and that success pulls once and starts a Timer that keeps pulling forward from room's
 * barrageLastid; onPause and onDestroy stop the Timer. Pull-down on the refresh layout fetches
 * older text messages behind minid. The shared room bean carries the id and forward cursor between
 * these steps and is replaced by each detail response, while the message menus act on selectedMsg,
 * the message last tapped.
 */
package com.meldetor.danmu.app.module.room.activity;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.entity.MessageBean;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.entity.RetweetInfoBean;
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.entity.RoomCampBean;
import com.meldetor.danmu.app.entity.RoomHotBarrageBean;
import com.meldetor.danmu.app.entity.SimpleUserBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.center.activity.UserRechargeActivity;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.module.room.dialog.BarrageSendDialog;
import com.meldetor.danmu.app.module.room.dialog.Room2BarrageHotDialog;
import com.meldetor.danmu.app.module.room.dialog.RoomGiftDialog;
import com.meldetor.danmu.app.module.room.dialog.SharePanelMenuDialog;
import com.meldetor.danmu.app.module.room.view.RoomCampsView;
import com.meldetor.danmu.app.module.room.view.RoomCommentListView;
import com.meldetor.danmu.app.net.BarrageService;
import com.meldetor.danmu.app.net.RoomService;
import com.meldetor.danmu.app.net.SubscribeService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.DateTimeUtil;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;
import com.meldetor.danmu.app.window.ListBottomPushMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.dync.giftlibrary.GiftControl;
import org.dync.giftlibrary.widget.CustormAnim;
import org.dync.giftlibrary.widget.GiftModel;

/**
 * Acts as its own refresh delegate so pull-down gestures reach barrageUpPull, and meets
 * BaseRefresh by forwarding endRefreshing and endLoadingMore to the refresh layout.
 */
public class Room2ContentActivity extends BaseSwipeBackActivity implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Intent extra key under which toActivity stores the room id as a String; initData finishes
     * the screen when this extra is absent or empty.
     */
    private final static String KEY_RID_DATA = "KEY_RID_DATA";
    /**
     * Request code for the full-screen barrage screen; onActivityResult reads the returned room id
     * and cursor only for this code.
     */
    private final static int REQ_ROOM_RID = 1;

    private final String TAG = Room2ContentActivity.class.getSimpleName();
    private FragmentManager mFragmentManager;
    public RoomBean room;
    private BGARefreshLayout mRefreshLayout;
    private TextView barrageTxt;
    private NavView mNavView;
    /**
     * True until the first non-empty batch reaches updateMessage; only that batch gets its gift
     * replay trimmed, and every later batch animates all its gifts.
     */
    private boolean isFirst = true;
    /**
     * Messages asked for per forward pull. It starts at 150 so the first pull after opening
     * backfills a large window, then updateMessage lowers it to 20 for all later pulls, including
     * those after a room change.
     */
    private int pageSize = 150;
    /**
     * Number of crowded-room tips shown so far; updateMessage stops showing them after the third,
     * so a busy room toasts at most 3 times for the life of this screen.
     */
    private int msgMoreTipCount = 0;
    private RoomCommentListView mRoomCommentListView;
    private GiftControl mGiftControl;
    private RoomCampsView mRoomCampsView;
    private BarrageSendDialog barrageSendDialog;
    private ImageView switchFullScreenBtn;
    private ImageView rechargeBtn;
    private ImageView giftBtn;
    private ImageView hotDanmuBtn;
    private RoomGiftDialog mRoomGiftDialog;
    private Room2BarrageHotDialog mRoom2BarrageHotDialog;
    private ListBottomPushMenu mRoomMoreMenu;
    private ListBottomPushMenu mBarrageLikeAndReportMoreMenu;
    private ListBottomPushMenu mBarrageReportMenu;
    private ListBottomPushMenu mStopSpeakMenu;
    /**
     * Account re-read from the app on every onResume; updateMessage compares its userid with
     * message uids so sensitive-word messages stay visible to their own sender. Null when no
     * account is loaded.
     */
    private AccountBean mAccount;
    /**
     * Timer and its task are created together by startTimer and cleared together by stopTimer;
     * both are null whenever no polling runs.
     */
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Cursor for pull-down: the oldest message shown (0 until the first batch).
     */
    private long minid = 0L;
    private GiftModel giftModel;
    /**
     * Prop chosen in the gift dialog, kept in a field so the buyProp callback can still read its
     * id, name and image after the request returns.
     */
    private PropBean giftSend;
    private boolean currentStart;
    /**
     * Two separate share panels: this one shares the room from the more menu, sharePanelMenu
     * shares one barrage text. Each is created once and reused.
     */
    private SharePanelMenuDialog roomSharePanelMenu = null;
    private SharePanelMenuDialog sharePanelMenu = null;
    /**
     * Message last tapped in the comment list, set before its action menu opens; the like, report,
     * share, mute and feature actions all read it.
     */
    private MessageBean selectedMsg;

    /**
     * Share SDK result listener used by both share flows; success, error and cancel each show a
     * fixed toast, while start shows nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtil.toast(mContext,"成功了");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtil.toast(mContext,"失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtil.toast(mContext,"取消了");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };
    /**
     * Report reasons, filled once when the report menu is first built; index 0 is a title, and the
     * text of the picked entry itself is sent as the report reason.
     */
    private List<String> menuList = new ArrayList<>();
    private List<String> stopSpeakMenuList = new ArrayList<>();
    /**
     * Mute durations in minutes, index-aligned with stopSpeakMenuList so a menu position maps
     * straight to its minutes; both lists are filled only once.
     */
    private List<Integer> stopSpeakMenuItemList = new ArrayList<>();
    /**
     * Minutes picked in the mute menu, held until the confirm button of stopSpeakAlert calls
     * onStopSpeak.
     */
    private int stopSpeakTime = 0;
    private AlertDialog stopSpeakAlert = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_room_2_content);

        // Views are bound first; initData then reads the room id and calls enterRoom, while the
        // room detail itself is requested in onResume, which follows onCreate.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mNavView = findViewById(R.id.NavView);
        // The left icon closes the screen; the right icon opens the subscribe and share menu,
        // built fresh from the current room each time.
        mNavView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType btnType) {
                if (btnType == NavView.NavBtnType.LeftBtnIcon) {
                    finish();
                } else if (btnType == NavView.NavBtnType.RightBtnIcon) {
                    showRoomMoreMenu();
                }
            }
        });

        mRoomCampsView = findViewById(R.id.RoomCampsView);
        barrageTxt = findViewById(R.id.TextView_barrage);
        barrageTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs a login; without one the tap opens the login screen instead of the
                // input dialog.
                if (DanmuApp.getInstance().isLogin()) {
                    onShowBarrageSendDialog();
                } else {
                    LoginActivity.toActivity(mActivity);
                }
            }
        });

        switchFullScreenBtn = findViewById(R.id.Btn_switchFullScreen);
        switchFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so the full-screen screen can hand back the room id and
                // forward cursor it ended on; onActivityResult takes both over.
                Room2BarrageActivity.toActivity(mActivity, REQ_ROOM_RID, room.getRid(), room.getBarrageLastid());
            }
        });

        rechargeBtn = findViewById(R.id.Btn_Recharge);
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRechargeActivity.toActivity(mActivity);
            }
        });

        giftBtn = findViewById(R.id.Btn_Gift);
        // Glide loads the drawable resource as an animated GIF into the gift button.
        Glide.with(this)
                .asGif()
                .load(R.drawable.white)
                .into(giftBtn);
        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftMenu();
            }
        });

        initRefresh();

        mRoomCommentListView = findViewById(R.id.RoomCommentListView);
        // Tapping a comment opens the per-message action menu for that message.
        mRoomCommentListView.setOnActionListener(new RoomCommentListView.OnActionListener() {
            @Override
            public void onItemClick(MessageBean messageBean) {
                onShowBarrageLikeAndReportMenu(messageBean);
            }
        });

        LinearLayout layout = findViewById(R.id.View_gift_parent);
        // Gift animations render into View_gift_parent; updateMessage feeds this control through
        // loadGift, and room changes and onDestroy empty it with cleanAll.
        mGiftControl = new GiftControl(this);
        mGiftControl.setGiftLayout(layout, 3)
                .setHideMode(false)
                .setCustormAnim(new CustormAnim());

        hotDanmuBtn = findViewById(R.id.Btn_hotDanmu);
        hotDanmuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHotDanmuView();
            }
        });
    }

    @Override
    protected void initData() {
        // Without a room id there is nothing to load, so the screen closes before room is created.
        if (!getIntent().hasExtra(KEY_RID_DATA)) {
            finish();
            return;
        }
        room = new RoomBean();
        String rid = getIntent().getStringExtra(KEY_RID_DATA);
        if (StringUtil.isEmpty(rid)) {
            finish();
            return;
        }

        // room starts as a bean holding only the id; getRoomDetail in onResume replaces it with
        // the server copy. Integer.valueOf throws NumberFormatException on a non-numeric id.
        room.setRid(Integer.valueOf(rid));
        enterRoom();
    }

    /**
     * Refreshes the parts of the screen tied to which room is shown: the title, the camp panel
     * from the room's camps, and it drops any gift animations still running from before.
     */
    private void updateView2changeRoom() {
        mNavView.setNavTitle(room.getRname());
        mRoomCampsView.initCampView(room.getCamps());

        if(mGiftControl != null){
            mGiftControl.cleanAll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes the room; a cancelled return keeps the current room and
        // cursor.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQ_ROOM_RID:
                    // A returned id of 0 closes this screen as well, returning before the share
                    // SDK call at the end of this method.
                    int ridResult = data.getIntExtra(Room2BarrageActivity.KEY_ROOM_RID_RESULT, 0);
                    if(ridResult == 0){
                        finish();
                        return;
                    }
                    long barrageLastidResult = data.getLongExtra(Room2BarrageActivity.KEY_ROOM_BARRAGE_LASTID_RESULT, 0L);
                    // When the full-screen screen ended on a different room, the old room's
                    // comments are cleared and minid is reset so pull-down starts again from the
                    // new room's first batch. For the same room the list is kept.
                    if(room != null && room.getRid() != null && room.getRid() != ridResult){
                        mRoomCommentListView.clearDataAll();
                        minid = 0;
                    }

                    // Only id and cursor are set here. onActivityResult runs before onResume,
                    // whose getRoomDetail then loads the new room's detail and keeps
                    // barrageLastidResult as the forward cursor.
                    if(room != null){
                        room.setRid(ridResult);
                        room.setBarrageLastid(barrageLastidResult);
                    }else {
                        room = new RoomBean();
                        room.setRid(ridResult);
                    }
                    break;
                default:
                    break;
            }
        }
        // Every result, whatever its request code or result code, is passed to the share SDK so
        // its platform callbacks reach umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume since login or recharge can happen on other screens while this
        // one is paused.
        mAccount = DanmuApp.getInstance().account;
        // Each resume reloads the room; the success callback does the first pull and restarts the
        // polling timer, so polling resumes from here.
        getRoomDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Polling stops while the screen is not in front; onResume starts it again through
        // getRoomDetail.
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mGiftControl != null){
            mGiftControl.cleanAll();
        }
        // Tells the server the user left the room, using room's current id, which is the last one
        // taken over from the full-screen screen if the user switched rooms there.
        exitRoom();

        stopTimer();
    }

    private void initRefresh() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // BGANormalRefreshViewHolder
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Only pull-down is used; the load-more footer is hidden and
        // onBGARefreshLayoutBeginLoadingMore declines it.
        mRefreshLayout.setIsShowLoadingMoreView(false);
    }

    private void onShowBarrageSendDialog() {
        // The dialog and its listener are created once and reused for every send.
        if (barrageSendDialog == null) {
            barrageSendDialog = new BarrageSendDialog();
            barrageSendDialog.setmListener(new BarrageSendDialog.OnBarrageDialogListener() {
                @Override
                public void onSend(String content) {
                    barrageSend(content);
                }
            });
        }
        barrageSendDialog.show(getSupportFragmentManager(), "BarrageSendDialog");
    }

    /**
     * Posts a text barrage to the current room. Success with a positive message id shows nothing;
     * a missing, zero or negative id shows the formatted failure toast, and any other code shows
     * the server message.
     */
    private void barrageSend(String content) {
        try {
            BarrageService.getInstance().send(mContext, TAG, String.valueOf(room.getRid()), BarrageService.BarrageType.BARRAGE_TXT, content, null, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    // Each callback in this class runs the DefaultNetCallback behaviour first and
                    // then its own handling.
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        Long msgId = response.getLong("obj");
                        if (msgId == null || msgId <= 0) {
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

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            // A ServiceException thrown while building or sending the request is shown as a toast
            // instead of escaping this method.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    private void showGiftMenu() {
        // Created once; the login check happens when a gift is sent, not when the dialog opens.
        if (mRoomGiftDialog == null) {
            mRoomGiftDialog = new RoomGiftDialog();
            mRoomGiftDialog.setOnActionClickListener(new RoomGiftDialog.OnActionClickListener() {
                @Override
                public void onSend(PropBean giftBean) {
                    if (DanmuApp.getInstance().isLogin()) {
                        giftSend =  giftBean;
                        giftSend2Service();
                    } else {
                        LoginActivity.toActivity(mActivity);
                    }
                }
            });
        }
        // Prop groups are pushed in on every open so the list follows the latest room detail.
        mRoomGiftDialog.updateData(room.getPropGroups());
        mRoomGiftDialog.show(getSupportFragmentManager(), "RoomGiftDialog");
    }

    /**
     * Buys the prop in giftSend for the current room. The response carries the account after the
     * purchase; only its bone and dogFood balances are copied into the app's account object, which
     * is then saved back through setAccount.
     */
    private void giftSend2Service() {
        try {
            RoomService.getInstance().buyProp(mContext, TAG, room.getRid(), giftSend.getPropid(), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        AccountBean account = response.getObject("obj", AccountBean.class);
                        if (account != null) {
                            AccountBean curAccount = DanmuApp.getInstance().account;
                            curAccount.setBone(account.getBone());
                            curAccount.setDogFood(account.getDogFood());
                            DanmuApp.getInstance().setAccount(curAccount);

                            // If the gift dialog is still open it redraws, so the balances it
                            // shows match the updated account.
                            if(mRoomGiftDialog != null && mRoomGiftDialog.isShowing()){
                                mRoomGiftDialog.updateView();
                            }
                            giftModel = new GiftModel();
                            giftModel.setGiftId(String.valueOf(giftSend.getPropid()))
                                    .setGiftName(giftSend.getName())
                                    .setGiftCount(1)
                                    .setGiftPic(giftSend.getImage())
                                    .setSendUserId(curAccount.getUserid())
                                    .setSendUserName(curAccount.getName())
                                    .setSendUserPic(curAccount.getIcon())
                                    .setSendGiftTime(System.currentTimeMillis())
                                    .setCurrentStart(currentStart);

                            Log.d("TAG", "onClick: "+mGiftControl.getShowingGiftLayoutCount());
                        } else {
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_fail, "赠送礼物"));
                        }

                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });

        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    private void showRoomMoreMenu() {
        // The list is rebuilt on each open so item 0 reads as subscribe or unsubscribe from the
        // room's current flag; item 1 is always share.
        List<String> list = new ArrayList<>();
        list.add("关注");
        if(room.isSubscribe()){
            list.remove(0);
            list.add(0, "取消关注");
        }
        list.add("分享(送狗粮)");

        if (mRoomMoreMenu == null) {
            mRoomMoreMenu = new ListBottomPushMenu(this.mContext);
            mRoomMoreMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.OnBottomPushMenuListener() {
                @Override
                public void onItem(int position) {
                    mRoomMoreMenu.dismiss();
                    if (position == 0) {
                        // The action follows room.isSubscribe at click time rather than the label
                        // that was shown.
                        if(room.isSubscribe()){
                            cancelSubscribeRoom();
                        }else {
                            subscribeRoom();
                        }
                    }else if (position == 1) {
                        onRoomShareSendDogFood();
                    }
                }

                @Override
                public void onCancel() {
                    mRoomMoreMenu.dismiss();
                }
            });
        }
        // The menu object is reused; only its items change per open.
        mRoomMoreMenu.updateItems(list);
        mRoomMoreMenu.show((Activity) mContext);
    }

    /**
     * Fetches full room detail for room's id. On success the server bean replaces room, the views
     * update, one pull runs at once and the timer restarts; a null obj only toasts and leaves room
     * and polling untouched.
     */
    private void getRoomDetail() {
        try {
            RoomService.getInstance().getRoomDetail(mContext, TAG, String.valueOf(room.getRid()), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        RoomBean roomObtain = response.getObject("obj", RoomBean.class);
                        if (roomObtain == null) {
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_not_get_room));
                        } else {
                            if(room != null){
                                // keep the pull position across room detail refreshes
                                roomObtain.setBarrageLastid(room.getBarrageLastid());
                            }
                            // Order matters: room must be replaced before barragePull, which reads
                            // its id and barrageLastid.
                            room = roomObtain;
                            updateView2changeRoom();
                            barragePull();
                            // startTimer stops any running timer first, so repeated resumes never
                            // leave two timers pulling.
                            startTimer();
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Builds a fresh Timer on each call, in place of the running one, and none while the screen is
     * not resumed (a reply that comes after onPause; the next onResume asks again). The first pull
     * runs 5000 ms after the start, then every 3000 ms. TimerTask.run executes on the Timer's own
     * background thread, not the main thread.
     */
    private void startTimer() {
        stopTimer();
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                barragePull();
            }
        };

        if(timer != null && task != null) {
            timer.schedule(task, 5000, 3000);
        }
    }

    /**
     * Cancels both the timer and its task and clears the fields. A repeated call finds both null
     * and does nothing. onPause, onDestroy and startTimer call it.
     */
    private void stopTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(task !=null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Sends room's barrageLastid and pageSize with the request. Example: after a first batch
     * ending at msgid 250, a timer tick sends 250 and 20; each non-empty reply goes to
     * updateMessage.
     */
    private void barragePull() {
        try {
            BarrageService.getInstance().pull(mContext, TAG, String.valueOf(room.getRid()), room.getBarrageLastid(), pageSize, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        JSONArray array = response.getJSONArray("obj");
                        // An empty or missing array means nothing new, so the cursor, pageSize and
                        // views all stay as they are.
                        if (array != null && !array.isEmpty()) {
                            List<MessageBean> messageList = array.toJavaList(MessageBean.class);
                            updateMessage(messageList);
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Merges one pull batch into the screen. Empty or null input returns before any state changes.
     * The first batch's first msgid becomes minid, the cursor for pulling older comments, and the
     * last message's becomes the room's barrageLastid, the cursor for the next forward pull. So the batch
     * is taken to be in ascending msgid order. Example: a first batch of 150 messages with msgids
     * 101 to 250 sets minid to 101 and barrageLastid to 250, drops pageSize to 20 and shows the
     * crowded-room tip, because 150 > 50.
     */
    private void updateMessage(List<MessageBean> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        // More than 50 messages in one batch counts as crowded; the tip is shown only while fewer
        // than 3 have been shown.
        if (messageList.size() > 50) {
            if(msgMoreTipCount < 3) {
                msgMoreTipCount++;
                showMsgMoreTip();
            }
        }

        MessageBean messageBean = messageList.get(0);
        // minid is set only once, from the first non-empty batch; after that only barrageUpPull
        // moves it further back, until onActivityResult resets it on a room change.
        if(messageBean != null && minid == 0){
            minid = messageBean.getMsgid();
        }
        messageBean = messageList.get(messageList.size() - 1);
        if (messageBean != null) {
            room.setBarrageLastid(messageBean.getMsgid());
        }

        // later pulls only fetch a smaller batch
        pageSize = 20;
        List<MessageBean> commentList = new ArrayList<>();
        List<MessageBean> giftList = new ArrayList<>();
        for (MessageBean message : messageList) {
            // Messages with no status or status 0 are dropped whatever their type.
            if (message.getStatus() == null || message.getStatus() == 0) {
                continue;
            }
            if (message.getType() == MessageBean.MsgType.TYPE_TXT.getValue()) {
                if (!message.getSensitiveWord()) {
                    commentList.add(message);
                } else if (mAccount != null && !StringUtil.isEmpty(message.getUid()) && message.getUid().equals(mAccount.getUserid())) {
                    // sensitive messages are only shown to their own sender
                    commentList.add(message);
                }
            } else if (message.getType() == MessageBean.MsgType.TYPE_SYS_BROADCAST.getValue()) {
                commentList.add(message);
            } else if (message.getType() == MessageBean.MsgType.TYPE_GIFT.getValue()) {
                giftList.add(message);

            } else if (message.getType() == MessageBean.MsgType.TYPE_LIKE.getValue()) {
            } else if (message.getType() == MessageBean.MsgType.TYPE_CAMP.getValue()) {
                // Camp messages carry a RoomCampBean as JSON in content and update the camp panel
                // directly instead of the list.
                if (message.getContent() != null) {
                    RoomCampBean roomCampBean = JSON.parseObject(message.getContent(), RoomCampBean.class);
                    if (roomCampBean != null) {
                        mRoomCampsView.updateCampView(roomCampBean);
                    }
                }
            } else if (message.getType() == MessageBean.MsgType.TYPE_WELCOME.getValue()) {
                commentList.add(message);
            }
        }
        // Only the filtered comments reach the list: text messages under the sensitive-word rule,
        // system broadcasts and welcomes, in batch order.
        mRoomCommentListView.addData(commentList);

        if(isFirst) {
            isFirst = false;
            // on first load, only replay gifts of at most 3 distinct sender/prop pairs, newest first
            List<MessageBean> replayGiftList = new ArrayList<>();

            Set<String> set = new HashSet<>();
            // Walks gifts from newest to oldest. Example: gifts A/p1, B/p2, C/p3, D/p4, A/p1 in
            // batch order keep A/p1, D/p4 and C/p3 (set now full), skip B/p2, then keep the older
            // A/p1 because its key is already in the set, so 4 gifts replay, newest first.
            for (int i = giftList.size() - 1; i >= 0; i--) {
                MessageBean message = giftList.get(i);
                String content = message.getContent();
                PropBean propBean = JSON.parseObject(content, PropBean.class);
                if (propBean != null) {
                    // The key is the sender uid text followed by the prop id.
                    String key = message.getUid() + propBean.getPropid();
                    if (set.contains(key)) {
                        replayGiftList.add(message);
                    } else if (set.size() < 3) {
                        replayGiftList.add(message);
                        set.add(key);
                    }
                }
            }
            // giftList is replaced so the animation loop below only sees the trimmed replay list
            // on the first batch.
            giftList = replayGiftList;
        }

        for (MessageBean message : giftList) {
            SimpleUserBean userBean = message.getUserBean();
            PropBean propBean = JSON.parseObject(message.getContent(), PropBean.class);
            // Gifts without a sender or a parsable prop are skipped, since the model below needs
            // both.
            if (userBean == null || propBean == null) {
                continue;
            }

            giftModel = new GiftModel();
            // The sender picture URL gets an image-processing query asking for a fixed 100 by 100
            // resize, and a null ctime becomes send time 0.
            giftModel.setGiftId(String.valueOf(propBean.getPropid()))
                    .setGiftName(propBean.getName())
                    .setGiftCount(1)
                    .setGiftPic(propBean.getImage())
                    .setSendUserId(userBean.getUid())
                    .setSendUserName(userBean.getName())
                    .setSendUserPic(userBean.getIcon() + "?x-oss-process=image/resize,m_fixed,h_100,w_100")
                    .setSendGiftTime(message.getCtime() == null ? 0 : message.getCtime())
                    .setCurrentStart(currentStart);
            mGiftControl.loadGift(giftModel);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The pull-down gesture fetches older messages; barrageUpPull ends the spinner on every
        // outcome.
        barrageUpPull();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is no load-more, matching the hidden footer.
        return false;
    }

    @Override
    public void endRefreshing() {
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void endLoadingMore() {
        mRefreshLayout.endLoadingMore();
    }

    /**
     * Fetches up to 50 messages before minid and prepends the text ones. Example: minid 101 and a
     * reply with msgids 51 to 100 move minid to 51, so the next pull-down sends 51.
     */
    private void barrageUpPull() {
        try {
            BarrageService.getInstance().upPull(mContext, TAG, String.valueOf(room.getRid()), minid, 50, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    // The spinner ends before any parsing so an empty reply or a non-success code
                    // cannot leave it spinning; fail and the catch block end it too.
                    endRefreshing();
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        JSONArray array = response.getJSONArray("obj");
                        if (array != null && !array.isEmpty()) {
                            List<MessageBean> messageList = array.toJavaList(MessageBean.class);
                            if (messageList == null || messageList.isEmpty()) {
                                return;
                            }
                            minid = messageList.get(0).getMsgid();
                            List<MessageBean> commentList = new ArrayList<>();
                            for (MessageBean oldMessage : messageList) {
                                // Only live text messages are kept for history; older gifts,
                                // camps, broadcasts and welcomes are not shown.
                                if (oldMessage.getStatus() != null && oldMessage.getStatus() != 0
                                        && oldMessage.getType() == MessageBean.MsgType.TYPE_TXT.getValue()) {
                                    commentList.add(oldMessage);
                                }
                            }
                            mRoomCommentListView.addOldData(commentList);
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    endRefreshing();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
        }
    }

    private void showMsgMoreTip() {
        ToastUtil.toast(mContext, "当前弹幕过多，请点击右下角按钮切换横屏观看");
    }

    /**
     * Subscribes to the room; room's flag flips only when the server returns obj true, so the next
     * more-menu open shows the unsubscribe label.
     */
    private void subscribeRoom() {
        try {
            SubscribeService.getInstance().subscribeRoom(mContext, TAG, String.valueOf(room.getRid()), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        if (response.getBoolean("obj")) {
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_room_subscription_success));
                            room.setSubscribe(true);
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Mirror of subscribeRoom: a true obj clears the flag and shows the success toast.
     */
    private void cancelSubscribeRoom() {
        try {
            SubscribeService.getInstance().cancelSubscribeRoom(mContext, TAG, String.valueOf(room.getRid()), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        if (response.getBoolean("obj")) {
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_room_cancel_subscription_success));
                            room.setSubscribe(false);
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * From Android 6.0 (API 23) location and phone-state permissions are requested at runtime
     * before the share panel opens; RxPermissions emits true only if every requested permission is
     * granted, and a denial opens nothing. Older versions grant them at install, so the panel
     * opens directly.
     */
    private void onRoomShareSendDogFood() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
            new RxPermissions(this).request(permissions).subscribe(granted -> {
                Log.i(TAG, "----permission----" + granted);
                if (granted) {
                    onRoomShareAction();
                }
            });
        } else {
            onRoomShareAction();
        }
    }

    /**
     * The panel and its listener are built once; either platform button runs the share request and
     * then closes the panel.
     */
    private void onRoomShareAction() {
        if (roomSharePanelMenu == null) {
            roomSharePanelMenu = new SharePanelMenuDialog();
            roomSharePanelMenu.setOnActionClickListener(new SharePanelMenuDialog.OnActionClickListener() {
                @Override
                public void onWechat() {
                    roomShareSendDogFood(SHARE_MEDIA.WEIXIN);
                    roomSharePanelMenu.dismiss();
                }

                @Override
                public void onWxcircle() {
                    roomShareSendDogFood(SHARE_MEDIA.WEIXIN_CIRCLE);
                    roomSharePanelMenu.dismiss();
                }

                @Override
                public void onCancel() {
                    roomSharePanelMenu.dismiss();
                }
            });
        }
        roomSharePanelMenu.show(getSupportFragmentManager(), "SharePanelMenuDialog");
    }

    /**
     * Calls the server share endpoint first. Its RetweetInfoBean supplies the link, title, text
     * and icon, and its user's dogFood updates the app balance before the share SDK opens the
     * chosen platform.
     */
    private void roomShareSendDogFood(SHARE_MEDIA share_media) {
        try {
            RoomService.getInstance().share(mContext, TAG, room.getRid(), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        RetweetInfoBean retweetInfo = response.getObject("obj", RetweetInfoBean.class);
                        if (retweetInfo != null) {
                            AccountBean user = retweetInfo.getUser();
                            if (user != null) {
                                DanmuApp.getInstance().updateDogFood(user.getDogFood());
                            }

                            UMWeb web = new UMWeb(retweetInfo.getUrl());
                            web.setTitle(retweetInfo.getTitle());
                            web.setDescription(retweetInfo.getContent());
                            web.setThumb(new UMImage(Room2ContentActivity.this, retweetInfo.getIcon()));
                            new ShareAction(Room2ContentActivity.this)
                                    .withMedia(web)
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

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });

        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Public entry for sharing a hot barrage: the same permission gate as the room share, then the
     * barrage share panel with the bean's content.
     */
    public void roomShareBarrageHotSendDogFood(RoomHotBarrageBean bean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
            new RxPermissions(this).request(permissions).subscribe(granted -> {
                Log.i(TAG, "----permission----" + granted);
                if (granted) {
                    onShowSharePanelMenu(bean.getContent());
                }
            });
        } else {
            onShowSharePanelMenu(bean.getContent());
        }
    }

    private void onShowSharePanelMenu(String content) {
        if (sharePanelMenu == null) {
            sharePanelMenu = new SharePanelMenuDialog();
        }
        // 监听每次都换，分享的是这次选的弹幕
        sharePanelMenu.setOnActionClickListener(new SharePanelMenuDialog.OnActionClickListener() {
            @Override
            public void onWechat() {
                roomShareBarrageSendDogFood(SHARE_MEDIA.WEIXIN, content);
                sharePanelMenu.dismiss();
            }

            @Override
            public void onWxcircle() {
                roomShareBarrageSendDogFood(SHARE_MEDIA.WEIXIN_CIRCLE, content);
                sharePanelMenu.dismiss();
            }

            @Override
            public void onCancel() {
                sharePanelMenu.dismiss();
            }
        });
        sharePanelMenu.show(getSupportFragmentManager(), "SharePanelMenuDialog");
    }

    /**
     * Same server share call as roomShareSendDogFood, but the returned title is replaced by the
     * room name and the description by a fixed prefix plus the barrage text before the share SDK
     * opens.
     */
    public void roomShareBarrageSendDogFood(SHARE_MEDIA share_media, String content) {
        try {
            RoomService.getInstance().share(mContext, TAG, room.getRid(), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        RetweetInfoBean retweetInfo = response.getObject("obj", RetweetInfoBean.class);
                        if (retweetInfo != null) {
                            AccountBean user = retweetInfo.getUser();
                            if (user != null) {
                                DanmuApp.getInstance().updateDogFood(user.getDogFood());
                            }

                            retweetInfo.setTitle(room.getRname());
                            retweetInfo.setContent("精彩弹幕：" + content);
                            UMWeb web = new UMWeb(retweetInfo.getUrl());
                            web.setTitle(retweetInfo.getTitle());
                            web.setDescription(retweetInfo.getContent());
                            web.setThumb(new UMImage(Room2ContentActivity.this, retweetInfo.getIcon()));
                            new ShareAction(Room2ContentActivity.this)
                                    .withMedia(web)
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

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });

        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Shares the text of selectedMsg, which onShowBarrageLikeAndReportMenu sets before this menu
     * item can be chosen.
     */
    private void onBarrageShareSendDogFood() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
            new RxPermissions(this).request(permissions).subscribe(granted -> {
                Log.i(TAG, "----permission----" + granted);
                if (granted) {
                    onShowSharePanelMenu(selectedMsg.getContent());
                }
            });
        } else {
            onShowSharePanelMenu(selectedMsg.getContent());
        }
    }

    /**
     * Tells the server the user is in the room with the id from the Intent. A true or false result
     * needs no action; a missing result or a non-success code shows the server message.
     */
    private void enterRoom() {
        try {
            RoomService.getInstance().enterRoom(mContext, TAG, String.valueOf(room.getRid()), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        Boolean result = response.getBoolean("obj");
                        if (result == null) {
                            ToastUtil.toast(mContext, message);
                        } else {
                            if (result) {
                            } else {
                            }
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Counterpart of enterRoom, called from onDestroy, with the same result handling.
     */
    private void exitRoom() {
        try {
            RoomService.getInstance().exitRoom(mContext, TAG, String.valueOf(room.getRid()), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        Boolean result = response.getBoolean("obj");
                        if (result == null) {
                            ToastUtil.toast(mContext, message);
                        } else {
                            if (result) {
                            } else {
                            }
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Builds the message menu: like, report and share for everyone, plus mute and feature when
     * room.getManager() is true, giving 3 or 5 items.
     */
    private void onShowBarrageLikeAndReportMenu(MessageBean selectedMsg) {
        List<String> list = new ArrayList<>();
        list.add("点赞");
        list.add("举报");
        list.add("分享(送狗粮)");
        if (room.getManager()) {
            list.add("禁言");
            list.add("提至精选");
        }
        // Stored before the menu shows so every item handler acts on this message.
        this.selectedMsg = selectedMsg;

        if (mBarrageLikeAndReportMoreMenu == null) {
            mBarrageLikeAndReportMoreMenu = new ListBottomPushMenu(this.mContext);
            mBarrageLikeAndReportMoreMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.OnBottomPushMenuListener() {
                @Override
                public void onItem(int position) {
                    mBarrageLikeAndReportMoreMenu.dismiss();
                    if (position == 0) {
                        onBarrageLike();
                    } else if (position == 1) {
                        onShowBarrageReportMenu();
                    } else if (position == 2) {
                        onBarrageShareSendDogFood();
                    }

                    // Positions 3 and 4 are handled only while the manager flag is true.
                    if (room.getManager()) {
                        if (position == 3) {
                            onStopSpeakMenu();
                        } else if (position == 4) {
                            onSetRoomHotMsg();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    mBarrageLikeAndReportMoreMenu.dismiss();
                }
            });
        }
        mBarrageLikeAndReportMoreMenu.updateItems(list);
        mBarrageLikeAndReportMoreMenu.show((Activity) mContext);
    }

    private void onShowBarrageReportMenu() {
        if (mBarrageReportMenu == null) {
            // Built once on first use; later opens reuse the same list and menu.
            menuList.clear();
            menuList.add("请选择举报类型");
            menuList.add("无意义");
            menuList.add("敏感信息");
            menuList.add("引战谩骂");
            menuList.add("广告");
            menuList.add("色情");
            menuList.add("其他");

            mBarrageReportMenu = new ListBottomPushMenu(this.mContext);
            mBarrageReportMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.OnBottomPushMenuListener() {

                @Override
                public void onItem(int position) {
                    mBarrageReportMenu.dismiss();
                    // the first item is only a title
                    if (position > 0) {
                        // The reason text at that position is sent as the report content.
                        onShowBarrageReport(menuList.get(position));
                    }
                }

                @Override
                public void onCancel() {
                    mBarrageReportMenu.dismiss();
                }
            });
        }
        mBarrageReportMenu.updateItems(menuList);
        mBarrageReportMenu.show((Activity) mContext);
    }

    /**
     * Likes selectedMsg in the current room; only an obj of true shows the success toast, and a
     * null obj or an error code shows the server message.
     */
    private void onBarrageLike() {
        try {
            if (selectedMsg == null) {
                return;
            }

            BarrageService.getInstance().commentBarrage(mContext, TAG, String.valueOf(room.getRid()), selectedMsg.getMsgid(), 1, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        Boolean result = response.getBoolean("obj");
                        if (result == null) {
                            ToastUtil.toast(mContext, message);
                        } else {
                            if (result) {
                                onShowLikeSuccessView();
                            }
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    private void onShowLikeSuccessView() {
        ToastUtil.toast(mContext, "点赞成功");
    }

    /**
     * Reports selectedMsg with the chosen reason text; a null selection returns before any
     * request.
     */
    private void onShowBarrageReport(String content) {
        try {
            if (selectedMsg == null) {
                return;
            }

            BarrageService.getInstance().reportBarrage(mContext, TAG, String.valueOf(room.getRid()), selectedMsg.getMsgid(), content, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        Boolean result = response.getBoolean("obj");
                        if (result == null) {
                            ToastUtil.toast(mContext, message);
                        } else {
                            if (result) {
                                ToastUtil.toast(mContext, "已举报");
                            }
                        }
                    } else {
                        ToastUtil.toast(mContext, message);
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * The hot-barrage dialog is created once, with the room id at that moment, and reused on later
     * opens.
     */
    private void showHotDanmuView() {
        if (mRoom2BarrageHotDialog == null) {
            mRoom2BarrageHotDialog = new Room2BarrageHotDialog();
            mRoom2BarrageHotDialog.setRoomid(room.getRid());
            mRoom2BarrageHotDialog.setOnActionClickListener(new Room2BarrageHotDialog.OnActionClickListener() {
                @Override
                public void onRoomItem(RoomBean room) {

                }
            });
        }
        mRoom2BarrageHotDialog.show(getSupportFragmentManager(), "BarrageSendDialog");
    }

    private void onStopSpeakMenu() {
        // Menu and both lists are filled only on first use; the null check keeps
        // stopSpeakMenuItemList from growing on later opens.
        if (mStopSpeakMenu == null) {
            stopSpeakMenuList.clear();
            stopSpeakMenuList.add("请选择禁言时间");
            // Menu texts come from DateTimeUtil.formatMin for the same minute counts stored in
            // stopSpeakMenuItemList.
            stopSpeakMenuList.add(DateTimeUtil.formatMin(30));
            stopSpeakMenuList.add(DateTimeUtil.formatMin(60));
            stopSpeakMenuList.add(DateTimeUtil.formatMin(360));
            stopSpeakMenuList.add(DateTimeUtil.formatMin(720));
            stopSpeakMenuList.add(DateTimeUtil.formatMin(1440));

            // minutes matching the menu entries above
            stopSpeakMenuItemList.add(0);
            stopSpeakMenuItemList.add(30);
            stopSpeakMenuItemList.add(60);
            stopSpeakMenuItemList.add(360);
            stopSpeakMenuItemList.add(720);
            stopSpeakMenuItemList.add(1440);

            mStopSpeakMenu = new ListBottomPushMenu(this.mContext);
            mStopSpeakMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.OnBottomPushMenuListener() {

                @Override
                public void onItem(int position) {
                    // Position 0 is the title, and tapping it leaves the menu open. Example:
                    // position 3 picks 360 minutes.
                    if (position > 0) {
                        mStopSpeakMenu.dismiss();
                        stopSpeakTime = stopSpeakMenuItemList.get(position);
                        onShowStopSpeakAlert();
                    }
                }

                @Override
                public void onCancel() {
                    mStopSpeakMenu.dismiss();
                }
            });
        }

        mStopSpeakMenu.updateItems(stopSpeakMenuList);
        mStopSpeakMenu.show((Activity) mContext);
    }

    private void onShowStopSpeakAlert() {
        // Names selectedMsg's sender in the confirmation, with an empty name when the message has
        // no user bean.
        SimpleUserBean simpleUserBean = selectedMsg.getUserBean();
        String messageStr = "确定禁言 " + (simpleUserBean != null ? simpleUserBean.getName() : "") + " " + DateTimeUtil.formatMin(stopSpeakTime) + "?";
        // The dialog is built once and reused, so its message is set again after show with this
        // call's name and duration.
        if(stopSpeakAlert == null) {
            stopSpeakAlert = new AlertDialog.Builder(mContext)
                    .setTitle("禁言")
                    .setMessage(messageStr)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onStopSpeak();
                        }
                    }).create();

        }

        stopSpeakAlert.show();
        stopSpeakAlert.setMessage(messageStr);
        // Button colors are applied to the buttons of the dialog as shown.
        stopSpeakAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
        stopSpeakAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    /**
     * Mutes the sender of selectedMsg in this room for stopSpeakTime minutes; only a true obj
     * shows the confirmation toast.
     */
    private void onStopSpeak() {
        try {
            BarrageService.getInstance().stopSpeak(mContext, TAG, room.getRid(), selectedMsg.getUid(), stopSpeakTime, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        Boolean obj = response.getObject("obj", Boolean.class);
                        if (obj != null && obj) {
                            ToastUtil.toast(mContext, "已禁言");
                        }
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Promotes selectedMsg to the room's featured messages; only a true obj shows a toast.
     */
    private void onSetRoomHotMsg() {
        try {
            BarrageService.getInstance().setRoomHotMsg(mContext, TAG, room.getRid(), selectedMsg.getMsgid(), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String message, JSONObject response) {
                    super.successCallback(code, message, response);
                    if (code == NetManager.Code_Success && response.containsKey("obj")) {
                        Boolean obj = response.getObject("obj", Boolean.class);
                        if (obj != null && obj) {
                            ToastUtil.toast(mContext, "已提至精选");
                        }
                    }
                }

                @Override
                public void fail() {
                    super.fail();

                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * rid must be a non-empty numeric string, or initData closes or throws.
     */
    public static void toActivity(Activity activity, String rid) {
        Intent intent = new Intent(activity, Room2ContentActivity.class);
        intent.putExtra(KEY_RID_DATA, rid);
        activity.startActivity(intent);
    }

}
