// Stand-in for the gift animation library (org.dync.giftlibrary), written for this app:
// a gift row slides in from the left.
package org.dync.giftlibrary.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class CustormAnim implements ICustormAnim {

    @Override
    public void showAnim(View giftView) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(300);
        giftView.startAnimation(anim);
    }
}
