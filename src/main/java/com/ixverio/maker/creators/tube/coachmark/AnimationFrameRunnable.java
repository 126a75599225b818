/*
 * Advances the overlay's reveal animation by one frame, with progress taken as the share of
 * durationMs elapsed since startTimeMs. Once progress reaches 1 it is clamped, the overlay is
 * marked initialized (which lets OverlayClickListener accept taps), the end rect and radius become
 * the next start, and the overlay button is laid out.
 */
package com.ixverio.maker.creators.tube.coachmark;

class AnimationFrameRunnable implements Runnable
{
  final CoachMarkView overlay;

  AnimationFrameRunnable(CoachMarkView overlay)
  {
    this.overlay = overlay;
  }

  @Override public void run()
  {
    // Keeps the previous frame's progress before it is overwritten below.
    this.overlay.maxProgress = this.overlay.progress;
    this.overlay.progress = (System.currentTimeMillis() - this.overlay.startTimeMs) / this.overlay.durationMs;

    if (this.overlay.progress < 1)
    {
      this.overlay.updateAnimation(this.overlay
          .easeToInt((float) this.overlay.progress, 0, 1, (int) this.overlay.durationMs));
    }
    else
    {
      this.overlay.progress = 1;
      this.overlay.initialized = true;

      this.overlay.updateAnimation((float) this.overlay.progress);
      this.overlay.startRect = this.overlay.endRect;
      this.overlay.startRadius = this.overlay.endRadius;
      this.overlay.layoutOverlayButton();
    }
  }
}
