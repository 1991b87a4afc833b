// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this app: keeps the image
// url; nothing is loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return String.valueOf(mUrl);
    }
}
