/*
 * Places a tooltip's arrow from its anchor's current size. It writes the anchor height and width
 * into one-element arrays shared with the caller, lets the tooltip prepare its layout, and derives
 * the arrow's x from anchorRect, the offset percent and the tooltip's arrow metrics. It derives y
 * from the anchor top, then stores both values and passes them to positionArrow.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.graphics.Rect;

class ArrowPositionRunnable implements Runnable
{
  final CoachMarkTooltip tooltip;
  /**
   * One-element arrays act as out-parameters, so the caller can read the sizes and coordinates
   * computed here.
   */
  final int[] heights, widths, xPositions, yPositions;
  final float arrowOffsetPercent;
  final int arrowSize;
  final Rect anchorRect;

  ArrowPositionRunnable(CoachMarkTooltip tooltip, int[] heights, int[] widths, float arrowOffsetPercent, int[] xPositions,
                        Rect anchorRect, int arrowSize, int[] yPositions)
  {
    this.tooltip = tooltip;
    this.heights = heights;
    this.widths = widths;
    this.arrowOffsetPercent = arrowOffsetPercent;
    this.xPositions = xPositions;
    this.anchorRect = anchorRect;
    this.arrowSize = arrowSize;
    this.yPositions = yPositions;
  }

  @Override public void run()
  {
    heights[0] = tooltip.anchorView.getHeight();
    widths[0] = tooltip.anchorView.getWidth();

    // Runs before the arrow math, which reads the tooltip's arrowWidth, arrowInset and
    // arrowCenterOffset.
    tooltip.prepareLayout();

    // Position arrow path
    if (arrowOffsetPercent==0)
      xPositions[0] = (int)(anchorRect.left + (anchorRect.width() - tooltip.arrowWidth)
          * arrowOffsetPercent / 100 - arrowSize / 2 - tooltip.arrowInset+tooltip.arrowCenterOffset());
    else
      xPositions[0] = (int)(anchorRect.left + (anchorRect.width() - tooltip.arrowWidth)
          * arrowOffsetPercent / 100 - arrowSize / 2 - tooltip.arrowInset+ tooltip.arrowWidth + tooltip.arrowCenterOffset());
    // The arrow sits one anchor height above anchorRect.top, lowered by half the arrow size; for
    // example, top 500, height 80 and size 20 give 430.
    yPositions[0] = (int)(anchorRect.top - heights[0] + arrowSize * 0.5);

    tooltip.positionArrow(tooltip.arrowPath, xPositions[0], yPositions[0]);

  }
}
