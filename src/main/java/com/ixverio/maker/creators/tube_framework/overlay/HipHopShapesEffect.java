/*
 * Draws one animated shader pass over a mesh, sampling a shapes image and a texture-map image from
 * the themes directory, and chains it with another effect that renders the incoming frame. Two
 * throttles drive the animation: one re-randomizes small translate offsets, the other steps a
 * six-state counter that switches an overlay flag on for one state. bindTextures() advances that
 * state and pushes it as uniforms before each draw of this program. prepare() loads the textures
 * and locations after the base setup, and release() deletes the textures.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopShapesEffect extends RenderPass {
    /**
     * Last random offsets, sent to the translateX and translateY uniforms on each bind.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Each throttle gates one kind of animation step through tryTick(); they tick independently.
     */
    private final Throttle offsetTimer = Throttle.fromFrequency(20);
    private final Throttle frameTimer = Throttle.fromInterval(2000L);

    /**
     * Cycles 0 to 5; only the value 5 turns the overlay on.
     */
    private int frameIndex = 0;

    private int tmapTexture;
    private int shapesTexture;
    private int hasOverlayLocation;
    private int translateXLocation;
    private int translateYLocation;
    private int texture0Location;
    private int tmapLocation;

    /**
     * The hiphopshapes effect pass
     * @param context The RenderContext2
     */
    HipHopShapesEffect(RenderContext2 context) {
        super(405, context);
    }

    /** Loads textures and uniform locations required for the effect */
    private void loadTextures() throws GlException {
        // Runs only after super.prepare() succeeded, since the lookups below read program.handle.
        shapesTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(),
                MediaAsset.GL_HIP_HOP_SHAPES);

        tmapTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(),
                MediaAsset.HIPHOP_TMAP);

        hasOverlayLocation = GlUtil.getUniformLocation(program.handle, "hasOverlay");
        translateXLocation = GlUtil.getUniformLocation(program.handle, "translateX");
        translateYLocation = GlUtil.getUniformLocation(program.handle, "translateY");
        tmapLocation = GlUtil.getUniformLocation(program.handle, "sTextureTM");
        texture0Location = GlUtil.getUniformLocation(program.handle, "sTexture0");
    }

    @Override
    public boolean prepare() {
        // True only when base setup and loading both succeed; a GlException is swallowed and
        // reported as false.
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

        // Deletes the two textures loaded in loadTextures(), after the base release.
        GlUtil.deleteTexture(shapesTexture);
        GlUtil.deleteTexture(tmapTexture);
    }

    /** Binds textures and GL variables */
    private void bindTextures() {
        // Called from every bind, so the animation only advances on frames where this program is
        // drawn, never on the first, fill-only draw() call.
        advanceAnimation();

        // With frameIndex stepping 0,1,2,3,4,5,0, the overlay flag is 1 for one step in six.
        if (frameIndex == 5) {
            GlUtil.setUniform1i(hasOverlayLocation, 1);
        } else {
            GlUtil.setUniform1i(hasOverlayLocation, 0);
        }

        GlUtil.setUniform1f(translateXLocation, offsetX);
        GlUtil.setUniform1f(translateYLocation, offsetY);

        // The shapes texture on unit 2 uses linear filtering, while the texture map on unit 4 is
        // clamped to its edges.
        GlUtil.bindTexture(2, texture0Location, shapesTexture,
                TextureParam.LINEAR);

        GlUtil.bindTexture(4, tmapLocation, tmapTexture,
                TextureParam.CLAMP_TO_EDGE);
    }

    /** Advances the animation state when its timers tick */
    private void advanceAnimation() {
        if (offsetTimer.tryTick()) {
            Random rnd = new Random();
            // nextInt(3) gives 0, 1 or 2 and nextInt(2) gives 0 or 1, stored as whole-number
            // floats; a fresh Random is built on each tick.
            offsetX = rnd.nextInt(3);
            offsetY = rnd.nextInt(2);
        }

        if (frameTimer.tryTick()) {
            // Example: at 5, a tick makes it 6, which exceeds 5 and wraps back to 0, turning the
            // overlay off again.
            frameIndex++;

            if (frameIndex > 5) {
                frameIndex = 0;
            }
        }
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
            // Intermediate pass: this program is drawn into the framebuffer first, then the
            // chained effect renders unbound inside the optional flip.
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
