/*
 * Shows or hides the effects panel on each tap of its button.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.view.View;

class EffectsToggleListener implements View.OnClickListener {

    final VZTestEditActivity activity;
    final View effectsLayout;

    EffectsToggleListener(VZTestEditActivity activity, View effectsLayout) {
        this.activity = activity;
        this.effectsLayout = effectsLayout;
    }

    @Override
    public void onClick(View v) {
        // Any state other than VISIBLE, including INVISIBLE, switches to VISIBLE. Hiding uses
        // GONE, so the panel also gives up its layout space.
        if (effectsLayout.getVisibility() == View.VISIBLE) {
            effectsLayout.setVisibility(View.GONE);
        } else {
            effectsLayout.setVisibility(View.VISIBLE);
        }
    }
}
