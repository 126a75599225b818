/*
 * Copies the current viewport area of the framebuffer into its own texture and draws it back over
 * the caller's geometry before the main draw. prepareProgram creates that texture, locates the
 * uniforms and caches the viewport rectangle. Each draw refreshes the cache only when RenderPass
 * reports a viewport change. It then copies either the whole rectangle or, when the rectangle
 * starts off screen, just its visible part.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;

import java.nio.FloatBuffer;

class ScissoredOverlayPass extends BaseEffect {
    private static final String TAG4 = ScissoredOverlayPass.class.getSimpleName();
    private final float[] identityMatrix = new float[16];

    /**
     * Cached viewport rectangle; left and top are negative when the viewport starts past the
     * screen edge.
     */
    int rectWidth = 0;
    int rectHeight = 0;
    int rectLeft = 0;
    int rectTop = 0;

    /**
     * How far the viewport overhangs the left and top edges, or 0 when it does not.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int cValueHandle;
    private int textureHandle;
    private int overlayMatrixHandle;
    private int overlayTexture;

    ScissoredOverlayPass(RenderContext2 renderContext) {
        super(renderContext, 15, 18, DrawPhase.PRE_DRAW);
    }

    private void updateRect() {
        Rect rect = RenderPass.getViewportRect();
        rectWidth = rect.width();
        rectHeight = rect.height();
        rectLeft = rect.left;
        rectTop = rect.top;
        // Clears the change flag, so draw only calls updateRect again after a new viewport change.
        RenderPass.clearViewportChanged();
        // With left = -40, offsetX is 40; with left = 10, it is 0.
        offsetX = rectLeft < 0 ? -rectLeft : 0;
        offsetY = rectTop < 0 ? -rectTop : 0;
    }

    @Override
    public void prepareProgram(boolean initRequired) {
        super.prepareProgram(initRequired);
        this.cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "cValue");
        this.textureHandle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "sTexture0");
        this.overlayMatrixHandle = GlUtil.getUniformLocation(
            shaderProgram.programHandle, "uOverlayMVPMatrix"
        );
        this.overlayTexture = RenderContext2.createTexture();
        Matrix.setIdentityM(identityMatrix, 0);

        updateRect();
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(this.overlayTexture);
    }

    @Override
    public void draw(
        float[] modelView,
        FloatBuffer rawVerts, int vertOffset, int vertStride,
        float[] texView,
        FloatBuffer rawUVs, int uvOffset, int uvStride
    ) {
        applyTransform(modelView);

        RenderPass.prepareDraw(
            shaderProgram,
            modelView,
            rawVerts, vertStride,
            texView,
            rawUVs, uvOffset, uvStride
        );

        GlUtil.setUniform1f(cValueHandle, .59f);

        GlUtil.bindTexture(
            1, textureHandle, overlayTexture,
            TextureParam.CLAMP_TO_EDGE
        );

        // Cloned so the caller's texture matrix stays unmodified. Elements 12 and 13 are the x and
        // y translation of a column-major 4x4 matrix, so the overlay uses the texture transform
        // without its offset.
        float[] flippedMatrix = texView.clone();
        flippedMatrix[13] = 0;
        flippedMatrix[12] = 0;
        GlUtil.setUniformMatrix4fv(
            overlayMatrixHandle, 1, false, flippedMatrix, 0
        );


        // Checked after the uniforms are set and before copying, so the copy uses the current
        // rectangle.
        if (RenderPass.isViewportChanged()) {
            updateRect();
        }
        // A viewport partly off screen is copied from its visible part only
        if (rectLeft >= 0 && rectTop >= 0) {
            // Passes the far edges, left + width and top + height, as the last two arguments.
            GlUtil.copyFramebufferRect(
                overlayTexture,
                rectLeft, rectTop,
                rectWidth + rectLeft, rectHeight + rectTop
            );
        } else {
            // Shrinks the viewport by the overhang: a width of 1080 with left -40 becomes 1040,
            // and the sub-rectangle copy gets offsetX 40 with width 1040.
            RenderPass.setViewportSize(
                rectWidth - offsetX,
                rectHeight - offsetY
            );
            RenderPass.setViewportOffset(rectLeft, rectTop, false);
            GlUtil.copyFramebufferSubRect(
                overlayTexture,
                offsetX, offsetY, rectWidth - offsetX,
                rectHeight - offsetY
            );
        }


        RenderPass.finishDraw(
            shaderProgram,
            Orientation.vertexCount, Orientation.coordsPerVertex
        );
    }
}
