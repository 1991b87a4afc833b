// Stand-in for AndroidSwipeLayout's SwipeItemMangerImpl, written for this app (see SwipeLayout).
// The app only keeps one in a field; the rows manage their own open state.
package com.daimajia.swipe.implments;

import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

public class SwipeItemMangerImpl {
    protected final SwipeAdapterInterface swipeAdapterInterface;

    public SwipeItemMangerImpl(SwipeAdapterInterface swipeAdapterInterface) {
        this.swipeAdapterInterface = swipeAdapterInterface;
    }
}
