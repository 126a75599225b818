/*
 * Backs a horizontal RecyclerView of chosen tags, inflating selected_tag_row for each one and
 * binding its label. It mutates the list passed to its constructor directly. SelectedTagHolder and
 * TagRemoveListener reach back into this adapter to remove a row, and removeListener is told
 * before the row goes.
 */
package com.ixverio.maker.creators.tube.tagselector;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixverio.maker.creators.tube.R;

import java.util.ArrayList;
import java.util.List;

class SelectedTagAdapter extends RecyclerView.Adapter<SelectedTagHolder>
{
    List<Tag> tags;
    OnTagRemovedListener removeListener;

    /**
     * Removing a tag shifts the later tags down, so every bound row's captured index goes stale.
     * notifyDataSetChanged rebinds all rows so that each close icon gets its new position.
     */
    void removeTagAt (int tagIndex) {
        tags.remove(tagIndex);
        notifyDataSetChanged();
    }

    SelectedTagAdapter(ArrayList<Tag> tags){
        this.tags = tags;
    }

    void setRemoveListener(OnTagRemovedListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public SelectedTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_tag_row, parent, false);
        return new SelectedTagHolder(this, viewHolder);
    }

    @Override
    public void onBindViewHolder(SelectedTagHolder holder, int position) {
        holder.bindTag(position, tags.get(position).label);
    }

    @Override
    public int getItemCount(){
        return tags.size();
    }

    /**
     * The tag must be in the list, because indexOf returns -1 otherwise and remove(-1) throws. Tag
     * does not override equals, so the match is by identity.
     */
    void removeTag(Tag tag) {
        int index = tags.indexOf(tag);
        tags.remove(index);
        notifyDataSetChanged();
    }

    void addTag(Tag tag) {
        tags.add(tag);
        // A new tag is appended, so only the last position is announced; with two tags already
        // shown, position 2 is the one inserted.
        notifyItemInserted(tags.size()-1);
    }

    int[] getTagIds() {
        if(tags.size() == 0) {
            // Callers get null, not an empty array, when no tags are chosen.
            return null;
        } else {
            int[] ids = new int[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                ids[i] = (tags.get(i).tagId);
            }
            return ids;
        }
    }
}
