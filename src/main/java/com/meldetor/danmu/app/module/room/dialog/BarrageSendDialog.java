/*
 * Shows a bottom-anchored, transparent, undimmed input dialog for typing a barrage message and
 * hands the text to a listener when the keyboard's send action fires. The fragment stores its
 * activity in onCreate, inflates the layout and styles the window in onCreateView, and looks up
 * the text field in onActivityCreated. In onResume it widens the window, focuses the field,
 * installs the send and input-filter handlers and raises the keyboard. Collapsing the soft
 * keyboard dismisses the dialog, so the field and keyboard come and go together.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.listener.SoftKeyBoardListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 房间界面-弹幕发送弹窗
public class BarrageSendDialog extends DialogFragment {
    private static final String TAG = BarrageSendDialog.class.getSimpleName();
    
    /**
     * Dialog window, stored in onCreateView and read again in onResume to set full-width layout
     * params, so onResume relies on onCreateView having run first.
     */
    private Window window;
    private Context mContext;
    private Activity mActivity;

    private View rootView;


    private EditText contentEt;

    /**
     * Receives the sent text; while it is null the send action is ignored and the typed text stays
     * in the field.
     */
    private OnBarrageDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        window = getDialog().getWindow();
        window.setDimAmount(0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);

        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_barrage_send, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();

    }

    private void initView(){
        contentEt = rootView.findViewById(R.id.EditText_content);

        // 键盘收起监听
        SoftKeyBoardListener.setListener(mActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {}

            @Override
            public void keyBoardHide(int height) {
                // Closing the keyboard, for example with back, ends the dialog instead of leaving
                // an input bar without a keyboard.
                dismiss();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Focus is requested before the keyboard is asked for, because showSoftInput is aimed at
        // this field.
        contentEt.requestFocus();

        // 软键盘 发送按钮
        contentEt.setImeOptions(EditorInfo.IME_ACTION_SEND);

        contentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled, and the field is cleared only after the
                // listener has read its text; returning false leaves the action unconsumed so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND && mListener != null) {
                    // 监听到发送
                    mListener.onSend(contentEt.getText().toString());
                    // 重置文本
                    contentEt.setText("");
                }
                return false;
            }
        });

        // 输入过滤
        contentEt.setFilters(new InputFilter[]{new InputFilter() {
            Pattern pattern = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The pattern is searched only in the text being inserted; on a match the whole
                // insertion is replaced by an empty string and a toast is shown, while returning
                // null keeps the input unchanged.
                Matcher m = pattern.matcher(source);
                if (m.find()) {
                    ToastUtil.toast(mContext, "不能输入表情");
                    return "";

                }
                return null;
            }
        }});


        // The zero-delay post runs the keyboard request on a later pass of the main thread's
        // message loop, after onResume has returned and the window can take focus.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                // 弹出键盘
                inputManager.showSoftInput(contentEt, 0);
            }
        }, 0);


    }


    /**
     * Read on each send action, so it has to be set before the user sends.
     */
    public void setmListener(OnBarrageDialogListener mListener) {
        this.mListener = mListener;
    }

    // 发送
    public interface OnBarrageDialogListener {
        void onSend(String content);
    }
}
