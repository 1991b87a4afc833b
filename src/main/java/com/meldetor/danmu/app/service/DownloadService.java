/*
 * Bound service that downloads the file at the URL in the binding intent and reports progress on
 * the main thread. onBind starts a worker thread running download and returns a binder that
 * exposes the service, so the client can then call setOnProgressListener. download streams the
 * response into a file in app storage and sends progress through postProgress. postProgress
 * records the value in mProgress and calls the listener on the main looper, and the value 2 marks
 * completion. setOnProgressListener repeats the completion call for a listener attached after the
 * download has finished.
 */
package com.meldetor.danmu.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包：进度以 0..1 的小数在主线程回调，下载完成时回调 2
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /**
     * Uses the main looper, so callbacks and mProgress updates run on the UI thread even though
     * download runs on a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener mListener;
    private float mProgress;

    @Override
    public IBinder onBind(Intent intent) {
        final String url = intent.getStringExtra("BUNDLE_KEY_DOWNLOAD_URL");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
        return new DownloadBinder();
    }

    private void download(String url) {
        // Uses the app's external files directory, or the internal files directory when that
        // returns null.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The file is named after the URL's last path segment, or update.apk when the URL has no
        // path.
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, name == null ? "update.apk" : name);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            long count = 0;
            int lastPercent = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                count += len;
                // Posts only when the whole percent changes. With total 200000, the first 8192
                // bytes give 4% and post 0.04096. If the content length is unknown (-1), no
                // progress is posted and only completion follows.
                if (total > 0 && (int) (count * 100 / total) != lastPercent) {
                    lastPercent = (int) (count * 100 / total);
                    postProgress(count / (float) total);
                }
            }
            out.close();
            in.close();
            conn.disconnect();
            // 2 lies outside the 0..1 progress range, so listeners can tell completion apart from
            // progress.
            postProgress(2);
        } catch (Exception e) {
            // After a failure no completion value is posted.
            Log.e(TAG, "download " + url, e);
        }
    }

    private void postProgress(final float progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgress = progress;
                if (mListener != null) {
                    mListener.onProgress(progress);
                }
            }
        });
    }

    /**
     * 监听设置得晚于下载完成时，补发完成回调
     */
    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
        if (mProgress == 2) {
            listener.onProgress(2);
        }
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface OnProgressListener {
        void onProgress(float progress);
    }
}
