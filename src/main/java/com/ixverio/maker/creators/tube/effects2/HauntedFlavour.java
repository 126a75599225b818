/*
 * Blends two fixed overlays and a tmap texture over the stage at a constant 0.25 overlay opacity.
 * It uses the shared two-pass draw: a one-time offscreen stage pass, then an effect pass and a
 * stage pass ordered by whether this effect is last. load resolves three textures and four uniform
 * locations after the parent load. bindUniforms feeds them to the program on each effect pass, and
 * release deletes the textures.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;

class HauntedFlavour extends Effect {


    /**
     * Texture names; each is 0 before load and after release.
     */
    private int overlay1Texture;
    private int overlay2Texture;
    private int tmapTexture;
    /**
     * Uniform locations looked up in this effect's program by loadTextures.
     */
    private int texture0Location;
    private int texture00Location;
    private int overlayOpacityLocation;
    private int tmapLocation;

    HauntedFlavour(GlContext context) {
        super(402, context);
    }

    /**
     * Any GlException from these calls escapes to load, which then returns false. A failure midway
     * leaves the earlier textures loaded, and release still deletes each nonzero one.
     */
    private void loadTextures() {
        overlay1Texture = GlUtils.loadTexture(R.drawable.haunted1_overlay);
        overlay2Texture = GlUtils.loadTexture(R.drawable.haunted2_overlay);
        tmapTexture = GlUtils.loadTexture(R.drawable.haunted_tmap);
        tmapLocation = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(program.programId, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(program.programId, "sTexture00");
        overlayOpacityLocation = GlUtils.getUniformLocation(program.programId, "cOverlayOpacity");
    }

    private void bindUniforms() {
        // The overlays are bound at indices 2 and 3 and the tmap at 4, all clamped at the edges.
        // The opacity uniform is the same 0.25 on every pass.
        GlUtils.bindTexture(2, texture0Location, overlay1Texture, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, texture00Location, overlay2Texture, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.uniform1f(overlayOpacityLocation, 0.25f);
    }

    @Override
    public void draw(float[] texMatrix,
                     FloatBuffer texBuffer,
                     int offset,
                     int width,
                     float[] mvpMatrix,
                     FloatBuffer vertexBuffer,
                     int offset1,
                     int height,
                     boolean last) {
        // As in the other flavours, -1 here makes the layer calls run for any layer of 0 or above.
        int frame = -1;
        // First call: draw the stage offscreen once and stop if the renderer isn't ready
        if (!preDraw) {
            preDraw = true;
            renderer.beginOffscreen(true, rotation == 90 || rotation == 270);
            stage.draw(texMatrix, texBuffer, offset, width,
                    mvpMatrix, vertexBuffer, offset1, height);
            renderer.endOffscreen();
            // If the renderer reports no offscreen target yet, this call ends after the stage pass
            // and no effect is drawn. preDraw is already set, so the next call skips this block
            // and draws normally.
            if (!renderer.isOffscreenReady()) {
                return;
            }
        }

        // The order of the stage pass and the effect pass depends on whether this is the last effect
        if (last) {
            renderer.beginOffscreen(true, rotation == 90 || rotation == 270);
            stage.draw(texMatrix, texBuffer, offset, width,
                    mvpMatrix, vertexBuffer, offset1, height);
            renderer.endOffscreen();
            if (layer > frame) renderer.beginLayer(layer, rotation == 90 || rotation == 270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, width, height);
            bindUniforms();
            renderer.drawQuad(program, quad.indices, quad.indexCount);
            if (layer > frame) renderer.endLayer();
        } else {
            renderer.beginOffscreen(true, rotation == 90 || rotation == 270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, width, height);
            bindUniforms();
            renderer.drawQuad(program, quad.indices, quad.indexCount);
            renderer.endOffscreen();
            if (layer > frame) {
                renderer.beginLayer(layer, rotation == 90 || rotation == 270);
            }
            stage.draw(texMatrix, texBuffer, offset, width,
                    mvpMatrix, vertexBuffer, offset1, height);
            if (layer > frame) renderer.endLayer();
        }
    }

    @Override
    public boolean load() {
        // Returns false if the parent load fails or if any texture or location lookup throws.
        if (super.load()) {
            try {
                loadTextures();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        // Each texture is deleted only if its name is nonzero. All three names are then zeroed, so
        // a repeated release deletes nothing more.
        if (overlay1Texture != 0) GlUtils.deleteTexture(overlay1Texture);
        if (overlay2Texture != 0) GlUtils.deleteTexture(overlay2Texture);
        if (tmapTexture != 0) GlUtils.deleteTexture(tmapTexture);
        overlay1Texture = 0;
        overlay2Texture = 0;
        tmapTexture = 0;
    }
}
