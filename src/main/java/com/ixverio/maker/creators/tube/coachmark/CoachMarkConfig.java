package com.ixverio.maker.creators.tube.coachmark;

/**
 * Value object describing how a specific coach mark should be presented.
 *
 * A {@link CoachMarkConfig} captures the position, copy, target view and
 * persistence key for one tooltip. It is a plain data class with package
 * visibility so the factory and manager can access its fields directly.
 */
class CoachMarkConfig {

  /** Identifier of the coach mark. */
  String identifier;

  /** Timing value passed to the tooltip when it is shown. */
  public int delay;

  /** Body text that will appear inside the tooltip. */
  String message;

  /** Arrow/placement rule understood by {@link CoachMarkTooltip}. */
  public int position;

  /** View id that should be anchored by the tooltip. */
  int anchorViewId;

  /** Shared preference key tracking how often the mark has been shown. */
  public String preferenceKey;

  /** Optional supplementary text passed to the tooltip. */
  String extraText;

  /** Maximum number of times the coach mark can be surfaced (persisted via preferenceKey). */
  int maxShowCount;
}
