/*
 * Enumerates the nine themes that PlayerView.setTheme and applyTheme accept.
 */
package com.ixverio.maker.creators.tube_framework.model;

/**
 * Themes; codes in convert/CodeConverter.
 */
public enum Theme {
    VZOriginalTheme,
    VZChaplinTheme,
    VZHauntedTheme,
    VZ8MMTheme,
    VZFunnyTalkTheme,
    VZHiphopTheme,
    VZSciFiTheme,
    VZLovestruckTheme,
    VZChristmasTheme
}
