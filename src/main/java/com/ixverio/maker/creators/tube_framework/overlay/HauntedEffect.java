/*
 * Draws one shader pass that blends two overlay images and a texture-map image, all loaded from
 * the themes directory, over a mesh, and chains it with another effect that renders the incoming
 * frame. prepare() extends the base pass by loading the three textures and four uniform locations,
 * which bindTextures() pushes before each draw of this program, and release() deletes the
 * textures. The inherited preDraw flag makes the first draw() call only fill the framebuffer;
 * later calls differ by whether this is the last pass.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;

import java.nio.FloatBuffer;

class HauntedEffect extends RenderPass {
    private int tmapTexture;
    private int overlay1Texture;
    private int overlay2Texture;
    private int texture0Location;
    private int texture00Location;
    private int overlayOpacityLocation;
    private int tmapLocation;

    /**
     * The haunted effect
     * @param context The RenderContext2
     */
    HauntedEffect(RenderContext2 context) {
        super(402, context);
    }

    /** Loads required textures and uniform locations */
    private void loadTextures() throws GlException {
        // Textures are loaded before any uniform lookup; any GlException stops loading and makes
        // prepare() return false.
        overlay1Texture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(),
                MediaAsset.HAUNTED1_OVERLAY);

        overlay2Texture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(),
                MediaAsset.HAUNTED2_OVERLAY);

        tmapTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(),
                MediaAsset.HAUNTED_TMAP);

        // These lookups read program.handle, so they rely on super.prepare() having succeeded
        // first.
        tmapLocation = GlUtil.getUniformLocation(program.handle, "sTextureTM");
        texture0Location = GlUtil.getUniformLocation(program.handle, "sTexture0");
        texture00Location = GlUtil.getUniformLocation(program.handle, "sTexture00");
        overlayOpacityLocation = GlUtil.getUniformLocation(program.handle, "cOverlayOpacity");
    }

    @Override
    public boolean prepare() {
        // True only if base setup and loading both succeed; a GlException is swallowed and turned
        // into false.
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

        // Runs after the base release so all three textures loaded in loadTextures() are deleted.
        GlUtil.deleteTexture(overlay1Texture);
        GlUtil.deleteTexture(overlay2Texture);
        GlUtil.deleteTexture(tmapTexture);
    }

    /** Binds textures */
    private void bindTextures() {
        // Units 2, 3 and 4 each carry a separate sampler, so the shader can read both overlays and
        // the texture map in the same draw.
        GlUtil.bindTexture(2, texture0Location, overlay1Texture,
                TextureParam.CLAMP_TO_EDGE);
        GlUtil.bindTexture(3, texture00Location, overlay2Texture,
                TextureParam.CLAMP_TO_EDGE);

        GlUtil.bindTexture(4, tmapLocation, tmapTexture,
                TextureParam.CLAMP_TO_EDGE);

        // The overlay opacity is a fixed 0.25 and is sent again on every bind, just before
        // drawElements.
        GlUtil.setUniform1f(overlayOpacityLocation, 0.25f);
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer virtexBuf, int coordsPerVertex, int vertexStride,
                     float[] texMatrix2, FloatBuffer texBuf, int coordsPerTex, int texStride, boolean last) {
        // First call: only renders the incoming frame into the framebuffer through the chained
        // effect.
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
                // The flip is applied only when flipIndex is set, and its second argument is true
                // only for rotations of 90 or 270.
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
            // Intermediate pass: this program is drawn into the framebuffer before the chained
            // effect renders unbound.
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
                // Clearing the flip after the chained draw keeps it from carrying over into later
                // passes.
                renderer.clearFlip();
            }
        }
    }
}
