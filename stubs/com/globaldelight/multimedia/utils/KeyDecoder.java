package com.globaldelight.multimedia.utils;

/**
 * Stands in for the maker's key decoder (com.globaldelight.multimedia.utils.KeyDecoder). The keys
 * it would decode are hidden and stay so: this decodes nothing and answers null ("no key").
 */
public class KeyDecoder {
    private static final KeyDecoder sInstance = new KeyDecoder();

    public static KeyDecoder getInstance() {
        return sInstance;
    }

    public String decode(byte[] encoded) {
        return null;
    }
}
