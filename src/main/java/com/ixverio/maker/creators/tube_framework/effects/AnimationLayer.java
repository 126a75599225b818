/*
 * Plays a one-shot frame animation built from 99 numbered frame assets, registered in ascending
 * order, with its scale read from a stored float value. The viewport's aspect is captured once, at
 * construction. On each update the code picks a 1.5-factor orientation transform from the context
 * and then shifts it by an offset that depends on whether the context is rotated, whether the
 * viewport was portrait and which of the four angles is current. The shared scratch matrix holds
 * the oriented result before the final translated copy lands in mvpMatrix.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import android.graphics.Rect;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Orientation;

class AnimationLayer extends FrameEffect {
    /**
     * Set only in the constructor, so a later change to the viewport's shape does not change which
     * branch updateMatrix takes.
     */
    private final boolean portrait;
    /**
     * Scratch buffer reused on every update so no array is allocated per frame; it holds the
     * oriented matrix before translation into mvpMatrix.
     */
    private final float[] matrix = new float[16];

    AnimationLayer(RenderContext2 glContext) {
        super(glContext, 44);

        final Rect screen = this.glContext.getViewport();
        // Compares the right and bottom edges directly, which equals a width-versus-height test
        // only when the viewport starts at 0,0; a square viewport counts as not portrait.
        portrait = screen.right < screen.bottom;
    }
    @Override
    protected void loadTextures() {
        // Frames are handed to setListener in numeric order, 1 through 99, so this list fixes
        // their order.
        setListener( MediaAsset.GL_VDAY_00001 );
        setListener( MediaAsset.GL_VDAY_00002 );
        setListener( MediaAsset.GL_VDAY_00003 );
        setListener( MediaAsset.GL_VDAY_00004 );
        setListener( MediaAsset.GL_VDAY_00005 );
        setListener( MediaAsset.GL_VDAY_00006 );
        setListener( MediaAsset.GL_VDAY_00007 );
        setListener( MediaAsset.GL_VDAY_00008 );
        setListener( MediaAsset.GL_VDAY_00009 );
        setListener( MediaAsset.GL_VDAY_00010 );
        setListener( MediaAsset.GL_VDAY_00011 );
        setListener( MediaAsset.GL_VDAY_00012 );
        setListener( MediaAsset.GL_VDAY_00013 );
        setListener( MediaAsset.GL_VDAY_00014 );
        setListener( MediaAsset.GL_VDAY_00015 );
        setListener( MediaAsset.GL_VDAY_00016 );
        setListener( MediaAsset.GL_VDAY_00017 );
        setListener( MediaAsset.GL_VDAY_00018 );
        setListener( MediaAsset.GL_VDAY_00019 );
        setListener( MediaAsset.GL_VDAY_00020 );
        setListener( MediaAsset.GL_VDAY_00021 );
        setListener( MediaAsset.GL_VDAY_00022 );
        setListener( MediaAsset.GL_VDAY_00023 );
        setListener( MediaAsset.GL_VDAY_00024 );
        setListener( MediaAsset.GL_VDAY_00025 );
        setListener( MediaAsset.GL_VDAY_00026 );
        setListener( MediaAsset.GL_VDAY_00027 );
        setListener( MediaAsset.GL_VDAY_00028 );
        setListener( MediaAsset.GL_VDAY_00029 );
        setListener( MediaAsset.GL_VDAY_00030 );
        setListener( MediaAsset.GL_VDAY_00031 );
        setListener( MediaAsset.GL_VDAY_00032 );
        setListener( MediaAsset.GL_VDAY_00033 );
        setListener( MediaAsset.GL_VDAY_00034 );
        setListener( MediaAsset.GL_VDAY_00035 );
        setListener( MediaAsset.GL_VDAY_00036 );
        setListener( MediaAsset.GL_VDAY_00037 );
        setListener( MediaAsset.GL_VDAY_00038 );
        setListener( MediaAsset.GL_VDAY_00039 );
        setListener( MediaAsset.GL_VDAY_00040 );
        setListener( MediaAsset.GL_VDAY_00041 );
        setListener( MediaAsset.GL_VDAY_00042 );
        setListener( MediaAsset.GL_VDAY_00043 );
        setListener( MediaAsset.GL_VDAY_00044 );
        setListener( MediaAsset.GL_VDAY_00045 );
        setListener( MediaAsset.GL_VDAY_00046 );
        setListener( MediaAsset.GL_VDAY_00047 );
        setListener( MediaAsset.GL_VDAY_00048 );
        setListener( MediaAsset.GL_VDAY_00049 );
        setListener( MediaAsset.GL_VDAY_00050 );
        setListener( MediaAsset.GL_VDAY_00051 );
        setListener( MediaAsset.GL_VDAY_00052 );
        setListener( MediaAsset.GL_VDAY_00053 );
        setListener( MediaAsset.GL_VDAY_00054 );
        setListener( MediaAsset.GL_VDAY_00055 );
        setListener( MediaAsset.GL_VDAY_00056 );
        setListener( MediaAsset.GL_VDAY_00057 );
        setListener( MediaAsset.GL_VDAY_00058 );
        setListener( MediaAsset.GL_VDAY_00059 );
        setListener( MediaAsset.GL_VDAY_00060 );
        setListener( MediaAsset.GL_VDAY_00061 );
        setListener( MediaAsset.GL_VDAY_00062 );
        setListener( MediaAsset.GL_VDAY_00063 );
        setListener( MediaAsset.GL_VDAY_00064 );
        setListener( MediaAsset.GL_VDAY_00065 );
        setListener( MediaAsset.GL_VDAY_00066 );
        setListener( MediaAsset.GL_VDAY_00067 );
        setListener( MediaAsset.GL_VDAY_00068 );
        setListener( MediaAsset.GL_VDAY_00069 );
        setListener( MediaAsset.GL_VDAY_00070 );
        setListener( MediaAsset.GL_VDAY_00071 );
        setListener( MediaAsset.GL_VDAY_00072 );
        setListener( MediaAsset.GL_VDAY_00073 );
        setListener( MediaAsset.GL_VDAY_00074 );
        setListener( MediaAsset.GL_VDAY_00075 );
        setListener( MediaAsset.GL_VDAY_00076 );
        setListener( MediaAsset.GL_VDAY_00077 );
        setListener( MediaAsset.GL_VDAY_00078 );
        setListener( MediaAsset.GL_VDAY_00079 );
        setListener( MediaAsset.GL_VDAY_00080 );
        setListener( MediaAsset.GL_VDAY_00081 );
        setListener( MediaAsset.GL_VDAY_00082 );
        setListener( MediaAsset.GL_VDAY_00083 );
        setListener( MediaAsset.GL_VDAY_00084 );
        setListener( MediaAsset.GL_VDAY_00085 );
        setListener( MediaAsset.GL_VDAY_00086 );
        setListener( MediaAsset.GL_VDAY_00087 );
        setListener( MediaAsset.GL_VDAY_00088 );
        setListener( MediaAsset.GL_VDAY_00089 );
        setListener( MediaAsset.GL_VDAY_00090 );
        setListener( MediaAsset.GL_VDAY_00091 );
        setListener( MediaAsset.GL_VDAY_00092 );
        setListener( MediaAsset.GL_VDAY_00093 );
        setListener( MediaAsset.GL_VDAY_00094 );
        setListener( MediaAsset.GL_VDAY_00095 );
        setListener( MediaAsset.GL_VDAY_00096 );
        setListener( MediaAsset.GL_VDAY_00097 );
        setListener( MediaAsset.GL_VDAY_00098 );
        setListener( MediaAsset.GL_VDAY_00099 );
        this.loop  = false;
        // The scale is looked up in the themes directory, keyed by the last frame asset, after
        // looping has been switched off.
        this.scale = FilePaths.loadFloatValue(FilePaths.getThemesDirectory(), MediaAsset.GL_VDAY_00099);
    }

    @Override
    protected void updateMatrix() {
        // In a rotated landscape context the oriented matrix goes straight into mvpMatrix with no
        // offset; only portrait viewports get shifted.
        if(glContext.isRotated()) {
            if(portrait) {
                glContext.applyOrientation(1.5f, orientation, matrix);

                // Sideways angles move only along x: 90 degrees shifts by -0.8 and the other
                // sideways angle by +0.8.
                if(orientation.isSideways()) {
                    if(orientation.getAngle() == Orientation.ANGLE_90.getAngle())
                        MatrixUtils.translateXY(matrix, mvpMatrix, -0.8f, 0.0f);
                    else
                        MatrixUtils.translateXY(matrix, mvpMatrix,  0.8f, 0.0f);
                }
                else {
                    // Upright angles move only along y, and the shift applied next stacks on top.
                    // For 0 degrees the net y is -0.4 - 0.70 = -1.10, and for the other upright
                    // angle it is 0.6 - 0.70 = -0.10.
                    if (orientation.getAngle() == Orientation.ANGLE_0.getAngle())
                        MatrixUtils.translateXY(matrix, mvpMatrix, 0.0f, -0.4f);
                    else
                        MatrixUtils.translateXY(matrix, mvpMatrix, 0.0f,  0.6f);

                    // The argument order is swapped here, so the result lands in matrix rather
                    // than mvpMatrix.
                    MatrixUtils.translateXY(mvpMatrix, matrix, 0.0f, -0.70f);
                    // Copies the final result back, because the translate above wrote it into the
                    // scratch matrix and callers read mvpMatrix.
                    System.arraycopy(matrix, 0, mvpMatrix, 0, matrix.length);
                }
            }
            else
                glContext.applyOrientation(1.5f, orientation, mvpMatrix);
        }
        else {
            // In a non-rotated context the four angles use the same offsets as the rotated
            // portrait case, but without the extra -0.70 y shift. Any angle that is not 0, 90 or
            // 180 falls through to the +0.8 x branch.
            if(orientation.getAngle() == Orientation.ANGLE_0.getAngle()) {
                glContext.applyOrientation(1.5f, orientation, matrix );
                MatrixUtils.translateXY(matrix, mvpMatrix, 0.0f, -0.4f);
            }
            else if(orientation.getAngle() == Orientation.ANGLE_90.getAngle()) {
                glContext.applyOrientation(1.5f, orientation, matrix );
                MatrixUtils.translateXY(matrix, mvpMatrix, -0.8f, 0.0f);
            }
            else if(orientation.getAngle() == Orientation.ANGLE_180.getAngle()) {
                glContext.applyOrientation(1.5f, orientation, matrix );
                MatrixUtils.translateXY(matrix, mvpMatrix, 0.0f,  0.6f);
            }
            else {
                glContext.applyOrientation(1.5f, orientation, matrix );
                MatrixUtils.translateXY(matrix, mvpMatrix, 0.8f, 0.0f);
            }
        }
    }
}
