/*
 * Click handler that removes the store menu fragment from its activity; it is used for the cancel
 * button and the fragment's root view.
 */
package com.ixverio.maker.creators.tube.n.a;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final StoreMenuFragment fragment;

    CancelClickListener(StoreMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached; in that case the click does nothing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
