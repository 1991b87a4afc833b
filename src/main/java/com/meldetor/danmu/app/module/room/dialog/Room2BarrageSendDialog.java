/*
 * Shows a one-line input bar at the bottom of the screen for typing a barrage message, and opens
 * the keyboard with it. onActivityCreated finds the EditText and registers a keyboard listener
 * that closes the dialog when the keyboard hides. onStart sizes the window to the full screen
 * width and 50 dp high. Each onResume applies the hint, gives the field focus, wires the send key,
 * sets the emoji filter and posts a request to show the keyboard. Typed text goes to
 * OnBarrageSendDialogListener; this dialog does not close itself on send.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.util.ScreenUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.listener.SoftKeyBoardListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 弹幕发送
 */
public class Room2BarrageSendDialog extends DialogFragment{
    private static final String TAG = "Room2BarrageSendDialog";

    private View rootView;
    private Context mContext;
    /**
     * Both mContext and mActivity hold the host activity; closeKeyboard uses mActivity to find the
     * focused view's window token.
     */
    private Activity mActivity;
    private OnBarrageSendDialogListener mListener;
    private EditText danmuEt;
    private Window window;
    /**
     * Kept so that a hint set before the view exists is still applied in the next onResume.
     */
    private String replyHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        this.mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_room_2_barrage_send,null);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        this.danmuEt = this.rootView.findViewById(R.id.EditText_danmu);

        // 监听键盘的隐藏
        SoftKeyBoardListener.setListener(mActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding the keyboard, for example with the back key, also closes the bar, so it
                // never stays open without a keyboard.
                Room2BarrageSendDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams layoutParams = null;
        this.window = getDialog().getWindow();

        window.setDimAmount(0.0f);
        // A transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);

        layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; //获取屏幕分辨率宽度
        int height = (int) ScreenUtil.dip2px(mContext,50);
        // setLayout replaces the MATCH_PARENT/WRAP_CONTENT set above: the width becomes the
        // display width in pixels, and the height is 50 dp converted to pixels.
        getDialog().getWindow().setLayout(screenWidth, height);

    }

    @Override
    public void onResume() {
        super.onResume();

        // When a hint is set, the old text is kept; otherwise the field is cleared on every
        // resume.
        if(this.replyHint != null) {
            this.danmuEt.setHint(this.replyHint);
        } else {
            this.danmuEt.setText("");
        }

        this.danmuEt.setFocusable(true);
        this.danmuEt.setFocusableInTouchMode(true);
        this.danmuEt.requestFocus();
        // NO_EXTRACT_UI keeps the keyboard's full-screen editor from taking over in landscape;
        // ACTION_SEND turns the enter key into a send action.
        this.danmuEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
        this.danmuEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    if(mListener != null) {
                        mListener.onSend(danmuEt.getText().toString());
                    }
                }

                // Returning false reports the action as not handled, so the framework's default
                // handling still runs after the listener is called.
                return false;
            }
        });

        // setFilters replaces all earlier input filters on the field, including any set in the
        // layout.
        this.danmuEt.setFilters(new InputFilter[] {
                new InputFilter() {
                    Pattern pattern = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Matcher emojiFilter = pattern.matcher(source);
                        // One match anywhere in the inserted text rejects the whole insertion; for
                        // example, pasting "hi" followed by an emoji inserts nothing.
                        if (emojiFilter.find()) {
                            ToastUtil.toast(mContext, "不能输入表情");
                            return "";
                        }

                        // Returning null accepts the inserted text unchanged.
                        return null;
                    }
                }
        });


        // Posting with zero delay runs the call after onResume returns, when the focus request
        // above has been applied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(danmuEt, 0); // 这里给它设置了弹出
            }
        }, 0);
    }

    @Override
    public void onDestroyView() {
        // Runs before super, while the activity still holds the focused view whose window token
        // closeKeyboard needs.
        closeKeyboard();
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    private void closeKeyboard() {
        // The keyboard is hidden only when the input method is active and the activity has a
        // focused view with a window token; otherwise nothing happens.
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果开启
        if (manager.isActive() && mActivity.getCurrentFocus() != null&&mActivity.getCurrentFocus().getWindowToken() != null) {
            //关闭软键盘
            manager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public interface OnBarrageSendDialogListener {
        void onSend(String content);
    }

    /**
     * If the view already exists the hint applies at once; it is also stored so the next onResume
     * applies it again.
     */
    public void setReplyHint(String replyHint) {
        if(this.danmuEt != null) {
            this.danmuEt.setHint(replyHint);
        }

        this.replyHint = replyHint;
    }

    public void setOnBarrageSendDialogListener(OnBarrageSendDialogListener listener) {
        this.mListener = listener;
    }
}
