/*
 * A pair of callbacks that report a selection and a click separately, each by item index.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

public interface OnItemSelectListener {
    void onItemSelected(int index);
    void onItemClicked(int index);
}
