// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this app: keeps the web page
// to share (url, title, description, thumb); nothing is sent.
package com.umeng.socialize.media;

public class UMWeb {
    private final String mUrl;
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    @Override
    public String toString() {
        return mTitle + " | " + mDescription + " | " + mUrl + " | " + mThumb;
    }
}
