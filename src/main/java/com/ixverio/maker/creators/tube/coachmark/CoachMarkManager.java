/*
 * Shows coach mark tooltips on demand. showForIdentifier routes an identifier to one of four show
 * helpers. Each helper builds a CoachMarkConfig through CoachMarkConfigFactory, copies it into the
 * manager's shared fields and looks up the anchor view in the Activity. It then creates a
 * CoachMarkTooltip only while the stored count under the config's preference key is below
 * maxShowCount and the overlay flag is true. Every tooltip created is kept in tooltips, so
 * dismissCoachMark can close it later by identifier. The three single-mark helpers register the
 * manager as the tooltip's dismiss listener, so a dismissal can show a next mark and is then
 * forwarded to the external listener.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.util.ArrayList;

public class CoachMarkManager implements
        CoachMarkDismissListener {

    private static final String TAG = CoachMarkManager.class
            .getSimpleName();
    /**
     * Created on the first getInstance call and then held in this static field.
     */
    private static CoachMarkManager instance = null;


    private CoachMarkDismissListener listener;

    /**
     * These fields hold the most recently loaded config. Each show helper overwrites them, so
     * after several calls they describe only the last mark.
     */
    private String identifier;
    private int duration;
    private String message;
    private int position;
    private int anchorViewId;
    private String preferenceKey;
    private int maxShowCount;
    private String extraText;

    /**
     * Created on the first tooltip and never cleared or pruned in this class, so dismissed
     * tooltips remain in it.
     */
    private ArrayList<CoachMarkTooltip> tooltips;


    public static CoachMarkManager getInstance() {
        if (instance == null) {

            instance = new CoachMarkManager();
        }
        return instance;
    }


    /**
     * name goes to the tooltip unchanged. context must be an Activity, or the cast below throws
     * ClassCastException.
     */
    private void showCoachMark(String identifier, final Context context, String name) {

        // Configuring the CoachMark

        CoachMarkConfig data = CoachMarkConfigFactory.createConfig(identifier);

        this.identifier = data.identifier;
        this.duration = data.delay;
        this.message = data.message;
        this.position = data.position;
        this.anchorViewId = data.anchorViewId;
        this.preferenceKey = data.preferenceKey;
        this.maxShowCount = data.maxShowCount;
        this.extraText = data.extraText;

        // Displaying the coachmark

        View anchorView = ((Activity) context).findViewById(anchorViewId);

        SharedPreferences prefs = AppUtils.getPreferences(context);

        // A missing counter reads as 0, so a first-time mark passes the check; for example,
        // maxShowCount 3 admits stored counts 0, 1 and 2.
        int prefsCount = prefs.getInt(preferenceKey, 0);

        // Both conditions must hold, so no tooltip appears until the overlay flag has been set to
        // true.
        if (prefsCount < maxShowCount && prefs.getBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false)) {
            CoachMarkTooltip tooltip = new CoachMarkTooltip(
                    context, position,
                    message, preferenceKey, name, extraText);
            tooltip.setListener(this);
            tooltip.setArrowOffsetPercent(70);
            tooltip.setCancelable(true);
            tooltip.show(anchorView, duration);
            if (tooltips == null) {
                tooltips = new ArrayList<>();
            }
            tooltips.add(tooltip);
        }
    }

    /**
     * Follows the same flow as showCoachMark, except that it passes OFFSET to show and sets no
     * arrow offset percent. Both callers here pass 0.
     */
    private void showCoachMarkWithOffset(String identifier,
                                         final Context context, String name,
                                         int OFFSET) {

        // Configuring the CoachMark

        CoachMarkConfig data = CoachMarkConfigFactory.createConfig(identifier);

        this.identifier = data.identifier;
        this.duration = data.delay;
        this.message = data.message;
        this.position = data.position;
        this.anchorViewId = data.anchorViewId;
        this.preferenceKey = data.preferenceKey;
        this.maxShowCount = data.maxShowCount;
        this.extraText = data.extraText;

        // Displaying the coachmark

        View anchorView = ((Activity) context).findViewById(anchorViewId);

        SharedPreferences prefs = AppUtils.getPreferences(context);

        int prefsCount = prefs.getInt(preferenceKey, 0);

        if (prefsCount < maxShowCount && prefs.getBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false)) {

            CoachMarkTooltip tooltip = new CoachMarkTooltip(
                    context, position,
                    message, preferenceKey, name, extraText);
            tooltip.setListener(this);
            tooltip.setCancelable(true);
            tooltip.show(anchorView, duration, OFFSET);
            if (tooltips == null) {
                tooltips = new ArrayList<>();
            }
            tooltips.add(tooltip);
        }
    }

    /**
     * shouldAnimate goes to the seven-argument tooltip constructor; every caller in this class
     * passes true.
     */
    private void showCoachMarkAnimated(String identifier,
                                       final Context context, String name,
                                       boolean shouldAnimate) {

        // Configuring the CoachMark

        CoachMarkConfig data = CoachMarkConfigFactory.createConfig(identifier);

        this.identifier = data.identifier;
        this.duration = data.delay;
        this.message = data.message;
        this.position = data.position;
        this.anchorViewId = data.anchorViewId;
        this.preferenceKey = data.preferenceKey;
        this.maxShowCount = data.maxShowCount;
        this.extraText = data.extraText;

        // Displaying the coachmark

        View anchorView = ((Activity) context).findViewById(anchorViewId);

        SharedPreferences prefs = AppUtils.getPreferences(context);

        int prefsCount = prefs.getInt(preferenceKey, 0);

        if (prefsCount < maxShowCount && prefs.getBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false)) {

            CoachMarkTooltip tooltip = new CoachMarkTooltip(
                    context, position,
                    message, preferenceKey, name, extraText, shouldAnimate);
            tooltip.setListener(this);
            tooltip.setArrowOffsetPercent(70);

            // Only the stop-recording mark replaces the 70 set above, using 55 instead.
            if (identifier.equals(CoachMarkKeys.identifierStopRecordingKey))
                tooltip.setArrowOffsetPercent(55);

            tooltip.setCancelable(true);
            tooltip.show(anchorView, duration);

            if (tooltips == null) {
                tooltips = new ArrayList<>();
            }
            tooltips.add(tooltip);
        }
    }

    /**
     * Checks the overlay flag once for the whole group and then checks only the show count for
     * each key. Group tooltips get no dismiss listener, are made non-cancelable, and are shown
     * with false as the third argument.
     */
    private void showCoachMarksInGroup(String[] keys, final Context context, String name) {

        SharedPreferences prefs = AppUtils.getPreferences(context);

        if (prefs.getBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false)) {

            for (String s : keys) {

                // Configuring the CoachMark

                CoachMarkConfig data = CoachMarkConfigFactory.createConfig(s);

                this.identifier = data.identifier;
                this.duration = data.delay;
                this.message = data.message;
                this.position = data.position;
                this.anchorViewId = data.anchorViewId;
                this.preferenceKey = data.preferenceKey;
                this.maxShowCount = data.maxShowCount;

                // Displaying the coachmark

                View anchorView = ((Activity) context)
                        .findViewById(anchorViewId);

                int prefsCount = prefs.getInt(preferenceKey, 0);

                if (prefsCount < maxShowCount) {

                    CoachMarkTooltip tooltip = new CoachMarkTooltip(
                            context, position,
                            message, preferenceKey, name, extraText);
                    tooltip.show(anchorView, duration, false);
                    tooltip.setCancelable(false);

                    if (tooltips == null) {
                        tooltips = new ArrayList<>();
                    }
                    tooltips.add(tooltip);
                }

            }
        }

    }

    /**
     * Receives every dismissal forwarded from coachMarkDidDisappeared; it may stay null, in which
     * case nothing is forwarded.
     */
    public void setListener(CoachMarkDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Calls dismiss on each stored tooltip whose identifier equals the argument. Tooltips with a
     * null identifier are skipped, and a null argument matches none.
     */
    public void dismissCoachMark(String identifier) {
        if (tooltips != null) {
            for (CoachMarkTooltip tooltip : tooltips) {
                if (tooltip.identifier != null && tooltip.identifier.equals(identifier))
                    tooltip.dismiss();
            }
        }
    }

    // Coach mark Entry Call
    public void showForIdentifier(String identifierText, final Context context) {

        // identifierText must not be null. The story identifier shows the text start mark but
        // passes itself as the tooltip name.
        if (identifierText.equals(CoachMarkKeys.identifierTextIndicatorStoryKey)) {

            showCoachMark(CoachMarkKeys.identifierTextIndicatorStartKey, context, identifierText);

        } else if (identifierText.equals(CoachMarkKeys.identifierFabKey)) {

            // The group is empty, so the loop runs zero times and no tooltip is created for
            // identifierFabKey.
            String[] identifiers = {};
            showCoachMarksInGroup(identifiers,
                    context, identifierText);

        } else if (identifierText.equals(CoachMarkKeys.identifierTextIndicatorStartKey)) {

            showCoachMark(CoachMarkKeys.identifierTextIndicatorStartKey, context, identifierText);

        } else if (identifierText.equals(CoachMarkKeys.identifierTextIndicatorStopKey)) {

            showCoachMark(CoachMarkKeys.identifierTextIndicatorStopKey, context, identifierText);

        } else if (identifierText.equals(CoachMarkKeys.identifierClipEditorKey)) {

            // Shows the clipEditorStartKey config, the same result as the clipEditorStartKey
            // branch at the end of this chain.
            showCoachMarkWithOffset(CoachMarkKeys.clipEditorStartKey, context, CoachMarkKeys.clipEditorStartKey,
                    0);

        } else if (identifierText.equals(CoachMarkKeys.musicSelectedKey)) {

            showCoachMark(CoachMarkKeys.musicSelectedKey, context, CoachMarkKeys.musicSelectedKey);

        } else if (identifierText.equals(CoachMarkKeys.volumeBalanceKey)) {

            showCoachMark(CoachMarkKeys.volumeBalanceKey, context, CoachMarkKeys.volumeBalanceKey);

        } else if (identifierText.equals(CoachMarkKeys.musicStartPointKey)) {

            showCoachMarkWithOffset(CoachMarkKeys.musicStartPointKey, context, CoachMarkKeys.musicStartPointKey, 0);

        } else if (identifierText.equals(CoachMarkKeys.identifierFilterFlavourIndicatorKey)) {

            showCoachMarkAnimated(CoachMarkKeys.identifierFilterFlavourIndicatorKey, context,
                    CoachMarkKeys.identifierFilterFlavourIndicatorKey, true);

        } else if (identifierText.equals(CoachMarkKeys.identifierMusicButtonKey)) {

            showCoachMarkAnimated(CoachMarkKeys.identifierMusicButtonKey, context, CoachMarkKeys.identifierMusicButtonKey, true);

        } else if (identifierText.equals(CoachMarkKeys.identifierStartRecordingKey)) {

            showCoachMarkAnimated(CoachMarkKeys.identifierStartRecordingKey, context, CoachMarkKeys.identifierStartRecordingKey, true);

        } else if (identifierText.equals(CoachMarkKeys.identifierStopRecordingKey)) {

            showCoachMarkAnimated(CoachMarkKeys.identifierStopRecordingKey, context, CoachMarkKeys.identifierStopRecordingKey, true);

        } else if (identifierText.equals("identfierLeftSwipe")) {

            // No coach mark is shown for the left swipe.

        } else if (identifierText.equals(CoachMarkKeys.identifierScreenResolutionKey)) {

            showCoachMark(CoachMarkKeys.identifierScreenResolutionKey, context, CoachMarkKeys.identifierScreenResolutionKey);

        } else if (identifierText.equals(CoachMarkKeys.clipEditorStartKey)) {

            showCoachMarkWithOffset(CoachMarkKeys.clipEditorStartKey, context, CoachMarkKeys.clipEditorStartKey,
                    0);
        }

    }

    /**
     * A non-null identifier is shown next through showCoachMark, which reloads the shared fields,
     * so listener receives that same identifier. A null identifier shows nothing, and listener
     * then gets the identifier of whichever config was loaded last.
     */
    @Override
    public void coachMarkDidDisappeared(Context context, String clickedDoneAction, String identifier) {
        if (identifier != null) {
            showCoachMark(identifier, context, identifier);
        }
        if (listener != null) {
            listener.coachMarkDidDisappeared(context, clickedDoneAction, this.identifier);
        }
    }

}
