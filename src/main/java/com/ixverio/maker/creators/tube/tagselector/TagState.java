/*
 * Keeps the tag selector's shared state in static fields: the list of tags, the lock flag that
 * TagClickListener checks, and the listener it reports to. Instances only wrap access to these
 * fields, so every TagState sees the same values. It also styles a tag's view to match its
 * selected flag, and can measure how wide a label would be in pixels.
 */
package com.ixverio.maker.creators.tube.tagselector;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;

import java.util.ArrayList;

class TagState
{
    static TagSelectionListener listener;

    static ArrayList<Tag> selectedTags;
    static boolean locked;


    private float textSize = 18;
    /**
     * This stays 0 here, so measured widths contain no padding.
     */
    private int padding;


    /**
     * Measures a throwaway TextView set up like the tag, with the width capped AT_MOST maxWidth
     * and the height unbounded. The result is the text's pixel width for that size in sp, never
     * more than maxWidth.
     */
    private int measureTextWidth(Context context, CharSequence textYouWannaMeasure, float fontPt, int maxWidth, Typeface typeface)
    {
        TextView measureView = new TextView(context);
        measureView.setPadding(padding, padding, padding, padding);
        measureView.setTypeface(typeface);
        measureView.setText(textYouWannaMeasure, TextView.BufferType.SPANNABLE);
        measureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontPt);
        measureView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED));
        return measureView.getMeasuredWidth();
    }

    /**
     * Caps the width at the screen width and measures with the 18sp text size and the default
     * typeface.
     */
    private int measureTagWidth(Context context, String labelText)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return measureTextWidth(context, labelText, textSize, width, Typeface.DEFAULT);
    }

    Tag getTag(int tagIndex) {
        // Throws if tagIndex is outside the shared list.
        return selectedTags.get(tagIndex);
    }

    void setListener(TagSelectionListener listener) {
        // Writes the static field, so the listener is replaced for every TagState and every
        // TagClickListener.
        this.listener = listener;
    }

    // passing false locks further tag clicks
    void setLocked(boolean bool) {
        // Passing true clears the static flag, so tag clicks resume everywhere.
        this.locked = !bool;
    }

    /**
     * Requires a tag with a non-null view at tagIndex, and swaps that view's background to match
     * the new flag.
     */
    void setTagSelected(int tagIndex, boolean state) {
        TagState.selectedTags.get(tagIndex).selected = state;
        if(state)
            TagState.selectedTags.get(tagIndex).view.setBackgroundResource(R.drawable.selected_tag_background);
        else
            TagState.selectedTags.get(tagIndex).view.setBackgroundResource(R.drawable.unselected_tag_background);
    }

}
