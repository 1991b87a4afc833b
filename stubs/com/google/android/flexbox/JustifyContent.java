// Stand-in for FlexboxLayout (com.google.android.flexbox), written for this app: only the
// justification the app uses.
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
}
