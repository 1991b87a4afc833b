// Stand-in for the gift animation library (org.dync.giftlibrary), written for this app:
// the animation GiftControl plays when a gift row appears.
package org.dync.giftlibrary.widget;

import android.view.View;

public interface ICustormAnim {
    void showAnim(View giftView);
}
