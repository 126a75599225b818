/*
 * Forwards a tap on the overlay to the target view, but only after the animation has marked the
 * overlay initialized. It clears that flag first, so later taps are ignored until the flag is set
 * again.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.view.View;

class OverlayClickListener implements View.OnClickListener
{
  final CoachMarkView overlay;

  OverlayClickListener(CoachMarkView overlay)
  {
    this.overlay = overlay;
  }

  @Override public void onClick(View v)
  {
    if (this.overlay.initialized)
    {
      this.overlay.initialized = false;
      if (this.overlay.overlayClickListener != null)
      {
        overlay.overlayClickListener.onClick(this.overlay.targetView);
      }
      else
      {
        this.overlay.targetView.callOnClick();
      }
    }
  }
}
