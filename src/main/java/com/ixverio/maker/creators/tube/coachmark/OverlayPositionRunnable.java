/*
 * Deferred step that places the tooltip against a view using a position code and then marks the
 * tooltip as shown.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.view.View;

class OverlayPositionRunnable implements Runnable
{
  final CoachMarkTooltip tooltip;
  final View view;
  final int position;

  OverlayPositionRunnable(CoachMarkTooltip tooltip, View view, int position)
  {
    this.tooltip = tooltip;
    this.view = view;
    this.position = position;
  }

  @Override public void run()
  {
    tooltip.showAtPosition(view, position);
    tooltip.shown = true;
  }
}
