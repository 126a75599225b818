/*
 * Draws one shader pass over a mesh while sampling a texture-map image loaded from the themes
 * directory, and chains it with another effect that renders the incoming frame. prepare() builds
 * on the base pass, then loads that texture and its sampler location; draw() reuses them on every
 * frame, and release() deletes the texture after the base cleanup. The inherited preDraw flag
 * makes the first draw() call only fill the framebuffer.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;

import java.nio.FloatBuffer;

class FunnyTalksEffect extends RenderPass {
    private int tmapTexture;
    private int tmapLocation;

    /**
     * The funny talks effect
     * @param context The RenderContext2
     */
    FunnyTalksEffect(RenderContext2 context) {
        super(404, context);
    }

    /** Loads required textures and uniform locations */
    private void loadTextures() throws GlException {
        // Runs only after super.prepare() has succeeded, because the uniform lookup below reads
        // program.handle; a GlException from either step propagates to prepare().
        tmapTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(),
                MediaAsset.FUNNYTALKS_TMAP);
        tmapLocation = GlUtil.getUniformLocation(program.handle, "sTextureTM");
    }

    @Override
    public boolean prepare() {
        // Returns true only when the base setup and the texture loading both succeed; a
        // GlException is swallowed and reported as false, so callers must check the result.
        if (super.prepare()) {
            try {
                loadTextures();

                return true;
            } catch (GlException e) {
                // Do Nothing
            }
        }

        return false;
    }

    @Override
    public void release() {
        super.release();

        GlUtil.deleteTexture(tmapTexture);
    }

    /** Binds textures */
    private void bindTextures() {
        // Texture unit 4 feeds the sTextureTM sampler; it is bound between setAttributes and
        // drawElements so the draw call samples it.
        GlUtil.bindTexture(4, tmapLocation, tmapTexture,
                TextureParam.CLAMP_TO_EDGE);
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer virtexBuf, int coordsPerVertex, int vertexStride,
                     float[] texMatrix2, FloatBuffer texBuf, int coordsPerTex, int texStride, boolean last) {
        // First call: only renders the incoming frame into the framebuffer through the chained
        // effect, drawing nothing with this pass's program.
        if (!preDraw) {
            preDraw = true;
            renderer.bindFrameBuffer(true);
            effect.drawFrame(texMatrix, virtexBuf, coordsPerVertex, vertexStride, texMatrix2, texBuf, coordsPerTex, texStride);
            renderer.unbindFrameBuffer();
        } else if (last) {
            renderer.bindFrameBuffer(true);
            effect.drawFrame(texMatrix, virtexBuf, coordsPerVertex, vertexStride, texMatrix2, texBuf, coordsPerTex, texStride);
            renderer.unbindFrameBuffer();

            if (flipIndex > -1) {
                // The second argument is true only for the quarter-turn rotations, 90 and 270.
                renderer.applyFlip(flipIndex, rotation == 90 || rotation == 270);
            }

            renderer.setAttributes(program, mesh.vertexBuffer,
                    mesh.texCoordBuffer, vertexStride, texStride);

            bindTextures();

            renderer.drawElements(program, mesh.indexBuffer, mesh.indexCount);

            if (flipIndex > -1) {
                renderer.clearFlip();
            }
        } else {
            // Intermediate pass: draws this program into the framebuffer first, then renders
            // through the chained effect unbound, the reverse order of the final pass.
            renderer.bindFrameBuffer(true);

            // Draw to frame buffer from previous pass
            renderer.setAttributes(program, mesh.vertexBuffer,
                    mesh.texCoordBuffer, vertexStride, texStride);

            bindTextures();

            renderer.drawElements(program, mesh.indexBuffer, mesh.indexCount);

            renderer.unbindFrameBuffer();

            if (flipIndex > -1) {
                renderer.applyFlip(flipIndex, rotation == 90 || rotation == 270);
            }

            // Draw with the next effect
            effect.drawFrame(texMatrix, virtexBuf, coordsPerVertex, vertexStride, texMatrix2, texBuf, coordsPerTex, texStride);

            if (flipIndex > -1) {
                renderer.clearFlip();
            }
        }
    }
}
