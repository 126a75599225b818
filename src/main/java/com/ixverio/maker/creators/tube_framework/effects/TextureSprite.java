/*
 * Shows a media clip's image as a textured sprite. setSource loads the texture, prepares the
 * shader and sizes the clip to the context bounds. On each draw the sprite is counter-rotated
 * against the orientation, the context is moved to the clip's rectangle to bind geometry, and then
 * it is restored to its saved bounds. A failed load or program preparation clears the clip, so
 * draw then does nothing.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import android.graphics.Rect;
import android.util.Log;

import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;

import java.nio.FloatBuffer;

public class TextureSprite extends BaseEffect {
    private final static String TAG = TextureSprite.class.getSimpleName();

    private MediaClip clip;
    private Rect bounds;
    private int textureId = -1;
    private int textureUniform;

    /**
     * The starting values are chosen so that the first comparison in draw normally sees a change.
     */
    private float cachedOffset   = 999.0f;
    private float cachedWidth    = -1.0f;
    private float cachedHeight   = -1.0f;

    TextureSprite(RenderContext2 glContext) {
        super(glContext, 201, 0, DrawPhase.PRE_DRAW);
    }

    public void setSource(MediaClip clip) {
        if(clip != null) {
            // Any previously loaded texture and program are released before the new texture
            // replaces textureId.
            if(textureId > -1)
                release();

            this.clip = clip;
            textureId = GlUtil.loadTexture(clip.getPath(FilePaths.getTextDirectory()));
            try {
                GlUtil.checkError("Error, loading texture");
            }
            catch (GlException e) {
                Log.e(TAG, "Texture load failed", e);
                // Clearing the clip makes draw skip this sprite instead of drawing with a failed
                // texture.
                this.clip = null;
                return;
            }
            try {
                super.prepareProgram(false);
                textureUniform  = GlUtil.getUniformLocation(shaderProgram.programId, "sTexture");
                try {
                    GlUtil.checkError("Error, texture handle");
                }
                catch (GlException ignored) {}

                bounds = glContext.getBounds();
                // The clip starts out covering the full context bounds.
                this.clip.setSize(bounds.width(), bounds.height());
            }
            catch(GlException e) {
                Log.e(TAG, "Program preparation failed", e);
                this.clip = null;
            }
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer posBuffer, int posStride, int posBufOffset,
                     float[] texMatrix, FloatBuffer texBuffer, int texStride, int texBufOffset) {
        if(clip != null) {
            if(cachedOffset != clip.getOffset() ||
               cachedWidth  != clip.getWidth()  ||
               cachedHeight != clip.getHeight()){

                float pWidth = clip.getWidth() / bounds.width(), pHeight = clip.getHeight() / bounds.height();

                cachedOffset = clip.getOffset();
                cachedWidth  = clip.getWidth();
                cachedHeight = clip.getHeight();
            }

            // The negated angle counter-rotates the sprite against the current orientation.
            rotation = -orientation.getAngle();
            applyTransform(mvpMatrix);

            glContext.draw(shaderProgram, modelMatrix, posBuffer, posBufOffset, texMatrix, texBuffer, texStride, texBufOffset);
            GlUtil.bindTexture(1, textureUniform, textureId, TextureParam.CLAMP_TO_EDGE);

            // Refreshes the saved bounds before pending changes are applied, so the restore below
            // uses the current rectangle.
            if(glContext.isDirty()) {
                bounds = glContext.getBounds();
                glContext.applyPending();
            }

            glContext.setSize((int)clip.getWidth(), (int)clip.getHeight());
            // The y position is top minus bottom minus height; for example, top 100, bottom 20 and
            // height 50 give 30.
            glContext.setPosition((int)clip.getLeft(), (int)(clip.getTop() - clip.getBottom() - clip.getHeight()), false);
            glContext.bindGeometry(shaderProgram, geometry.vertexBuffer, geometry.textureBuffer);

            // Restores the context to the saved bounds so that later drawing is not left at the
            // clip's size and position.
            glContext.setSize(bounds.width(), bounds.height());
            glContext.setPosition(bounds.left, bounds.top, false);
        }
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(textureId);
    }

    public void clear()
    {
        // Only drops the clip, so draw skips it; the texture remains until release or the next
        // setSource.
        clip = null;
    }
}
