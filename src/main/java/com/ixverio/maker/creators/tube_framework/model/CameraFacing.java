package com.ixverio.maker.creators.tube_framework.model;

/**
 * The camera a recording starts with.
 */
public enum CameraFacing {
    VZBackCamera,
    VZFrontCamera
}
