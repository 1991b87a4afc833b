/*
 * Right-side panel, 220 dp wide and full screen height, that fetches the room list for the pid
 * given by setPid and passes a tapped room to the listener. The fetch starts once from
 * onActivityCreated, so setPid must be called before the dialog is shown. The result fills
 * Room2BarrageRoomListView, which forwards item taps back through the listener wired in initView.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.module.room.view.Room2BarrageRoomListView;
import com.meldetor.danmu.app.net.RoomService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ScreenUtil;
import com.meldetor.danmu.app.util.ToastUtil;

import java.util.List;

public class Room2BarrageRoomListDialog extends DialogFragment {

    private static final String TAG = Room2BarrageRoomListDialog.class.getSimpleName();

    private Context mContext;
    private View rootView;

    /**
     * Parent id sent as a string with the room request; it stays 0, sent as "0", unless setPid
     * runs first.
     */
    private Integer pid = 0;

    private Room2BarrageRoomListView mListView;

    /**
     * Becomes true only after a non-empty room list has been loaded; an empty or failed response
     * leaves it false.
     */
    private boolean isRequest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the window size comes from onStart rather than the layout.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_room_2_barrage_rool_list, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.RIGHT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // No dimming, so the screen behind the panel stays fully visible.
        window.setDimAmount(0f);
        params.windowAnimations = R.style.common_right_animation;
        window.setAttributes(params);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // 220 dp converted to pixels sets the width and the display height sets the height,
        // replacing the params set above.
        int width = (int) ScreenUtil.dip2px(mContext, 220);
        getDialog().getWindow().setLayout(width, height);
    }

    private void initView() {
        mListView = (Room2BarrageRoomListView) findViewById(R.id.Room2BarrageRoomListView);
        mListView.setOnRoomClickListener(new Room2BarrageRoomListView.OnRoomClickListener() {
            @Override
            public void onItemClick(RoomBean bean) {
                // Tapped rooms are forwarded only if a listener is set; the panel does not close
                // itself.
                if (mListener != null)
                    mListener.onRoomItem(bean);
            }
        });
    }

    private void initData() {
        getRooms();
    }

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    private OnActionClickListener mListener;

    public interface OnActionClickListener {
        void onRoomItem(RoomBean bean);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }


    /**
     * 获取房间列表
     */
    private void getRooms() {
        try {
            RoomService.getInstance().getRooms(mContext, TAG, String.valueOf(pid), new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    if (code == NetManager.Code_Success) {
                        if (!obj.containsKey("obj"))
                            return;
                        JSONArray array = obj.getJSONArray("obj");
                        // A missing or empty array returns early, leaving the list as it was and
                        // isRequest unchanged.
                        if (array == null || array.isEmpty())
                            return;
                        List<RoomBean> rooms = array.toJavaList(RoomBean.class);
                        mListView.updateData(rooms);
                        isRequest = true;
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
            // Failures while setting up the request only show the exception message as a toast.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }
}
