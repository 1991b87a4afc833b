// Stand-in for AndroidSwipeLayout's SwipeAdapterInterface, written for this app (see SwipeLayout).
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
