/*
 * Asks the server for the latest app version, offers a newer one in a dialog, and downloads it
 * through a bound service while the dialog shows progress. getAppLastVersion compares the server's
 * version code with the installed one, and only a higher code opens the dialog. The dialog's
 * update action binds DownloadService and passes it the download URL. The service connection then
 * sends progress to the dialog and, when the download finishes, unbinds, closes the dialog and
 * shows a toast. The dialog and the isBindService flag persist across calls on the same instance.
 */
package com.meldetor.danmu.app.module.set;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.entity.VersionInfoBean;
import com.meldetor.danmu.app.net.CommonService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.service.DownloadService;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.dialog.AppUpdateDialog;

public class AppVersionUpdate {

    /**
     * Passed as the tag of the network request and also used as the dialog's fragment tag.
     */
    private String TAG;
    private Context mContext;
    private FragmentManager mFragmentManager;
    private AppUpdateDialog appUpdateDialog;
    /**
     * Set from the result of bindService. Completion handling unbinds only when this is true, then
     * clears it, so an unbind happens at most once per successful bind.
     */
    private boolean isBindService;

    public AppVersionUpdate(Context mContext, String TAG, FragmentManager fragmentManager) {
        this.mContext = mContext;
        this.TAG = TAG;
        this.mFragmentManager = fragmentManager;
    }

    public void getAppLastVersion() {
        // Read before the request so the callback compares the server's code against the installed
        // version code.
        final int vercode = DanmuApp.instance.getVersionCode();
        CommonService.getInstance().upgradeVersion(mContext, TAG, new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String msg, JSONObject obj) {
                super.successCallback(code, msg, obj);
                // Only a success code together with an "obj" entry that parses to a bean leads to
                // the dialog or the toast. Any other reply gets nothing from here beyond what the
                // base callback does.
                if (code == NetManager.Code_Success) {
                    if (obj.containsKey("obj")) {
                        VersionInfoBean bean = obj.getObject("obj", VersionInfoBean.class);
                        if (bean != null) {
                            // The test is strictly greater: with server 12 and installed 12 the
                            // user is told they are up to date, while server 13 opens the dialog.
                            if (bean.getVercode() > vercode) {
                                //提示更新
                                showUpdateDialog(bean);
                            } else {
                                ToastUtil.toast(mContext, "已经是最新版本");
                            }
                        }
                    }
                }
            }

            @Override
            public void preRequest() {
                super.preRequest();
            }

            @Override
            public void fail() {
                super.fail();
            }
        });
    }

    private void showUpdateDialog(VersionInfoBean bean){
        //准备客户端更新升级
        if(appUpdateDialog==null){
            // The dialog and its listener are built only on the first call. Later checks reuse
            // them, refreshing only the bean before showing the dialog again.
            appUpdateDialog = new AppUpdateDialog();
            appUpdateDialog.setOnUpdateListener(new AppUpdateDialog.OnUpdateListener() {
                @Override
                public void update(String url) {
                    bindService(url);
                }
            });
        }
        appUpdateDialog.updateData(bean);
        appUpdateDialog.show(mFragmentManager,TAG);

    }

    /**
     * 绑定服务
     */
    private void bindService(String url) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("BUNDLE_KEY_DOWNLOAD_URL", url);
        // BIND_AUTO_CREATE creates the service if it is not running. Whether the bind succeeded is
        // kept in isBindService for the completion step.
        isBindService = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }


    /**
     * Shared by bindService and unbindService. The same object must be passed to both calls for
     * the unbind to match the bind.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DownloadService downloadService = ((DownloadService.DownloadBinder) iBinder).getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float progress) {
                    // Progress is scaled by 100 for the dialog, so 0.5 shows as 50.
                    appUpdateDialog.setProgress((int)(progress*100));
                    //下载完成
                    if (progress == 2) {
                        // The finished case is a reported progress of exactly 2. Only then, and
                        // only while bound, is the service unbound and the dialog dismissed.
                        if (isBindService) {
                            mContext.unbindService(conn);
                            isBindService = false;
                            appUpdateDialog.dismiss();
                            ToastUtil.toast(mContext, R.string.app_download_complete);
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

}
