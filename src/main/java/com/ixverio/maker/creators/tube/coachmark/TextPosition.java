/*
 * Text placement choices; CoachMarkPopup sets CENTER first, then SCREEN_RIGHT_ALIGNED.
 */
package com.ixverio.maker.creators.tube.coachmark;

public enum TextPosition
{
  CENTER, ARROW_CENTER, ARROW_START, ARROW_END, SCREEN_RIGHT_ALIGNED, ABOVE_ARROW
}
