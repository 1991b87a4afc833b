package com.meldetor.danmu;

import android.widget.AbsListView;
import android.widget.ListView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsListView;

/**
 * A list's smooth scroll jumps straight to its position under the tests. Robolectric runs
 * animation frames while it idles, and a smooth scroll whose fling stops short asks for frames
 * without end (the room's comment list scrolls on every batch), so idling would never finish.
 */
@Implements(AbsListView.class)
public class ShadowListSmoothScroll extends ShadowAbsListView {
    @RealObject
    private AbsListView list;

    @Implementation
    protected void smoothScrollToPosition(int position) {
        list.setSelection(position);
    }

    /** The same for ListView, whose shadow must extend the one of AbsListView. */
    @Implements(ListView.class)
    public static class OfListView extends ShadowListSmoothScroll {
    }
}
