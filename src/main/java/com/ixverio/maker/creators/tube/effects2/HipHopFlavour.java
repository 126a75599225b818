/*
 * Draws a shapes overlay and a tmap over the stage, jittering the overlay position and stepping
 * through a six-step cycle on two timers. On each effect pass, bindUniforms first advances state:
 * offsetTimer, at 20 per second, picks new integer offsets, and frameTimer, every 2000 ms, moves
 * the step from 0 to 5 and then back to 0. The hasOverlay uniform is 1 only on step 5. Drawing
 * follows the shared pattern of a one-time offscreen stage pass, then effect and stage passes
 * ordered by whether this effect is last.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopFlavour extends Effect {

    private final FrameTimer offsetTimer = FrameTimer.ofFps(20);
    private final FrameTimer frameTimer = FrameTimer.ofIntervalMillis(2000L);
    private float offsetX;
    private float offsetY;
    private int translateXLocation;
    private int translateYLocation;
    private int shapesTexture;
    private int texture0Location;
    private int tmapTexture;
    private int hasOverlayLocation;
    private int tmapLocation;
    /**
     * Cycle step, always between 0 and 5; it starts at 0, and only updateState changes it.
     */
    private int frame = 0;

    HipHopFlavour(GlContext context) {
        super(405, context);
    }

    private void loadTextures() {
        shapesTexture = GlUtils.loadTexture(R.drawable.gl_hip_hop_shapes);
        tmapTexture = GlUtils.loadTexture(R.drawable.hiphop_tmap);
        hasOverlayLocation = GlUtils.getUniformLocation(program.programId, "hasOverlay");
        translateXLocation = GlUtils.getUniformLocation(program.programId, "translateX");
        translateYLocation = GlUtils.getUniformLocation(program.programId, "translateY");
        tmapLocation = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(program.programId, "sTexture0");
    }

    private void bindUniforms() {
        updateState();

        // The overlay is shown only on the last of the six frames
        if (frame == 5) {
            GlUtils.uniform1i(hasOverlayLocation, 1);
        } else {
            GlUtils.uniform1i(hasOverlayLocation, 0);
        }

        GlUtils.uniform1f(translateXLocation, offsetX);
        GlUtils.uniform1f(translateYLocation, offsetY);
        // The shapes texture is bound at index 2 with LINEAR mode, and the tmap at index 4,
        // clamped.
        GlUtils.bindTexture(2, texture0Location, shapesTexture, GlWrapMode.LINEAR);
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, GlWrapMode.CLAMP_TO_EDGE);
    }

    private void updateState() {
        // offsetX takes 0, 1 or 2 and offsetY takes 0 or 1, giving six possible shifts. A new
        // Random is created on each tick.
        if (offsetTimer.isTimeToTick()) {
            Random random = new Random();
            offsetX = (int) random.nextInt(3);
            offsetY = (int) random.nextInt(2);
        }
        if (frameTimer.isTimeToTick()) {
            // Incrementing and then wrapping keeps the step between 0 and 5: a tick at 5 gives 6,
            // which resets to 0.
            frame++;
            if (frame > 5) frame = 0;
        }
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
        // This local shadows the frame field, so the layer tests below compare against -1, not
        // against the cycle step.
        int frame = -1;
        // First call: draw the stage offscreen once and stop if the renderer isn't ready
        if (!preDraw) {
            preDraw = true;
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
        // Returns true only when the parent load succeeds and both textures and all five uniform
        // locations are set without a GlException.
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
        // Deletes both textures without checking for 0, then zeroes the names.
        GlUtils.deleteTexture(shapesTexture);
        GlUtils.deleteTexture(tmapTexture);
        shapesTexture = 0;
        tmapTexture = 0;
    }
}
