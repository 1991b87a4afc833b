/*
 * A reply input box shown as a dialog anchored to the bottom of the screen, full width, with no
 * dimming and a transparent background. In onResume it focuses the text field, makes the keyboard
 * show a Send action and opens the soft keyboard after a short delay. Pressing Send dismisses the
 * dialog and passes the typed text to the registered OnReplyDialogListener. The keyBoardHide
 * callback from SoftKeyBoardListener also dismisses the dialog, and onDestroyView closes the
 * keyboard. A hint set before the view exists is kept in a field and applied when the dialog
 * resumes.
 */
package com.meldetor.danmu.app.module.hotcomment.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.meldetor.danmu.app.widget.listener.SoftKeyBoardListener;

/**
 * Description: 评论框
 */
public class CommentReplyDialog extends DialogFragment {
    private static final String TAG = CommentReplyDialog.class.getSimpleName();
    private Activity mActivity;
    private Context mContext;
    /**
     * Captured in onCreateView and reused in onResume, so onResume depends on onCreateView having
     * run first.
     */
    private Window window;
    private View rootView;
    /**
     * Holds a hint passed to setReplyHint before replyEt exists; onResume applies it once the
     * field is inflated.
     */
    private String replyHint;
    private OnReplyDialogListener mListener;


    private EditText replyEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields point at the same host activity; closeKeyboard and the delayed keyboard task
        // read them later.
        mContext = getActivity();
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getDialog() must already return the dialog here, so this only works while the fragment
        // is shown as a dialog.
        window = this.getDialog().getWindow();
        // Zero dim and a transparent window background leave only the inflated layout visible,
        // with no grey overlay on the activity.
        window.setDimAmount(0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM); //出现在底部
        // Inflated with a null parent, so the XML root's own layout size is not applied; onResume
        // forces full width instead.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment_reply,null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here, after onCreateView has set rootView, because it looks up the text
        // field inside rootView.
        initView();
    }

    private void initView() {
        replyEt = rootView.findViewById(R.id.EditText_reply);
        // Only the hide event acts: when the keyboard closes, for example through Back, the reply
        // box is dismissed with it.
        SoftKeyBoardListener.setListener(mActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stretches the window to full screen width and lets its height wrap the input layout.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        if (replyHint != null) replyEt.setHint(replyHint);
        replyEt.setFocusable(true);
        replyEt.setFocusableInTouchMode(true);
        replyEt.requestFocus();
        // Makes the keyboard show a Send key, which the editor-action listener below handles.
        replyEt.setImeOptions(EditorInfo.IME_ACTION_SEND);
        replyEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId){
                    case EditorInfo.IME_ACTION_SEND:
                        // With no listener registered, Send does nothing and the dialog stays
                        // open.
                        if (mListener != null){
                            // The dialog is dismissed first, then the listener receives the
                            // current text as it stands, which may be empty.
                            dismiss();//发送后隐藏回复框
                            mListener.onSend(replyEt.getText().toString());
                        }
                        break;
                }
                // Returning false means the action is not marked as consumed.
                return false;
            }
        });

        // Opens the keyboard 200 ms after resume, once the field has requested focus; the posted
        // task is not cancelled if the dialog closes sooner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(replyEt, 0);
            }
        },200);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG,"onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG,"onStop");
    }


    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so the activity's focused view and its window token are
        // still available.
        closeKeyboard();
        super.onDestroyView();
        Log.i(TAG,"onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.i(TAG,"onCancel");
    }

    /**
     * 隐藏软件盘
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists, avoiding a null token.
        if (imm.isActive() && mActivity.getCurrentFocus() != null){
            if (mActivity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Can be called before or after the view exists; the value is stored either way for onResume.
     */
    public void setReplyHint(String replyHint) {
        if (replyEt != null){
            replyEt.setHint(replyHint);
        }
        this.replyHint = replyHint;
    }

    public interface OnReplyDialogListener{
        void onSend(String content);
    }

    public void setmListener(OnReplyDialogListener mListener) {
        this.mListener = mListener;
    }
}
