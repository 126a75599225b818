/*
 * Deferred step that adds the tooltip to the window for a view and marks it shown. A
 * BadTokenException is printed and leaves shown unchanged.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.view.View;
import android.view.WindowManager;

class OverlayShowRunnable implements Runnable
{
  final CoachMarkTooltip tooltip;
  final View view;

  OverlayShowRunnable(CoachMarkTooltip tooltip, View view)
  {
    this.tooltip = tooltip;
    this.view = view;
  }

  @Override public void run()
  {
    try
    {
      this.tooltip.addToWindow(this.view);
      this.tooltip.shown = true;
      return;
    }
    catch (WindowManager.BadTokenException e)
    {
      e.printStackTrace();
    }
  }
}
