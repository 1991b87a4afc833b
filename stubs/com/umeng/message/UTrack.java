// Stand-in for the Umeng push SDK (com.umeng.message), written for this app.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
