/*
 * Animates a light-leak overlay on top of the stage output. load() first builds the program
 * through the base class, then fetches the first overlay frame, a second texture and three uniform
 * locations, and fills an 82-entry frame table. Each draw() renders the stage and the effect quad
 * in an order chosen by drawComposite, binding both textures between drawPass and drawQuad, then
 * calls advance(). advance() moves a five-step phase counter on one timer and, only during phase
 * 4, replaces the overlay texture with the next frame on a second timer. release() deletes both
 * textures and resets their handles.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

import java.nio.FloatBuffer;

class LightLeakFilter extends Effect {

    /**
     * Uniform locations are looked up in loadTextures() from the base program's handle, so they
     * are valid only after super.load() has built that program.
     */
    private int hasOverlayLocation;
    private int textureLocation;
    private int tmapLocation;
    private int tmapTexture;

    /**
     * Frame table for the overlay animation; its entries stay null until fillFrames() runs in
     * load(), and its length (82) is the wrap point for frameIndex.
     */
    private final MediaAsset[] frames = new MediaAsset[82];
    /**
     * Gates frame stepping in advance(); it is polled on every advance() call, even outside phase
     * 4, because it is the left operand of the &&.
     */
    private final FrameTimer frameTimer = FrameTimer.ofFps(25);
    /**
     * Gates the phase counter; with phases 0 to 4 the overlay is active for one tick out of every
     * five.
     */
    private final FrameTimer phaseTimer = FrameTimer.ofIntervalMillis(2000L);
    /**
     * Current phase, 0 to 4; bindUniforms() sets hasOverlay to 1 only when it is 4.
     */
    private int phase;

    /**
     * Handle of the overlay frame bound to unit 2; -1 marks that none is held, which advance()
     * checks before deleting.
     */
    private int overlayTexture = -1;
    /**
     * Index into frames of the frame held in overlayTexture; it starts at 0 to match the frame
     * that loadTextures() fetches.
     */
    private int frameIndex = 0;

    LightLeakFilter(GlContext glContext) {
        super(407, glContext);
    }

    /**
     * Needs the program built by super.load(), because the uniform lookups use program.handle; the
     * initial overlay is the first light-leak frame, matching frameIndex 0.
     */
    private void loadTextures() throws GlException {
        this.overlayTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(),
                MediaAsset.GL_LOVE_LIGHT_LEAK_00000);
        this.tmapTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_LOVESTRUCK_TMAP);
        this.hasOverlayLocation = GlUtils.getUniformLocation(this.program.handle, "hasOverlay");
        this.tmapLocation = GlUtils.getUniformLocation(this.program.handle, "sTextureTM");
        this.textureLocation = GlUtils.getUniformLocation(this.program.handle, "sTexture0");
    }

    private void bindUniforms() {
        // The shader receives 1 in hasOverlay only in phase 4; in phases 0 to 3 the overlay
        // texture stays bound but the flag is 0.
        if (this.phase == 4) {
            GlUtils.setUniformInt(this.hasOverlayLocation, 1);
        } else {
            GlUtils.setUniformInt(this.hasOverlayLocation, 0);
        }
        // Both textures are rebound on every draw, to units 2 and 3 with edge clamping, because
        // advance() may have replaced the overlay handle since the previous call.
        GlUtils.bindTexture(
                2, this.textureLocation, this.overlayTexture, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, this.tmapLocation, this.tmapTexture, GlWrapMode.CLAMP_TO_EDGE);
    }

    // Cycles through five phases; only in the last one the light-leak frames are shown and stepped.
    private void advance() {
        // Wrap example: a tick at phase 4 raises it to 5, which resets to 0.
        if (this.phaseTimer.isTimeToTick()) {
            this.phase++;
            if (this.phase > 4) {
                this.phase = 0;
            }
        }

        // Stepping needs both the frame timer firing and phase 4. After the phase leaves 4, the
        // last loaded frame remains in overlayTexture and is hidden only by hasOverlay being 0.
        if (this.frameTimer.isTimeToTick() && this.phase == 4) {
            this.frameIndex++;
            // Example: from 81 the index becomes 82, which equals frames.length, so it resets to 0
            // and the first frame is loaded again.
            if (this.frameIndex >= this.frames.length) {
                this.frameIndex = 0;
            }
            // The previous frame's texture is deleted before its handle is overwritten, so only
            // one overlay frame texture is held at a time.
            if (this.overlayTexture != -1) {
                GlUtils.deleteTexture(this.overlayTexture);
            }
            this.overlayTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), this.frames[this.frameIndex]);
        }
    }

    /**
     * load() calls this after loadTextures(), so it does not run when that throws; advance() reads
     * frames[frameIndex], so the table must be filled before any draw reaches phase 4.
     */
    private void fillFrames() {
        this.frames[0] = MediaAsset.GL_LOVE_LIGHT_LEAK_00000;
        this.frames[1] = MediaAsset.GL_LOVE_LIGHT_LEAK_00001;
        this.frames[2] = MediaAsset.GL_LOVE_LIGHT_LEAK_00002;
        this.frames[3] = MediaAsset.GL_LOVE_LIGHT_LEAK_00003;
        this.frames[4] = MediaAsset.GL_LOVE_LIGHT_LEAK_00004;
        this.frames[5] = MediaAsset.GL_LOVE_LIGHT_LEAK_00005;
        this.frames[6] = MediaAsset.GL_LOVE_LIGHT_LEAK_00006;
        this.frames[7] = MediaAsset.GL_LOVE_LIGHT_LEAK_00007;
        this.frames[8] = MediaAsset.GL_LOVE_LIGHT_LEAK_00008;
        this.frames[9] = MediaAsset.GL_LOVE_LIGHT_LEAK_00009;
        this.frames[10] = MediaAsset.GL_LOVE_LIGHT_LEAK_00010;
        this.frames[11] = MediaAsset.GL_LOVE_LIGHT_LEAK_00011;
        this.frames[12] = MediaAsset.GL_LOVE_LIGHT_LEAK_00012;
        this.frames[13] = MediaAsset.GL_LOVE_LIGHT_LEAK_00013;
        this.frames[14] = MediaAsset.GL_LOVE_LIGHT_LEAK_00014;
        this.frames[15] = MediaAsset.GL_LOVE_LIGHT_LEAK_00015;
        this.frames[16] = MediaAsset.GL_LOVE_LIGHT_LEAK_00016;
        this.frames[17] = MediaAsset.GL_LOVE_LIGHT_LEAK_00017;
        this.frames[18] = MediaAsset.GL_LOVE_LIGHT_LEAK_00018;
        this.frames[19] = MediaAsset.GL_LOVE_LIGHT_LEAK_00019;
        this.frames[20] = MediaAsset.GL_LOVE_LIGHT_LEAK_00020;
        this.frames[21] = MediaAsset.GL_LOVE_LIGHT_LEAK_00021;
        this.frames[22] = MediaAsset.GL_LOVE_LIGHT_LEAK_00022;
        this.frames[23] = MediaAsset.GL_LOVE_LIGHT_LEAK_00023;
        this.frames[24] = MediaAsset.GL_LOVE_LIGHT_LEAK_00024;
        this.frames[25] = MediaAsset.GL_LOVE_LIGHT_LEAK_00025;
        this.frames[26] = MediaAsset.GL_LOVE_LIGHT_LEAK_00026;
        this.frames[27] = MediaAsset.GL_LOVE_LIGHT_LEAK_00027;
        this.frames[28] = MediaAsset.GL_LOVE_LIGHT_LEAK_00028;
        this.frames[29] = MediaAsset.GL_LOVE_LIGHT_LEAK_00029;
        this.frames[30] = MediaAsset.GL_LOVE_LIGHT_LEAK_00030;
        this.frames[31] = MediaAsset.GL_LOVE_LIGHT_LEAK_00031;
        this.frames[32] = MediaAsset.GL_LOVE_LIGHT_LEAK_00032;
        this.frames[33] = MediaAsset.GL_LOVE_LIGHT_LEAK_00033;
        this.frames[34] = MediaAsset.GL_LOVE_LIGHT_LEAK_00034;
        this.frames[35] = MediaAsset.GL_LOVE_LIGHT_LEAK_00035;
        this.frames[36] = MediaAsset.GL_LOVE_LIGHT_LEAK_00036;
        this.frames[37] = MediaAsset.GL_LOVE_LIGHT_LEAK_00037;
        this.frames[38] = MediaAsset.GL_LOVE_LIGHT_LEAK_00038;
        this.frames[39] = MediaAsset.GL_LOVE_LIGHT_LEAK_00039;
        this.frames[40] = MediaAsset.GL_LOVE_LIGHT_LEAK_00040;
        this.frames[41] = MediaAsset.GL_LOVE_LIGHT_LEAK_00041;
        this.frames[42] = MediaAsset.GL_LOVE_LIGHT_LEAK_00042;
        this.frames[43] = MediaAsset.GL_LOVE_LIGHT_LEAK_00043;
        this.frames[44] = MediaAsset.GL_LOVE_LIGHT_LEAK_00044;
        this.frames[45] = MediaAsset.GL_LOVE_LIGHT_LEAK_00045;
        this.frames[46] = MediaAsset.GL_LOVE_LIGHT_LEAK_00046;
        this.frames[47] = MediaAsset.GL_LOVE_LIGHT_LEAK_00047;
        this.frames[48] = MediaAsset.GL_LOVE_LIGHT_LEAK_00048;
        this.frames[49] = MediaAsset.GL_LOVE_LIGHT_LEAK_00049;
        this.frames[50] = MediaAsset.GL_LOVE_LIGHT_LEAK_00050;
        this.frames[51] = MediaAsset.GL_LOVE_LIGHT_LEAK_00051;
        this.frames[52] = MediaAsset.GL_LOVE_LIGHT_LEAK_00052;
        this.frames[53] = MediaAsset.GL_LOVE_LIGHT_LEAK_00053;
        this.frames[54] = MediaAsset.GL_LOVE_LIGHT_LEAK_00054;
        this.frames[55] = MediaAsset.GL_LOVE_LIGHT_LEAK_00055;
        this.frames[56] = MediaAsset.GL_LOVE_LIGHT_LEAK_00056;
        this.frames[57] = MediaAsset.GL_LOVE_LIGHT_LEAK_00057;
        this.frames[58] = MediaAsset.GL_LOVE_LIGHT_LEAK_00058;
        this.frames[59] = MediaAsset.GL_LOVE_LIGHT_LEAK_00059;
        this.frames[60] = MediaAsset.GL_LOVE_LIGHT_LEAK_00060;
        this.frames[61] = MediaAsset.GL_LOVE_LIGHT_LEAK_00061;
        this.frames[62] = MediaAsset.GL_LOVE_LIGHT_LEAK_00062;
        this.frames[63] = MediaAsset.GL_LOVE_LIGHT_LEAK_00063;
        this.frames[64] = MediaAsset.GL_LOVE_LIGHT_LEAK_00064;
        this.frames[65] = MediaAsset.GL_LOVE_LIGHT_LEAK_00065;
        this.frames[66] = MediaAsset.GL_LOVE_LIGHT_LEAK_00066;
        this.frames[67] = MediaAsset.GL_LOVE_LIGHT_LEAK_00067;
        this.frames[68] = MediaAsset.GL_LOVE_LIGHT_LEAK_00068;
        this.frames[69] = MediaAsset.GL_LOVE_LIGHT_LEAK_00069;
        this.frames[70] = MediaAsset.GL_LOVE_LIGHT_LEAK_00070;
        this.frames[71] = MediaAsset.GL_LOVE_LIGHT_LEAK_00071;
        this.frames[72] = MediaAsset.GL_LOVE_LIGHT_LEAK_00072;
        this.frames[73] = MediaAsset.GL_LOVE_LIGHT_LEAK_00073;
        this.frames[74] = MediaAsset.GL_LOVE_LIGHT_LEAK_00074;
        this.frames[75] = MediaAsset.GL_LOVE_LIGHT_LEAK_00075;
        this.frames[76] = MediaAsset.GL_LOVE_LIGHT_LEAK_00076;
        this.frames[77] = MediaAsset.GL_LOVE_LIGHT_LEAK_00077;
        this.frames[78] = MediaAsset.GL_LOVE_LIGHT_LEAK_00078;
        this.frames[79] = MediaAsset.GL_LOVE_LIGHT_LEAK_00079;
        this.frames[80] = MediaAsset.GL_LOVE_LIGHT_LEAK_00080;
        this.frames[81] = MediaAsset.GL_LOVE_LIGHT_LEAK_00081;
    }

    @Override
    public void draw(float[] triangleVertices, FloatBuffer vertexBuffer, int flipped1, int coordsPerVertex,
                     float[] triangleTextureCoords, FloatBuffer texBuffer, int flipped2, int texStride,
                     boolean drawComposite) {
        // preDraw is set before anything else, so this block runs only on the first call even when
        // it returns early. If the renderer is not ready after that first stage render, the call
        // ends without drawing the effect or calling advance().
        if (!this.preDraw) {
            this.preDraw = true;
            // The second begin() argument is true only for rotations 90 and 270, here and in every
            // begin and beginLayer call below.
            this.renderer.begin(true, this.rotation == 90 || this.rotation == 270);
            this.stage.draw(triangleVertices, vertexBuffer, flipped1, coordsPerVertex, triangleTextureCoords, texBuffer,
                    flipped2, texStride);
            this.renderer.end();
            if (!this.renderer.isReady()) {
                return;
            }
        }

        // With drawComposite the stage is drawn first and the effect quad goes onto the layer when
        // one is set (layer > -1); otherwise the effect quad is drawn first and the stage goes
        // onto the layer.
        if (drawComposite) {
            this.renderer.begin(true, this.rotation == 90 || this.rotation == 270);
            this.stage.draw(triangleVertices, vertexBuffer, flipped1, coordsPerVertex, triangleTextureCoords, texBuffer,
                    flipped2, texStride);
            this.renderer.end();

            if (this.layer > -1) {
                this.renderer.beginLayer(this.layer, this.rotation == 90 || this.rotation == 270);
            }
            this.renderer.drawPass(this.program, this.quad.vertices, this.quad.texCoords, coordsPerVertex, texStride);
            // Uniforms and textures are bound after drawPass and before drawQuad in both branches.
            bindUniforms();
            this.renderer.drawQuad(this.program, this.quad.indices, this.quad.indexCount);
            if (this.layer > -1) {
                this.renderer.endLayer();
            }
        } else {
            this.renderer.begin(true, this.rotation == 90 || this.rotation == 270);
            this.renderer.drawPass(this.program, this.quad.vertices, this.quad.texCoords, coordsPerVertex, texStride);
            bindUniforms();
            this.renderer.drawQuad(this.program, this.quad.indices, this.quad.indexCount);
            this.renderer.end();

            if (this.layer > -1) {
                this.renderer.beginLayer(this.layer, this.rotation == 90 || this.rotation == 270);
            }
            this.stage.draw(triangleVertices, vertexBuffer, flipped1, coordsPerVertex, triangleTextureCoords, texBuffer,
                    flipped2, texStride);
            if (this.layer > -1) {
                this.renderer.endLayer();
            }
        }

        // Runs after drawing, so a phase or frame change shows from the next draw() on.
        advance();
    }

    @Override
    public boolean load() {
        // Textures and frames are loaded only when the base load succeeds; a GlException from
        // loadTextures() is printed and turns into false.
        if (super.load()) {
            try {
                loadTextures();
                fillFrames();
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

        // After deletion, overlayTexture is reset to -1 so advance() will not delete it again, and
        // tmapTexture is reset to 0.
        GlUtils.deleteTexture(this.overlayTexture);
        GlUtils.deleteTexture(this.tmapTexture);
        this.overlayTexture = -1;
        this.tmapTexture = 0;
    }
}
