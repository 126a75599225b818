/*
 * Maps a coach mark identifier to its presentation settings by comparing it with CoachMarkKeys
 * constants in a fixed if/else chain and filling a new CoachMarkConfig. CoachMarkManager reads the
 * result to find the anchor view in the Activity, compare the stored show count under
 * preferenceKey with maxShowCount, and build the tooltip from the message, delay and position
 * code. An identifier that matches no branch still produces a config, but only its identifier is
 * set: message and preferenceKey stay null, and delay, position, anchorViewId and maxShowCount
 * stay zero.
 */
package com.ixverio.maker.creators.tube.coachmark;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

/**
 * Factory that translates a coach mark identifier into a fully-populated {@link CoachMarkConfig}.
 */
class CoachMarkConfigFactory {

  /**
   * identifier must not be null, because equals is called on it. Matching is exact and
   * case-sensitive, and the first matching branch wins.
   */
  static CoachMarkConfig createConfig(String identifier) {
    CoachMarkConfig config = new CoachMarkConfig();
    config.identifier = identifier;

    if (identifier.equals(CoachMarkKeys.identifierTextIndicatorStartKey)) {
      config.delay = 100;
      config.message = "Drag the pointer to where you \nwant to apply text. Tap the \npointer to add your text.";
      config.position = 5;
      config.anchorViewId = R.id.thumbnail_fragment;
      // Every branch sets extraText to null, so no config from this factory carries extra text.
      config.extraText = null;
      // The counter key differs from the identifier here, so how often this mark has been shown is
      // stored under textEditorStartKey.
      config.preferenceKey = CoachMarkKeys.textEditorStartKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.identifierTextIndicatorStopKey)) {
      // The stop mark uses a delay of 3000 against 100 for the start mark; the manager passes this
      // value to the tooltip's show call.
      config.delay = 3000;
      config.message = "Tap again for the exit \npoint of your text box";
      config.position = 5;
      config.anchorViewId = R.id.thumbnail_fragment;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.textEditorStopKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.identifierReverseFabKey)) {
      config.delay = 0;
      config.message = "Reverse";
      config.position = 7;
      config.anchorViewId = R.id.reverse_fab;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.fabReverseKey;
      // The four FAB marks allow three showings, while every other branch allows one.
      config.maxShowCount = 3;
    } else if (identifier.equals(CoachMarkKeys.identifierTextFabKey)) {
      config.delay = 0;
      config.message = "Text";
      config.position = 7;
      config.anchorViewId = R.id.text_fab;
      config.extraText = null;
      // The text FAB mark counts its showings under textReverseKey.
      config.preferenceKey = CoachMarkKeys.textReverseKey;
      config.maxShowCount = 3;
    } else if (identifier.equals(CoachMarkKeys.identifierClipFabKey)) {
      config.delay = 0;
      config.message = "Trim Video";
      config.position = 7;
      config.anchorViewId = R.id.clip_fab;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.clipReverseKey;
      config.maxShowCount = 3;
    } else if (identifier.equals(CoachMarkKeys.identifierMusicFabKey)) {
      config.delay = 0;
      config.message = "Music";
      config.position = 7;
      config.anchorViewId = R.id.music_fab;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.musicReverseKey;
      config.maxShowCount = 3;
    } else if (identifier.equals(CoachMarkKeys.clipEditorStartKey)) {
      config.delay = 500;
      config.message = "Drag the pointer to the place where you want to cut the clip. Tap on the pointer to start removing video";
      config.position = 3;
      config.anchorViewId = R.id.cut_button;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.clipEditorStartKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.musicSelectedKey)) {
      config.delay = 500;
      config.message = "Tap here to remove music";
      config.position = 1;
      config.anchorViewId = R.id.no_music_track;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.musicSelectedKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.volumeBalanceKey)) {
      config.delay = 1000;
      config.message = "Adjust the balance between your \nmusic and default video sound";
      config.position = 1;
      config.anchorViewId = R.id.volume_controller;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.volumeBalanceKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.musicStartPointKey)) {
      config.delay = 2000;
      config.message = "You can choose the music \nstarting point from here!";
      config.position = 3;
      config.anchorViewId = R.id.player_seek_bar;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.musicStartPointKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.identifierFilterFlavourIndicatorKey)) {
      config.delay = 100;
      config.message = "Tap on the icon above to \naccess themes";
      config.position = 2;
      // The anchor depends on the reported device angle: any nonzero angle anchors to theme_icon,
      // and zero anchors to theme.
      if (DZDazzleApplication.getDeviceAngleIndegree() != 0) {
        config.anchorViewId = R.id.theme_icon;
      } else {
        config.anchorViewId = R.id.theme;
      }
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.identifierFilterFlavourIndicatorKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.identifierMusicButtonKey)) {
      config.delay = 1000;
      config.message = "Tap here to add music \nwhile recording";
      config.position = 5;
      config.anchorViewId = R.id.music_button;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.identifierMusicButtonKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.identifierStartRecordingKey)) {
      config.delay = 1000;
      config.message = "Tap the Record button \nto start recording";
      config.position = 5;
      config.anchorViewId = R.id.record_button;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.identifierStartRecordingKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.identifierScreenResolutionKey)) {
      config.delay = 100;
      config.message = "Swipe Right to set the resolution \nfor your video";
      config.position = 10;
      config.anchorViewId = R.id.left_pane;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.identifierScreenResolutionKey;
      config.maxShowCount = 1;
    } else if (identifier.equals(CoachMarkKeys.identifierStopRecordingKey)) {
      config.delay = 2000;
      config.message = "Tap the Stop Button to stop \nrecording your video";
      config.position = 5;
      // This mark shares record_button with the start-recording mark but has its own preference
      // key, so the two are counted separately.
      config.anchorViewId = R.id.record_button;
      config.extraText = null;
      config.preferenceKey = CoachMarkKeys.identifierStopRecordingKey;
      config.maxShowCount = 1;
    }

    // Returned for every identifier, matched or not; callers get a config with a zero limit when
    // nothing matched.
    return config;
  }
}
