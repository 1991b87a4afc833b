/*
 * Shows a camp panel built from the view_room_2_camp layout, with a background area and two title
 * lines. Every constructor inflates the layout into this view and looks up its parts. updateView
 * sets the panel width, an optional background, an optional text color for both titles, and both
 * title texts. updateViewWidth changes only the width and the second title.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;

public class RoomCampView extends LinearLayout {
   private Context mContext;

   private View rootView;

   private ImageView icon;
   private TextView titleTxt1;
   private TextView titleTxt2;

   /**
    * Set at the end of init; updateView returns without changes while this is false.
    */
   private boolean isInit;

   public RoomCampView(Context context) {
      super(context);
      this.mContext = context;

      init();
   }

   public RoomCampView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      this.mContext = context;

      init();
   }

   public RoomCampView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.mContext = context;

      init();
   }

   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
   public RoomCampView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      this.mContext = context;

      init();
   }

   private void init() {
      // With attachToRoot true, the inflated layout is added as a child of this LinearLayout and
      // root is this view itself, so the lookups search its new children.
      View root = LayoutInflater.from(mContext).inflate(R.layout.view_room_2_camp, this, true);
      rootView = root.findViewById(R.id.View_root);
      icon = root.findViewById(R.id.ImageView_icon);
      titleTxt1 = root.findViewById(R.id.TextView_title1);
      titleTxt2 = root.findViewById(R.id.TextView_title2);

      isInit = true;
   }

   public void setBg(Drawable drawable) {
      rootView.setBackground(drawable);
   }

   public void updateView(Drawable drawable, Integer rgb, int widthPx, String icon, String title1, String title2) {
      if (!isInit) {
         return;
      }

      // LayoutParams here is LinearLayout.LayoutParams, so the cast holds only while View_root
      // sits in a LinearLayout. setLayoutParams then requests a layout pass with the new width.
      LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
      layoutParams.width = widthPx;

      rootView.setLayoutParams(layoutParams);

      // A null drawable or color keeps the current one. Null titles are still passed to setText,
      // which shows them as empty text.
      if (drawable != null) {
         rootView.setBackground(drawable);
      }

      if (rgb != null) {
         titleTxt1.setTextColor(rgb);
         titleTxt2.setTextColor(rgb);
      }

      titleTxt1.setText(title1);
      titleTxt2.setText(title2);

   }

   /**
    * Background, text colors and the first title stay as they are; only the width and the second
    * title change.
    */
   public void updateViewWidth(int widthPx, String title2) {
      LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
      layoutParams.width = widthPx;

      rootView.setLayoutParams(layoutParams);

      titleTxt2.setText(title2);
   }
}
