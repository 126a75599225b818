package com.ixverio.maker.creators.tube_framework.model;

/**
 * How the preview meets the view: fill it (cropping) or fit in it.
 */
public enum AspectMode {
    VZAspectFill,
    VZAspectFit
}
