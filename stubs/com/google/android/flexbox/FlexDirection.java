// Stand-in for FlexboxLayout (com.google.android.flexbox), written for this app: only the direction
// the app uses.
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
