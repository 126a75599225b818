/*
 * Static key state shared by the credential classes: the encoded arrays are decoded lazily into
 * accessKeyId and secretKey, and the plain arrays are decoded on every request.
 */
package com.ixverio.maker.creators.tube.download;

import android.content.Context;

public class CloudConfig {

    private static final String TAG = CloudConfig.class.getSimpleName();
    static String accessKeyId = null;
    static String secretKey = null;

    static final byte[] encodedAccessKey = {
    };

    static final byte[] encodedSecretKey = {
    };

    static final byte[] plainAccessKey = {
    };

    static final byte[] plainSecretKey = {
    };

    public static void prepareKeys() {
    }

    public static void initialize(Context mContext) {
        prepareKeys();
    }

    /**
     * useTestKeys runs only in dev mode; reset runs either way.
     */
    public static void configure(Context mContext, boolean dev) {
        if( dev ){
            useTestKeys();
        }
        reset();
    }

    private static void useTestKeys(){
    }

    private static void loadLegacyKeys() {
    }

    public static void reset(){
    }
}
