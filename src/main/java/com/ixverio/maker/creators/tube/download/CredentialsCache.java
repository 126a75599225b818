/*
 * Same lazy decode as CachedCredentials over the same CloudConfig fields, so whichever class reads
 * a key first decodes it and the other then returns the stored string.
 */
package com.ixverio.maker.creators.tube.download;

final class CredentialsCache {
    public String getAWSAccessKeyId() {
        if( CloudConfig.accessKeyId == null ){
            CloudConfig.accessKeyId = com.globaldelight.multimedia.utils.KeyDecoder.getInstance().decode( CloudConfig.encodedAccessKey );
        }
        return CloudConfig.accessKeyId;
    }

    public String getAWSSecretKey() {
        if( CloudConfig.secretKey == null ){
            CloudConfig.secretKey = com.globaldelight.multimedia.utils.KeyDecoder.getInstance().decode( CloudConfig.encodedSecretKey );
        }
        return CloudConfig.secretKey;
    }
}
