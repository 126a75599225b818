/*
 * Lets a caller drive the welcome screens' slide, fade and active page from scroll offsets.
 */
package com.ixverio.maker.creators.tube.fragments;

public interface WelcomeScreenTransitionHelper {

    void updatePositioning(float offset, boolean last);

    void updateAlpha(float offset, boolean isLastFragment);

    void setActiveScreen(boolean isNextActive);
}
