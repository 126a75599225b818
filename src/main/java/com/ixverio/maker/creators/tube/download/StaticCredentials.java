/*
 * Decodes CloudConfig's two plain key arrays on every call and keeps no result, unlike the caching
 * credential classes.
 */
package com.ixverio.maker.creators.tube.download;

final class StaticCredentials {

    public String getAWSAccessKeyId() {
        return com.globaldelight.multimedia.utils.KeyDecoder.getInstance().decode( CloudConfig.plainAccessKey );
    }

    public String getAWSSecretKey() {
        return com.globaldelight.multimedia.utils.KeyDecoder.getInstance().decode( CloudConfig.plainSecretKey );
    }
}
