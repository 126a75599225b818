package com.ixverio.maker.creators.tube.coachmark;

import android.content.SharedPreferences;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

/**
 * Simple gate used to decide whether the first-run coach mark overlay should be displayed.
 */
public class CoachMarkGate {

  /**
   * Returns {@code true} when the coach mark overlay has not yet been shown and the
   * app wasn't launched from a push notification. {@code "push notification"} check
   * is case-insensitive.
   *
   * @param preferences SharedPreferences holding the coach mark completion flag.
   */
  public static boolean isCoachMarkAllowed(SharedPreferences preferences) {
    boolean hasBeenShown = preferences.getBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false);
    return !hasBeenShown && !"push notification".equalsIgnoreCase(DZDazzleApplication.getLaunchSource());
  }
}
