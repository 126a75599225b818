/*
 * Blends a watermark texture into the bottom right corner of a viewport. setViewport must come
 * before draw, because with a zero size the mark has no area. The constructor and release make GL
 * calls, so a GL context must be current for both.
 */
package com.ixverio.maker.creators.tube.opengl;

import android.opengl.GLES20;

import com.ixverio.maker.creators.tube.R;

/**
 * Draws the watermark over each encoded frame, in the bottom right corner of the viewport.
 */
public class FilterRenderer {
    private final GlFrameDrawer drawer = new GlFrameDrawer(new GlShader());
    private final int texture;
    private int x;
    private int y;
    private int width;
    private int height;

    public FilterRenderer() {
        // Decodes and uploads the drawable once.
        texture = GlUtils.loadTexture(R.drawable.watermark);
    }

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void draw() {
        // The mark's side is a fifth of the shorter side and the margin an eighth of that. For a
        // 1280x720 viewport, size is 144 and margin is 18, so the mark sits at (x+1118, y+18).
        int size = Math.min(width, height) / 5;
        int margin = size / 8;
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // GL's window origin is at the bottom left, so y + margin is measured up from the bottom
        // edge.
        drawer.setOutputViewport(x + width - size - margin, y + margin, size, size);
        drawer.draw(texture, GlUtils.IDENTITY_MATRIX, false);
        GLES20.glDisable(GLES20.GL_BLEND);
        // The drawer left the viewport at the mark's square, so the full viewport is restored here
        // for later draws.
        GLES20.glViewport(x, y, width, height);
    }

    public void release() {
        GlUtils.deleteTexture(texture);
        drawer.release(true);
    }
}
