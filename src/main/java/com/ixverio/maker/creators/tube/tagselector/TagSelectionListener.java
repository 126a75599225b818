/*
 * A callback for a tag toggled at an index; the return value says whether the selector accepted
 * the change.
 */
package com.ixverio.maker.creators.tube.tagselector;

interface TagSelectionListener {
    boolean onTagSelected(int index);
    boolean onTagDeselected(int index);
}
