/*
 * Draws a MediaClip image as an overlay inside the clip's own rectangle. setTexture loads the GL
 * texture and program and then sizes the clip to the context bounds. draw binds the texture,
 * shrinks the context to the clip rectangle, draws, and then restores the full bounds.
 * releaseProgram frees both the program and the texture, and clearTexture turns draw into a no-op.
 */
package com.ixverio.maker.creators.tube.effects;

import android.graphics.Rect;

import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;

import java.nio.FloatBuffer;

public class TextureOverlay extends Effect {
    private static final String TAG = TextureOverlay.class.getSimpleName();
    private MediaClip  texture;
    /**
     * A value of -1 means no GL texture is loaded; releaseProgram and setTexture both test for
     * this.
     */
    private int textureId = -1;

    private int textureHandle;

    /**
     * Starts with values that force the change check on the first draw to pass.
     */
    private float lastOpacity = 999f;
    private float lastWidth = -1f;
    private float lastHeight = -1f;
    /**
     * Captured in setTexture and refreshed in draw when the context reports that its bounds
     * changed.
     */
    private Rect bounds;

    TextureOverlay(GlContext glContext) {
        super(glContext, 201, 0, DrawTiming.PRE_DRAW);
    }

    public void setTexture(MediaClip mediaClip){
        // A null clip is ignored and leaves the current texture in place.
        if(mediaClip != null) {
            if(textureId > -1) {
                // Frees the previous program and texture before the new ones are created.
                releaseProgram();
            }
            texture = mediaClip;
            textureId = GlUtils.loadTexture(texture.getPath(FilePaths.getTextDirectory()));

            try {
                // GL errors are printed and swallowed, so setTexture never throws them to its
                // caller.
                GlUtils.checkError("Error, loading texture");
            } catch(GlException e) {
                e.printStackTrace();
            }

            try {
                super.loadProgram(false);
                textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture");

                try {
                    GlUtils.checkError("Error, texture handle");
                } catch (GlException e) {
                    e.printStackTrace();
                }

                bounds = glContext.getBounds();
                // The clip starts out sized to the full context bounds.
                texture.setSize(bounds.width(), bounds.height());
            } catch(GlException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void draw(float[] mvp, FloatBuffer source, int srcTarget, int srcTexture, float[] renderMvp, FloatBuffer target, int dstTarget, int dstTexture) {

        if(texture != null) {
            // Records the clip's opacity and size so this block runs only when one of them
            // changes.
            if (lastOpacity != texture.getOpacity() || lastWidth != texture.getWidth() || lastHeight != texture.getHeight()) {
                float scaleX = texture.getWidth() / bounds.width();
                float scaleY = texture.getHeight() / bounds.height();
                lastOpacity = texture.getOpacity();
                lastWidth = texture.getWidth();
                lastHeight = texture.getHeight();
            }
            // Rotation is reset to 0 on every draw, before the matrix is built.
            this.rotation = 0.0f;
            this.computeMvp(mvp);

            glContext.draw(program, mvpMatrix, source, srcTexture, renderMvp, target, dstTarget, dstTexture);

            // Binds the overlay to texture unit 1 with clamp-to-edge wrapping.
            GlUtils.bindTexture(1, textureHandle, textureId, GlWrapMode.CLAMP_TO_EDGE);

            if (this.glContext.isBoundsChanged()) {
                bounds = this.glContext.getBounds();
                // Clears the context's changed flag so the new bounds are read only once.
                this.glContext.resetBounds();
            }

            // Draw into the clip's own rectangle, then restore the full bounds.
            glContext.setSize((int) texture.getWidth(), (int) texture.getHeight());

            // Converts the clip's top-based offset to a bottom-origin y; for example, a surface
            // height of 1080, offsetY 100 and height 200 give y = 780.
            glContext.setOffset((int) texture.getX(), (int) (texture.getSurfaceHeight() - texture.getOffsetY() - texture.getHeight()), false);

            glContext.drawElements(program, mesh.indexCount, mesh.indices);

            glContext.setSize(bounds.width(), bounds.height());

            glContext.setOffset(bounds.left, bounds.top, false);
        }
    }

    @Override
    public void releaseProgram() {
        // The program is released first and then the texture, if one is loaded; resetting to -1
        // keeps a repeat call from deleting the texture twice.
        super.releaseProgram();
        if (textureId > -1) {
            GlUtils.deleteTexture(textureId);
            textureId = -1;
        }
    }

    public void clearTexture() {
        // Only the clip reference is dropped; the GL texture stays allocated until releaseProgram
        // runs.
        texture = null;
    }
}
