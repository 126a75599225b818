/*
 * Manages a tag picker that holds at most four chosen tags, shown in a horizontal RecyclerView
 * above an input field. It registers itself with TagState as the static listener for tag clicks
 * and as the adapter's removal listener, so tag clicks and close icons both end up here. Reaching
 * four tags shows the divider and locks further tag clicks, and dropping below that hides the
 * divider and label and unlocks them. The input hint reads "Add Tags" only while no tags are
 * chosen.
 */
package com.ixverio.maker.creators.tube.tagselector;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TagSelectorView implements TagSelectionListener, OnTagRemovedListener
{
    TextView label;
    private EditText input;
    private View divider;
    private SelectedTagAdapter adapter;
    private TagState tagState;

    /**
     * The adapter starts with an empty list. TagState.listener is static, so the most recently
     * constructed view receives every tag click.
     */
    public TagSelectorView(Context context, RecyclerView RecyclerView, View divider, EditText input, TextView label) {
        this.label = label;
        this.input = input;
        this.divider = divider;
        this.divider.setOnClickListener(new ShowLabelListener(this));
        this.tagState = new TagState();
        this.tagState.setListener(this);
        RecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new SelectedTagAdapter(new ArrayList<Tag>());
        this.adapter.setRemoveListener(this);
        RecyclerView.setAdapter(adapter);
    }

    public void setupLayout(Context context, LinearLayout layout) {
        TagState state = this.tagState;
    }

    @Override
    public void onTagRemoved(int type) {
        tagState.setTagSelected(type, false);
        // This runs before the adapter deletes the row, so the counts still include the departing
        // tag: four rows here leave three, which is why the thresholds are 5 and 2.
        // setLocked(true) clears TagState.locked, so tag clicks resume.
        if (adapter.getItemCount() < 5) {
            divider.setVisibility(View.GONE);
            label.setVisibility(View.INVISIBLE);
            tagState.setLocked(true);
        }
        if(adapter.getItemCount() < 2) {
            input.setHint("Add Tags");
        }
    }

    @Override
    public boolean onTagSelected (int tagIndex) {
        // The hint is cleared even when the selection is refused below.
        input.setHint("");
        // With three tags the new one makes four, which shows the divider and, because
        // setLocked(false) sets locked to true, stops further tag clicks. With four tags already,
        // the method returns false and nothing is added.
        if (adapter.getItemCount() < 4) {
            adapter.addTag(tagState.getTag(tagIndex));
            if (adapter.getItemCount() > 3) {
                divider.setVisibility(View.VISIBLE);
                tagState.setLocked(false);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean onTagDeselected (int tagIndex) {
        // Tags can only be removed while fewer than four are shown; at four, tag clicks are locked
        // anyway and the method returns false.
        if (adapter.getItemCount() < 4) {
            adapter.removeTag(tagState.getTag(tagIndex));
            // The count was below four before this removal, so this branch runs, hiding the
            // divider and label and leaving tag clicks unlocked.
            if(adapter.getItemCount() < 4) {
                divider.setVisibility(View.GONE);
                label.setVisibility(View.INVISIBLE);
                tagState.setLocked(true);
            }
            if(adapter.getItemCount() < 1) {
                input.setHint("Add Tags");
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Showing brings back the divider only when four tags are chosen; hiding also hides the label.
     */
    public void setTagsVisible(boolean visible) {
        if(visible) {
            if(adapter.getItemCount() > 3)
                divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null when no tags are chosen.
     */
    public int[] getTagIds() {
        return adapter.getTagIds();
    }
}
