/*
 * Four device rotations as enum constants. Each carries its angle in radians and a landscape flag,
 * plus mutable settings for front camera, real landscape, inversion and extra rotation. Enum
 * constants are single shared instances, so calling a setter on one changes it for every holder.
 * VideoRenderer's constructor resets all four to their defaults.
 */
package com.ixverio.maker.creators.tube.filters;

/**
 * Represents screen and camera orientation.
 *
 */
public enum Orientation {
    ANGLE_0(0.0f, 1),
    /**
     * A landscape flag of 0 marks landscape, so ANGLE_90 and ANGLE_270 are the landscape
     * rotations.
     */
    ANGLE_90(1.570795f, 0),
    ANGLE_180(3.14159f, 1),
    ANGLE_270(4.712385f, 0);

    private float angle;
    private boolean frontCamera;
    private int landscapeFlag;
    private boolean realLandscape;
    private float extraRotation;
    private boolean inverted;

    Orientation(float angle, int landscapeFlag) {
        realLandscape = false;
        inverted = false;
        frontCamera = false;
        extraRotation = 0.0f;
        this.angle = angle;
        this.landscapeFlag = landscapeFlag;
    }

    public void setRealLandscape(boolean realLandscape) {
        this.realLandscape = realLandscape;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setExtraRotation(float extraRotation) {
        this.extraRotation = extraRotation;
    }

    /**
     * Any value other than 90, 180 or 270, such as 45 or -90, maps to ANGLE_0.
     */
    public static Orientation fromDegrees(int rotation) {
        Orientation orientation;
        switch (rotation) {
            case 90:
                orientation = ANGLE_90;
                break;

            case 180:
                orientation = ANGLE_180;
                break;

            case 270:
                orientation = ANGLE_270;
                break;

            case 0:
            default:
                orientation = ANGLE_0;
                break;
        }

        return orientation;
    }

    public float getAngle() {
        return angle;
    }

    /** The angle in whole degrees: 0, 90, 180 or 270. */
    public float getRotation() {
        // 1.570795 rad converts to about 89.9999 degrees, which rounds to 90; the whole-number
        // result is returned as a float.
        return Math.round(Math.toDegrees(angle));
    }

    /** True for the upside-down angles, 180 and 270. */
    public boolean isReversed() {
        return this == ANGLE_180 || this == ANGLE_270;
    }

    public boolean isLandscape() {
        return landscapeFlag == 0;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public float getExtraRotation() {
        return extraRotation;
    }

    public boolean isRealLandscape() {
        return realLandscape;
    }

    public boolean isInverted() {
        return inverted;
    }

    @Override
    public String toString() {
        // The angle is printed in radians, and extra rotation is not included.
        return  "Orientation:[ " + angle + ", "
                + "Real Landscape:" + realLandscape + ", "
                + "Landscape:" + isLandscape() + ", "
                + "Front Camera:" + frontCamera + ", "
                + "Inverted:" + inverted
                + " ]";
    }
}
