/*
 * Enumerates the twelve sticker and animation choices that PlayerView.setTransitionClip and its
 * applySticker alias accept.
 */
package com.ixverio.maker.creators.tube_framework.model;

/**
 * Stickers and animations; codes in convert/CodeConverter.
 */
public enum AudioItem {
    VZNoSticker,
    VZHeartSticker,
    VZSmileySticker,
    VZKissSticker,
    VZLoveYouSticker,
    VZBeMineSticker,
    VZBoomSticker,
    VZValentineWishAnimation,
    VZValentineHeartAnimation,
    VZChristmasTreeAnimation,
    VZChristmasWishSticker,
    VZChristmasGiftsAnimation
}
