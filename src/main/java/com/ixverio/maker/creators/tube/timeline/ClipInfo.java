/*
 * Serializable holder of one clip's display and media details, with plain getters and setters that
 * check nothing.
 */
package com.ixverio.maker.creators.tube.timeline;

import java.io.Serializable;

public class ClipInfo implements Serializable {


    private String title;
    private String url;
    private String label;
    /**
     * source, thumbnailPath and description start null and stay null until their setters run;
     * title, url and label also start null by Java default.
     */
    private String source = null;
    /**
     * Starts at 0; setRotation stores any int as given.
     */
    private int rotation = 0;
    private long duration;
    private boolean selected = false;
    private boolean hidden = false;
    private String thumbnailPath = null;
    private String description = null;

    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;


    private boolean enabled = false;


    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getUrl() {

        return url;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getDuration() {
        return duration;
    }


    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getRotation() {
        return rotation;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns an empty string, so logging or concatenating a ClipInfo shows none of its fields.
     */
    @Override
    public String toString() {
        return "";
    }
}
