/*
 * Receives the title of the navigation drawer row that was tapped.
 */
package com.ixverio.maker.creators.tube.adapters;

public interface NavSelectionListener {
    public void onSelectingItem(String itemTitle);
}
