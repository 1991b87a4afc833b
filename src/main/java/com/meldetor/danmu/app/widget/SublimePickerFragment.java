/*
 * Dialog fragment with no behavior of its own beyond DialogFragment.
 */
package com.meldetor.danmu.app.widget;

import android.app.DialogFragment;

public class SublimePickerFragment extends DialogFragment {}
