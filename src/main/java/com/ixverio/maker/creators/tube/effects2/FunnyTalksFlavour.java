/*
 * Draws a one-texture effect over a stage in two passes, ordering an offscreen pass and a layer
 * pass by whether this effect is last in the chain. load must succeed before draw, because it
 * loads the texture and looks up the sampler location in the program that bindUniforms uses on
 * every effect pass. release frees that texture.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;

class FunnyTalksFlavour extends Effect {

    /**
     * GL texture name from loadTexture; 0 means it is not loaded or has already been released.
     */
    private int funnyTalksTexture;
    private int tmapLocation;

    FunnyTalksFlavour(GlContext context) {
        super(404, context);
    }

    private void loadTextures() {
        funnyTalksTexture = GlUtils.loadTexture(R.drawable.funnytalks_tmap);
        tmapLocation = GlUtils.getUniformLocation(program.programId, "sTextureTM");
    }

    private void bindUniforms() {
        // Binds the texture at index 4, clamped at the edges, to the sampler looked up in load.
        GlUtils.bindTexture(4, tmapLocation, funnyTalksTexture, GlWrapMode.CLAMP_TO_EDGE);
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
        // This is a local marker, not state: layer > -1 means any layer of 0 or more gets its own
        // begin/end layer pair, while a layer of -1 skips layering.
        int frame = -1;
        // First call: draw the stage offscreen once and stop if the renderer isn't ready
        if (!preDraw) {
            preDraw = true;
            // The flag is true only for a quarter-turn rotation of 90 or 270 degrees.
            renderer.beginOffscreen(true, rotation == 90 || rotation == 270);
            stage.draw(texMatrix, texBuffer, offset, width,
                    mvpMatrix, vertexBuffer, offset1, height);
            renderer.endOffscreen();
            if (!renderer.isOffscreenReady()) {
                return;
            }
        }

        // The order of the stage pass and the effect pass depends on whether this is the last effect
        if (last) {
            // When last, the stage goes offscreen first and this effect's quad is drawn into the
            // layer on top of it. Otherwise the effect renders offscreen and the stage is drawn
            // into the layer.
            renderer.beginOffscreen(true, rotation == 90 || rotation == 270);
            stage.draw(texMatrix, texBuffer, offset, width,
                    mvpMatrix, vertexBuffer, offset1, height);
            renderer.endOffscreen();
            if (layer > frame) renderer.beginLayer(layer, rotation == 90 || rotation == 270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, width, height);
            // Uniforms are set after useProgram so that they go to this effect's program.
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
        // Returns true only when the parent load succeeds and the texture loads without a
        // GlException. loadTextures reads program.programId, so it runs only after the parent
        // load.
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
        // Zeroing after the delete keeps a second release from deleting the same name again.
        if (funnyTalksTexture != 0) {
            GlUtils.deleteTexture(funnyTalksTexture);
            funnyTalksTexture = 0;
        }
    }
}
