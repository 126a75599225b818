/*
 * Holds the string names shared by the coach mark code. Some are SharedPreferences keys for show
 * counters and flags, others are identifiers passed to CoachMarkManager.showForIdentifier and
 * CoachMarkConfigFactory, and a few values such as musicSelectedKey and clipEditorStartKey serve
 * both roles. The fields are public static but not final, so any code can reassign them; the
 * comparisons elsewhere use equals on whatever value a field holds at that moment.
 */
package com.ixverio.maker.creators.tube.coachmark;

public class CoachMarkKeys {

    public static String musicSelectionKey="MusicSelection";
    public static String numOfVideoCreatedKey="numOfVideoCreated";
    /**
     * Its value differs from volumeBalanceKey's value, so the two refer to separate preference
     * entries.
     */
    public static String volumeBalanceSettingKey="volumeBalanceKey";
    public static String spinnerMusicSelectionKey="spinnerMusicSelection";

    public static String volumeBalanceKey = "volumeBalance";
    public static String noMusicKey = "noMusic";
    public static String musicStartPointKey = "musicStartPoint";

    public static String textEditorStartKey="textEditorstart";
    public static String textEditorStopKey="textEditorstop";
    public static String preLoadedVideoEnabledKey="preLoadedVideoEnable";

    public static String fabReverseKey="fabReverse";
    public static String textReverseKey="textReverse";
    public static String clipReverseKey="clipReverse";
    public static String musicReverseKey="musicReverse";

    /**
     * These values are capitalized, unlike most others here, and preference keys are
     * case-sensitive, so the exact spelling must be kept.
     */
    public static String clipEditorStartKey="ClipEditorStart";
    public static String clipEditorStopKey="ClipEditorStop";

    public static String musicSelectedKey="musicSelected";

    public static String videoEditingKey="VideoEditing";

    // Coach Mark Values

    public static String identifierTextIndicatorStartKey = "identifierTextIndicatorStart";
    /**
     * Identifier values; in CoachMarkConfigFactory several of them also act as their own
     * preference keys.
     */
    public static String identifierTextIndicatorStopKey = "identifierTextIndicatorStop";
    public static String identifierHelpButtonKey = "identifierHelpButton";
    public static String identifierClipEditorKey = "identifierClipEditor";
    public static String identifierTextIndicatorStoryKey = "identifierTextIndicatorStory";
    public static String identifierFabKey = "identifierFab";
    public static String identifierReverseFabKey = "identifierReverseFab";
    public static String identifierTextFabKey = "identifierTextFab";
    public static String identifierClipFabKey = "identifierClipFab";
    public static String identifierMusicFabKey = "identifierMusicFab";
    public static String identifierFilterFlavourIndicatorKey = "identifierFilterFlavourIndicator";
    public static String identifierMusicButtonKey = "identifierMusicButton";
    public static String identifierStartRecordingKey = "identifierStartRecording";
    public static String identifierScreenResolutionKey = "identifierScreenResolution";
    public static String identifierStopRecordingKey = "identifierStopRecording";

    /**
     * Boolean flag: CoachMarkManager creates tooltips only while it is true, CoachMarkGate allows
     * the first-run overlay only while it is false, and SkipButtonClickListener sets it to true.
     */
    public static String identifierCoachMarkOverlayKey = "identifierCoachMarkOverlay";
}
