// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this app: only the platforms
// the app uses; toString() gives the constant's name ("WEIXIN", "QQ"...).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ");

    private final String mShowWord;

    SHARE_MEDIA(String showWord) {
        mShowWord = showWord;
    }

    /** 平台的显示名 */
    public String getShowWord() {
        return mShowWord;
    }
}
