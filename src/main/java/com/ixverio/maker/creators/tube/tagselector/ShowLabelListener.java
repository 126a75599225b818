/*
 * A click handler that makes the selector's label visible; TagSelectorView attaches it to the
 * divider.
 */
package com.ixverio.maker.creators.tube.tagselector;

import android.view.View;

class ShowLabelListener implements View.OnClickListener
{
    final TagSelectorView selector;

    ShowLabelListener(TagSelectorView selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v)
    {
        selector.label.setVisibility(View.VISIBLE);
    }
}
