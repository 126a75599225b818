package com.ixverio.maker.creators.tube.decode;

import android.opengl.EGLContext;

import java.io.File;
import java.util.HashMap;

/**
 * One export session's settings: the output file and size, the bit rate, the GL context the
 * encoder shares, the filter and the theme's parameters.
 */
class EncoderConfig {
    final File outputFile;
    final int width;
    final int height;
    final int bitRate;
    final EGLContext eglContext;
    final int filter;
    final HashMap<String, Object> params;

    EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext eglContext, int filter,
                  HashMap<String, Object> params) {
        this.outputFile = outputFile;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.eglContext = eglContext;
        this.filter = filter;
        this.params = params;
    }
}
