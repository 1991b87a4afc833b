/*
 * Displays a right-edge side panel for one barrage message, showing its text and offering like,
 * report and share actions, plus featured and mute actions that are visible only to managers. The
 * caller fills in content, room id, message id, target user and manager flag through the setters
 * before showing it; views are looked up in onActivityCreated and the window is sized in onStart.
 * Like, report, featured and mute each call a BarrageService method and read a Boolean under the
 * "obj" key of the response. Report and mute go through secondary dialogs created on first use and
 * reused later, and the mute flow passes the chosen duration through stopSpeakTime into a
 * confirmation alert.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.module.room.activity.Room2BarrageActivity;
import com.meldetor.danmu.app.net.BarrageService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.DateTimeUtil;
import com.meldetor.danmu.app.util.ScreenUtil;
import com.meldetor.danmu.app.util.ToastUtil;

// 房间界面-弹幕信息菜单
public class Room2BarrageContentDialog extends DialogFragment {
    private static final String TAG = Room2BarrageContentDialog.class.getSimpleName();

    private Context mContext;
    private View rootView;
    /**
     * Host activity cast in onCreate, so the panel must be shown from a Room2BarrageActivity. It
     * supplies sharing, the room id for the featured request and the fragment manager for the time
     * picker.
     */
    private Room2BarrageActivity parentActivity;

    /**
     * Created on the first report tap and kept, so its listener is registered only once.
     */
    private Room2BarrageReportContentDialog mBarrageReportContent;
    private TextView barrageTxt;
    private ImageView likeBtn;
    private ImageView reportBtn;
    private ImageView shareBtn;
    private ImageView hotBtn;
    private ImageView stopSpeakBtn;
    private Room2BarrageStopSpeakTimeSelectDialog stopSpeakTimeSelectDialog;
    /**
     * Built on the first mute confirmation and reused; its message is refreshed on every showing.
     */
    private AlertDialog stopSpeakAlert = null;

    /**
     * Message text, shown by setContent directly when the view exists or by onResume afterwards.
     */
    private String content;
    private Integer rId;
    private Long msgId;

    private String userId; // 被操作的用户Id --- 禁言用
    private String userName; // 被操作的用户Name --- 禁言提示用
    /**
     * Normalized to non-null by setManager; initView unboxes it, so setManager has to be called
     * before the dialog's views are created.
     */
    private Boolean isManager;
    /**
     * Duration picked in the time selector, stored here so the confirmation text and onStopSpeak
     * read the same value.
     */
    private int stopSpeakTime; // 禁言时长


    private OnActionClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        parentActivity = (Room2BarrageActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_2_barrage_content, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Right gravity together with the animation style and zero dim makes the panel sit against
        // the right edge without darkening the room behind it.
        window.setGravity(Gravity.RIGHT);
        window.setDimAmount(0f);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.common_right_animation; //style为自定义动画
        window.setAttributes(params);

        // 窗口大小
        DisplayMetrics dm = new DisplayMetrics();
        // setLayout runs after setAttributes and replaces its WRAP_CONTENT/MATCH_PARENT values
        // with a fixed width of 200 dp converted to pixels and the full display height in pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = (int) ScreenUtil.dip2px(mContext, 200);
        getDialog().getWindow().setLayout(width, height);
    }

    private void initView(){
        // These lookups go through getView(), which is available here because onActivityCreated
        // runs after onCreateView has returned rootView.
        barrageTxt = (TextView) findViewById(R.id.TextView_barrage);

        likeBtn = (ImageView) findViewById(R.id.Btn_like);
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarrageLike();
            }
        });

        reportBtn = (ImageView) findViewById(R.id.Btn_report);
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowBarrageReportContent();
            }
        });

        shareBtn = (ImageView) findViewById(R.id.Btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Room2BarrageActivity)getActivity()).onShareBarrageAction(content);
            }
        });

        hotBtn = (ImageView) findViewById(R.id.Btn_hot);
        hotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetRoomHotMsg();
            }
        });

        stopSpeakBtn = (ImageView) findViewById(R.id.Btn_stopSpeak);
        stopSpeakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopSpeakMenu();
            }
        });

        // Featured and mute buttons use GONE for non-managers, so they take no space in the panel.
        if (isManager){
            hotBtn.setVisibility(View.VISIBLE);
            stopSpeakBtn.setVisibility(View.VISIBLE);
        }else{
            hotBtn.setVisibility(View.GONE);
            stopSpeakBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers setContent being called before the views existed, while barrageTxt was still
        // null.
        if (content != null){
            barrageTxt.setText(content);
        }
    }

    // 举报评论详情
    private void onShowBarrageReportContent(){
        if (mBarrageReportContent == null) {
            mBarrageReportContent = new Room2BarrageReportContentDialog();
            mBarrageReportContent.setOnActionClickListener(new Room2BarrageReportContentDialog.OnActionClickListener() {
                @Override
                public void onReport(String text) {
                    onShowBarrageReport(text);
                }
            });
        }
        // Shown with the child fragment manager, so the report dialog is nested in and owned by
        // this panel.
        mBarrageReportContent.show(getChildFragmentManager(), "Room2BarrageReportContentDialog");
    }

    // 点赞弹幕
    private void onBarrageLike(){
        try {
            // The literal 1 is passed unchanged to commentBarrage along with the room id as a
            // string and the message id.
            BarrageService.getInstance().commentBarrage(mContext, TAG, String.valueOf(rId), msgId, 1, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    // A non-success code or a response without "obj" shows the server message, and
                    // so does a null obj. True shows a success toast and closes the panel, while
                    // false leaves the panel open without feedback.
                    if (NetManager.Code_Success != code || !object.containsKey("obj")){
                        ToastUtil.toast(mContext, msg);
                    } else {

                        Boolean result = object.getBoolean("obj");
                        if (result == null){
                            ToastUtil.toast(mContext, msg);
                            return;
                        }

                        if (result){
                            onShowLikeSuccessView();
                            dismiss();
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
        }catch (ServiceException e){
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    private void onShowLikeSuccessView(){
        ToastUtil.toast(mContext, "点赞成功");
    }

    // 弹幕举报
    private void onShowBarrageReport(String text){

        try {
            // The text chosen in the report dialog is sent together with the room id and message
            // id.
            BarrageService.getInstance().reportBarrage(mContext, TAG, String.valueOf(rId), msgId, text, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    if (NetManager.Code_Success != code || !object.containsKey("obj")){
                        ToastUtil.toast(mContext, msg);
                    } else {
                        Boolean result = object.getBoolean("obj");
                        if (result == null){
                            ToastUtil.toast(mContext, msg);
                            return;
                        }

                        if (result){
                            ToastUtil.toast(mContext, "已举报");
                            // Both the report dialog and this panel are dismissed only while the
                            // report dialog reference exists, which holds whenever the report came
                            // from it.
                            if (mBarrageReportContent != null){
                                mBarrageReportContent.dismiss();
                                dismiss();
                            }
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
        }catch (ServiceException e){
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    // 设置精选弹幕
    private void onSetRoomHotMsg(){
        try {
            // Unlike like and report, the room id here comes from the host activity's room rather
            // than from setRid.
            BarrageService.getInstance().setRoomHotMsg(mContext, TAG, parentActivity.room.getRid(), msgId, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    // Only a success code with obj equal to true produces a toast; any other
                    // response adds nothing beyond what DefaultNetCallback itself does.
                    if (NetManager.Code_Success == code && object.containsKey("obj")){
                        Boolean result = object.getObject("obj", Boolean.class);
                        if (result != null && result){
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
        }catch (ServiceException e){
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    // 禁言菜单
    private void onStopSpeakMenu(){
        // The picker is created once; each selection stores the duration and opens the
        // confirmation.
        if (stopSpeakTimeSelectDialog == null){
            stopSpeakTimeSelectDialog = new Room2BarrageStopSpeakTimeSelectDialog();
            stopSpeakTimeSelectDialog.setOnActionClickListener(new Room2BarrageStopSpeakTimeSelectDialog.OnActionClickListener() {
                @Override
                public void onSelect(int time) {
                    stopSpeakTime = time;

                    onShowStopSpeakAlert();

                }
            });
        }

        // Shown with the activity's fragment manager, so the picker is not a child of this panel.
        stopSpeakTimeSelectDialog.show(parentActivity.getSupportFragmentManager(), "stopSpeakTimeSelectDialog");
    }

    private void onShowStopSpeakAlert(){
        // The prompt joins the fixed text, the target user's name and the duration formatted by
        // DateTimeUtil.formatMin.
        StringBuilder sb = new StringBuilder();
        sb.append("确定禁言");
        sb.append(" ");
        sb.append(this.userName);
        sb.append(" ");
        sb.append(DateTimeUtil.formatMin(stopSpeakTime));
        sb.append("?");
        final String str = sb.toString();

        // The builder's message holds only the first prompt, because the alert is built once.
        if (stopSpeakAlert == null){
            stopSpeakAlert = new AlertDialog.Builder(mContext)
                    .setTitle("禁言")
                    .setMessage(str)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        // The empty handler still closes the alert, since AlertDialog dismisses
                        // itself on a button press.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onStopSpeak();
                        }
                    })
                    .create();
        }

        stopSpeakAlert.show();
        // Setting the message after show refreshes it for the current user and duration when the
        // alert is reused. The buttons are colored only after show because AlertDialog creates
        // them when it is shown.
        stopSpeakAlert.setMessage(str);
        stopSpeakAlert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
        stopSpeakAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    // 确认禁言
    private void onStopSpeak(){
        try {
            // Sends room id, target user id and the chosen duration, so rId and userId must have
            // been set by the caller.
            BarrageService.getInstance().stopSpeak(mContext, TAG, rId, userId, stopSpeakTime, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    // Same result check as the featured request: only a success code with obj true
                    // shows a toast.
                    if (NetManager.Code_Success == code && object.containsKey("obj")){
                        Boolean result = object.getObject("obj", Boolean.class);
                        if (result != null && result){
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
        }catch (ServiceException e){
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * Looks views up in the fragment's root view, which exists only after onCreateView has
     * returned.
     */
    public View findViewById(int resId){
        return getView().findViewById(resId);
    }

    public void setContent(String content) {
        this.content = content;

        // Before the views exist only the field is stored, and onResume displays it later.
        if (barrageTxt != null){
            barrageTxt.setText(content);
        }
    }

    public void setRid(Integer rId) {
        this.rId = rId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setManager(Boolean manager) {
        // Null becomes false, so a missing flag hides the manager-only buttons.
        isManager = manager == null ? false : manager;
    }

    // 列表-操作
    public interface OnActionClickListener{
        /**
         * Callback taking a PropBean, stored in mListener by setOnActionClickListener.
         */
        void onSend(PropBean prop);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener){
        mListener = onActionClickListener;
    }

    private void initData(){



    }
}
