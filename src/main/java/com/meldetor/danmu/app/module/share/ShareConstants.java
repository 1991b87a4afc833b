/*
 * Returns the two share platforms as a new array on every call, so callers may change it.
 */
package com.meldetor.danmu.app.module.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareConstants {
    public static SHARE_MEDIA[] getShares() {
        return new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
        };
    }
}
