/*
 * Hosts a CoachMarkView overlay in a PopupWindow. The constructor builds the view with centered
 * text and the BOTTOM_TEXT_LEFT arrow, registers the popup as the view's skip listener, and sizes
 * the window to the screen width and twice the screen height with a transparent, non-focusable
 * background. showOverlay starts the view's coach mark and then switches its text to screen-right
 * alignment. A skip from the view dismisses the popup and is passed on to any external
 * skipListener.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.utils.AppUtils;

public class CoachMarkPopup extends PopupWindow implements CoachMarkSkipListener{

  CoachMarkView overlay;
  CoachMarkSkipListener skipListener;
  private int statusBarHeight;

  public CoachMarkPopup(Context context, View view,
                        View.OnClickListener onClickListener, boolean showTransparent,
                        String buttonText)
  {
    super(context);
    this.overlay = new CoachMarkView(context, view, onClickListener, showTransparent, buttonText, TextPosition.CENTER, 1,
        ArrowPath.BOTTOM_TEXT_LEFT);
    this.overlay.setiCoachMarkOverlayInterface(this);
    this.setContentView(this.overlay);

    DisplayMetrics metrics = AppUtils.getDisplayMetrics(context);
    statusBarHeight = DZDazzleApplication.getStatusBarHeight(context);
    // The height is twice the display height, so the popup is taller than the screen it covers.
    this.setHeight(metrics.heightPixels * 2);
    this.setWidth(metrics.widthPixels);
    this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    this.setFocusable(false);



  }

  /**
   * Shows the coach mark overlay for the given view and aligns its text to the right of the screen.
   */
  public void showOverlay(long durationMs, View view, boolean showTransparent, String buttonText, ArrowPath tutorialArrow,
                          float screenSize)
  {


    overlay.showCoachMark(durationMs, view, showTransparent, buttonText, tutorialArrow, screenSize);
    this.overlay.setTextViewCenter(false);
    this.overlay.setTextViewAlignment(TextPosition.SCREEN_RIGHT_ALIGNED);
  }

  public void setOverlayClickListener(View.OnClickListener onClickListener)
  {
    this.overlay.setOverlayClickListener(onClickListener);
  }

  public void setSkipListener(CoachMarkSkipListener skipListener) {
    this.skipListener = skipListener;
  }

  @Override
  public void skipCoachMarkOverlay() {
    dismiss();
    // The popup is dismissed before forwarding, so the external listener runs with the popup
    // already closed; with no listener set, the skip only dismisses.
    if (skipListener !=null){
      skipListener.skipCoachMarkOverlay();
    }
  }
}
