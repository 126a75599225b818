/*
 * Mutable holder for one clip's displayed height and width, an orientation flag and its duration.
 */
package com.ixverio.maker.creators.tube.decode;

final class ClipInfo {
    int height;
    int width;
    int rotation;
    long duration;
}
