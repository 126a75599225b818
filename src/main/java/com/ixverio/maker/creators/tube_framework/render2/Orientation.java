/*
 * Maps a rotation in degrees to one of four fixed orientations, each carrying its angle in radians
 * and whether the image axes are swapped. Effects read isSideways, the angle and the flip flags.
 * The flip flags start false, and nothing in the enum changes them.
 */
package com.ixverio.maker.creators.tube_framework.render2;

public enum Orientation
{
    ANGLE_0(0.0f, 1),
    /**
     * An axisSwap of 0 marks the quarter turns, which isSideways reports as true.
     */
    ANGLE_90(1.570795f, 0),
    ANGLE_180(3.14159f, 1),
    ANGLE_270(4.712385f, 0);

    private float angle;
    private int axisSwap;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;

    Orientation(float angle, int axisSwap)
    {
        this.angle = angle;
        this.axisSwap = axisSwap;
    }


    public static Orientation fromDegrees(int degrees) {
        final Orientation o;

        switch (degrees) {
            case 90:
                o = ANGLE_90;
                break;

            case 180:
                o = ANGLE_180;
                break;

            case 270:
                o = ANGLE_270;
                break;

            // Only exact 90, 180 and 270 match; any other value, such as 45, 360 or -90, falls
            // back to ANGLE_0.
            default:
                o = ANGLE_0;
        }

        return o;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }


    public boolean isSideways() {
        return axisSwap == 0;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    @Override
    public String toString()
    {
        return "Orientation:[ " + angle + " ]";
    }
}
