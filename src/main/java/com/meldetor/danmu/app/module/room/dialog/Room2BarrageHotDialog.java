/*
 * Shows a top-anchored dialog listing a room's featured (hot) barrages fetched from
 * BarrageService, and lets the user reward an entry or long-press it for a share/delete menu.
 * Lifecycle order matters: onCreate captures the host activity, onCreateView inflates the layout,
 * and onActivityCreated wires the list listener and starts the fetch, so setRoomid has to be
 * called before the dialog is shown. rewardBean and selectBarrage hold the entry last acted on,
 * and the confirm dialog and the menu read them later from their own callbacks. Network results
 * update the shared Room2HotBarrageListView in place rather than refetching.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.entity.RoomHotBarrageBean;
import com.meldetor.danmu.app.entity.SimpleUserBean;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.view.Room2HotBarrageListView;
import com.meldetor.danmu.app.net.BarrageService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ScreenUtil;
import com.meldetor.danmu.app.util.ToastUtil;

import java.util.List;

public class Room2BarrageHotDialog extends DialogFragment {

    private static final String TAG = Room2BarrageHotDialog.class.getSimpleName();

    private Context mContext;
    private View rootView;

    private Room2HotBarrageListView mListView;

    /**
     * 父页面
     */
    private Room2ContentActivity parentActivity;

    private Room2BarrageHotMenuDialog barrageHotMenu;

    /**
     * Room id sent with the fetch; it stays 0 unless setRoomid runs before onActivityCreated
     * starts the request.
     */
    private Integer roomid = 0;
    private String roomName;

    /**
     * rewardBean is the entry the reward confirm acts on and selectBarrage the one the long-press
     * menu acts on; each is overwritten by the next tap, so later callbacks always see the latest
     * choice.
     */
    private RoomHotBarrageBean rewardBean, selectBarrage;
    /**
     * Built on the first reward tap and reused afterwards; its confirm button reads rewardBean at
     * click time, not at build time.
     */
    private AlertDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        // The host must be Room2ContentActivity or this cast throws ClassCastException; the menu's
        // share action and the manager flag both go through it.
        parentActivity = (Room2ContentActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root layout's own params are dropped and onStart sizes
        // the window instead.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_2_barrage_hot, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because findViewById goes through getView(), which
        // is only set after onCreateView returns.
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.5f;
        // Pushes the top-anchored window 28 dp down from the top edge.
        params.y = (int) ScreenUtil.dip2px(mContext, 28);
        window.setAttributes(params);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //layout
        int width = dm.widthPixels;
        // Height follows width by a fixed factor: a 1080 px wide screen gives (int)(1080 *
        // 1.0666666666666667) = 1152 px. The setLayout call below overrides the WRAP_CONTENT size
        // set above.
        int height = (int) (width * 1.0666666666666667);
        getDialog().getWindow().setLayout(width, height);
    }

    private void initView() {
        mListView = (Room2HotBarrageListView) findViewById(R.id.Room2HotBarrageListView);
        mListView.setOnHotBarrageClickListener(new Room2HotBarrageListView.OnHotBarrageClickListener() {
            @Override
            public void onItemClick(RoomHotBarrageBean bean) {

            }

            // Stores the tapped entry before opening the confirm dialog, since reward() reads
            // rewardBean only after the user confirms.
            @Override
            public void onReward(RoomHotBarrageBean bean) {
                rewardBean = bean;
                onShowRewardAlert();
            }

            @Override
            public void onLongClick(RoomHotBarrageBean bean) {
                selectBarrage = bean;
                onShowHotBarrageMenu();
            }
        });
    }

    private void initData() {
        getRoomHotBarrage();
    }

    /**
     * Works only after onCreateView; before that getView() is null.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public void setRoomid(Integer roomid) {
        this.roomid = roomid;
    }

    private OnActionClickListener mListener;

    public interface OnActionClickListener {
        void onRoomItem(RoomBean bean);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 拉取弹幕精选
     */
    private void getRoomHotBarrage() {
        try {
            BarrageService.getInstance().getRoomHotMsg(mContext, TAG, roomid, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // A missing or empty obj array returns without touching the list, so whatever
                    // it showed before stays on screen.
                    if (code == NetManager.Code_Success) {
                        if (!obj.containsKey("obj"))
                            return;
                        JSONArray array = obj.getJSONArray("obj");
                        if (array == null || array.isEmpty())
                            return;
                        List<RoomHotBarrageBean> hotBarrages = array.toJavaList(RoomHotBarrageBean.class);
                        mListView.updateData(hotBarrages);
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
            // Failures while setting up the request surface only as a toast of the exception
            // message.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    private void onShowRewardAlert() {
        if (rewardBean == null)
            return;
        SimpleUserBean user = rewardBean.getUserBean();
        // Blocks rewarding one's own barrage by comparing the account's user id with the author's
        // uid; when the entry has no user bean the check is skipped and the alert still opens.
        if (user != null && DanmuApp.getInstance().account.getUserid().equals(user.getUid())) {
            ToastUtil.toast(mContext, "自己不能打赏自己");
            return;
        }

        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.common_alert_tip)
                    .setMessage(R.string.room_hot_barrage_reward_tip_content)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reward();
                        }
                    })
                    .create();
        }

        // Button colours are applied after show() because AlertDialog only creates its buttons
        // then; before that getButton returns null.
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    /**
     * 增加打赏
     */
    private void reward() {
        try {
            BarrageService.getInstance().reward(mContext, TAG, rewardBean.getBid(), new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // On success the server returns the updated account; its bone balance is
                    // pushed app-wide, then the entry's local count goes up by one (e.g. 5 to 6)
                    // and the list redraws without refetching.
                    if (code == NetManager.Code_Success) {
                        if (!obj.containsKey("obj"))
                            return;
                        AccountBean data = obj.getObject("obj", AccountBean.class);
                        if(data == null)
                            return;

                        DanmuApp.getInstance().updateBone(data.getBone());

                        rewardBean.setBone(rewardBean.getBone() + 1);
                        mListView.updateView();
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

    private void onShowHotBarrageMenu() {
        // The menu and its listener are built once; the listener reads selectBarrage when a button
        // is pressed, so it always acts on the most recent long-press.
        if (barrageHotMenu == null) {
            barrageHotMenu = new Room2BarrageHotMenuDialog();
            barrageHotMenu.setOnActionClickListener(new Room2BarrageHotMenuDialog.OnActionClickListener() {
                @Override
                public void onShare() {
                    barrageHotMenu.dismiss();
                    // Dismisses the menu first, then hands the selected entry to the host activity
                    // for sharing.
                    parentActivity.roomShareBarrageHotSendDogFood(selectBarrage);
                }

                @Override
                public void onDelete() {
                    barrageHotMenu.dismiss();
                    onDelRoomHotMsg();
                }
            });
        }

        // Set on every show and before show(), because the menu fixes delete-button visibility in
        // its own onActivityCreated.
        barrageHotMenu.setManager(parentActivity.room.getManager());
        // Shown through the child fragment manager so the menu is tied to this dialog's lifecycle.
        barrageHotMenu.show(this.getChildFragmentManager(), "BarrageSendDialog");
    }

    /**
     * 删除精选弹幕
     */
    private void onDelRoomHotMsg() {
        try {
            BarrageService.getInstance().delRoomHotMsg(mContext, TAG, selectBarrage.getBid(), new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    if (code == NetManager.Code_Success) {
                        if (!obj.containsKey("obj"))
                            return;

                        Boolean data = obj.getObject("obj", Boolean.class);
                        // Removes the entry only when the server answers true; false, null or a
                        // missing obj leaves the list unchanged and shows no toast.
                        if(data != null && data){
                            ToastUtil.toast(mContext, "已删除精选弹幕");
                            mListView.removeItem(selectBarrage);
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
}
