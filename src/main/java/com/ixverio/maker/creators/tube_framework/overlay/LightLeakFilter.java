/*
 * Animated light-leak overlay pass drawn alongside the wrapped effect. prepare compiles the
 * program through the base class, then loads the first leak frame and the TMAP texture, looks up
 * three uniform locations and fills the 82-entry frame table, so the overlay path in draw depends
 * on prepare having succeeded. Each draw after the first renders effect and overlay in an order
 * chosen by cs, then calls advanceFrame. advanceFrame steps a five-value phase on a slow timer
 * and, only in phase 4, swaps the overlay texture for the next frame on a faster timer. The shader
 * is told to show the overlay only during phase 4.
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

class LightLeakFilter extends RenderPass {

    /**
     * Asset for each animation frame, indexed by frameIndex; initFrames fills it during prepare,
     * so every slot is null until then.
     */
    private final MediaAsset[] frames = new MediaAsset[82];
    /**
     * Paces frame swaps; its tryTick is polled on every advanceFrame call, whatever the phase.
     */
    private final Throttle frameTimer = Throttle.fromFrequency(25);
    /**
     * Paces phase changes; each tick moves phase one step through 0 to 4.
     */
    private final Throttle phaseTimer = Throttle.fromInterval(2000L);
    private int tmapTexture, hasOverlayHandle, sTexture0Handle, sTextureTMHandle;
    /**
     * -1 means no overlay texture is held, so advanceFrame skips the delete. frameIndex is never
     * reset when the phase changes, so the animation resumes where it stopped when phase 4 comes
     * round again.
     */
    private int overlayTexture = -1, frameIndex = 0;

    /**
     * Cycles 0, 1, 2, 3, 4, 0 and starts at 0, so the overlay stays hidden until four phase ticks
     * have passed.
     */
    private int phase;

    LightLeakFilter(RenderContext2 context) {
        super(407, context);
    }

    /**
     * Reads program.programId, so it must run after super.prepare has compiled the program.
     * overlayTexture starts as frame 0, which is why the first swap in advanceFrame loads
     * frames[1].
     */
    private void loadTextureHandles() throws GlException {
        overlayTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_LOVE_LIGHT_LEAK_00000);
        tmapTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GL_LOVESTRUCK_TMAP);
        hasOverlayHandle = GlUtil.getUniformLocation(program.programId, "hasOverlay");
        sTextureTMHandle = GlUtil.getUniformLocation(program.programId, "sTextureTM");
        sTexture0Handle = GlUtil.getUniformLocation(program.programId, "sTexture0");
    }

    /**
     * Both textures are bound on every overlay draw, even when hasOverlay is 0, with the leak
     * frame on unit 2 and TMAP on unit 3.
     */
    private void bindUniforms() {
        // hasOverlay is 1 only in phase 4, the same phase in which advanceFrame animates the
        // frames.
        if (phase == 4) {
            GlUtil.setUniformInt(hasOverlayHandle, 1);
        } else {
            GlUtil.setUniformInt(hasOverlayHandle, 0);
        }
        GlUtil.bindTexture(2, sTexture0Handle, overlayTexture, TextureParam.CLAMP_TO_EDGE);
        GlUtil.bindTexture(3, sTextureTMHandle, tmapTexture, TextureParam.CLAMP_TO_EDGE);
    }

    /**
     * Runs once per draw after the first. The phase check comes before the frame check, so the
     * call whose tick enters phase 4 can also swap a frame.
     */
    private void advanceFrame() {
        if (phaseTimer.tryTick()) {
            phase++;
            if (phase > 4) {
                phase = 0;
            }
        }
        // The && evaluates tryTick first, so frame ticks are used up in phases 0 to 3 without
        // advancing anything.
        if (frameTimer.tryTick() && phase == 4) {
            frameIndex++;
            // Wraps after the last entry: index 81 steps to 82, which resets to 0 and loops the 82
            // frames.
            if (frameIndex >= 82) {
                frameIndex = 0;
            }
            // The previous frame's texture is deleted before the next is loaded, so only one leak
            // frame is held at a time.
            if (overlayTexture != -1) {
                GlUtil.deleteTexture(overlayTexture);
            }
            overlayTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), frames[frameIndex]);
        }
    }

    /**
     * The first call only draws the effect and sets preDraw; later calls also draw the overlay and
     * advance the animation.
     */
    @Override
    public void draw(
            float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexCount,
            float[] texMatrix, FloatBuffer texCoords, int texOffset, int texCount, boolean cs) {
        if (!preDraw) {
            preDraw = true;
            renderer.setFlag(true);
            effect.draw(mvpMatrix, vertices, vertexOffset, vertexCount, texMatrix, texCoords, texOffset, texCount);
            renderer.endPass();
        } else {
            // With cs, the effect gets its own pass first and the overlay mesh is drawn on top,
            // with the 90/270-degree flip applied to the overlay. Without cs, the overlay is drawn
            // inside the pass and the flip applies to the effect drawn after it.
            if (cs) {
                renderer.setFlag(true);
                effect.draw(mvpMatrix, vertices, vertexOffset, vertexCount, texMatrix, texCoords, texOffset, texCount);
                renderer.endPass();
                if (flipIndex > -1) {
                    renderer.setFlip(flipIndex, rotation == 90 || rotation == 270);
                }
                renderer.bindProgram(program, mesh.positions, mesh.texCoords, vertexCount, texCount);
                bindUniforms();
                renderer.drawMesh(program, mesh.indices, mesh.indexCount);
                if (flipIndex > -1) {
                    renderer.resetFlip();
                }
            } else {
                renderer.setFlag(true);
                renderer.bindProgram(program, mesh.positions, mesh.texCoords, vertexCount, texCount);
                bindUniforms();
                renderer.drawMesh(program, mesh.indices, mesh.indexCount);
                renderer.endPass();
                if (flipIndex > -1) {
                    renderer.setFlip(flipIndex, rotation == 90 || rotation == 270);
                }
                effect.draw(mvpMatrix, vertices, vertexOffset, vertexCount, texMatrix, texCoords, texOffset, texCount);
                if (flipIndex > -1) {
                    renderer.resetFlip();
                }
            }
            // Comes after the overlay draw, so the first call to draw never advances the phase or
            // frame timers.
            advanceFrame();
        }
    }

    /**
     * Returns false if the base prepare fails or a GlException occurs while loading textures; in
     * that case initFrames is skipped and frames stays empty.
     */
    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                loadTextureHandles();
                initFrames();
                return true;
            } catch (GlException ignored) {
            }
        }
        return false;
    }

    /**
     * Deletes the current leak frame and the TMAP texture after the base release.
     */
    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(overlayTexture);
        GlUtil.deleteTexture(tmapTexture);
    }

    /**
     * Fills slots 0 to 81 in order, so frames[i] is the i-th leak asset; the array size and the
     * wrap limit in advanceFrame must both stay at 82.
     */
    private void initFrames() {
        frames[0] = MediaAsset.GL_LOVE_LIGHT_LEAK_00000;
        frames[1] = MediaAsset.GL_LOVE_LIGHT_LEAK_00001;
        frames[2] = MediaAsset.GL_LOVE_LIGHT_LEAK_00002;
        frames[3] = MediaAsset.GL_LOVE_LIGHT_LEAK_00003;
        frames[4] = MediaAsset.GL_LOVE_LIGHT_LEAK_00004;
        frames[5] = MediaAsset.GL_LOVE_LIGHT_LEAK_00005;
        frames[6] = MediaAsset.GL_LOVE_LIGHT_LEAK_00006;
        frames[7] = MediaAsset.GL_LOVE_LIGHT_LEAK_00007;
        frames[8] = MediaAsset.GL_LOVE_LIGHT_LEAK_00008;
        frames[9] = MediaAsset.GL_LOVE_LIGHT_LEAK_00009;
        frames[10] = MediaAsset.GL_LOVE_LIGHT_LEAK_00010;
        frames[11] = MediaAsset.GL_LOVE_LIGHT_LEAK_00011;
        frames[12] = MediaAsset.GL_LOVE_LIGHT_LEAK_00012;
        frames[13] = MediaAsset.GL_LOVE_LIGHT_LEAK_00013;
        frames[14] = MediaAsset.GL_LOVE_LIGHT_LEAK_00014;
        frames[15] = MediaAsset.GL_LOVE_LIGHT_LEAK_00015;
        frames[16] = MediaAsset.GL_LOVE_LIGHT_LEAK_00016;
        frames[17] = MediaAsset.GL_LOVE_LIGHT_LEAK_00017;
        frames[18] = MediaAsset.GL_LOVE_LIGHT_LEAK_00018;
        frames[19] = MediaAsset.GL_LOVE_LIGHT_LEAK_00019;
        frames[20] = MediaAsset.GL_LOVE_LIGHT_LEAK_00020;
        frames[21] = MediaAsset.GL_LOVE_LIGHT_LEAK_00021;
        frames[22] = MediaAsset.GL_LOVE_LIGHT_LEAK_00022;
        frames[23] = MediaAsset.GL_LOVE_LIGHT_LEAK_00023;
        frames[24] = MediaAsset.GL_LOVE_LIGHT_LEAK_00024;
        frames[25] = MediaAsset.GL_LOVE_LIGHT_LEAK_00025;
        frames[26] = MediaAsset.GL_LOVE_LIGHT_LEAK_00026;
        frames[27] = MediaAsset.GL_LOVE_LIGHT_LEAK_00027;
        frames[28] = MediaAsset.GL_LOVE_LIGHT_LEAK_00028;
        frames[29] = MediaAsset.GL_LOVE_LIGHT_LEAK_00029;
        frames[30] = MediaAsset.GL_LOVE_LIGHT_LEAK_00030;
        frames[31] = MediaAsset.GL_LOVE_LIGHT_LEAK_00031;
        frames[32] = MediaAsset.GL_LOVE_LIGHT_LEAK_00032;
        frames[33] = MediaAsset.GL_LOVE_LIGHT_LEAK_00033;
        frames[34] = MediaAsset.GL_LOVE_LIGHT_LEAK_00034;
        frames[35] = MediaAsset.GL_LOVE_LIGHT_LEAK_00035;
        frames[36] = MediaAsset.GL_LOVE_LIGHT_LEAK_00036;
        frames[37] = MediaAsset.GL_LOVE_LIGHT_LEAK_00037;
        frames[38] = MediaAsset.GL_LOVE_LIGHT_LEAK_00038;
        frames[39] = MediaAsset.GL_LOVE_LIGHT_LEAK_00039;
        frames[40] = MediaAsset.GL_LOVE_LIGHT_LEAK_00040;
        frames[41] = MediaAsset.GL_LOVE_LIGHT_LEAK_00041;
        frames[42] = MediaAsset.GL_LOVE_LIGHT_LEAK_00042;
        frames[43] = MediaAsset.GL_LOVE_LIGHT_LEAK_00043;
        frames[44] = MediaAsset.GL_LOVE_LIGHT_LEAK_00044;
        frames[45] = MediaAsset.GL_LOVE_LIGHT_LEAK_00045;
        frames[46] = MediaAsset.GL_LOVE_LIGHT_LEAK_00046;
        frames[47] = MediaAsset.GL_LOVE_LIGHT_LEAK_00047;
        frames[48] = MediaAsset.GL_LOVE_LIGHT_LEAK_00048;
        frames[49] = MediaAsset.GL_LOVE_LIGHT_LEAK_00049;
        frames[50] = MediaAsset.GL_LOVE_LIGHT_LEAK_00050;
        frames[51] = MediaAsset.GL_LOVE_LIGHT_LEAK_00051;
        frames[52] = MediaAsset.GL_LOVE_LIGHT_LEAK_00052;
        frames[53] = MediaAsset.GL_LOVE_LIGHT_LEAK_00053;
        frames[54] = MediaAsset.GL_LOVE_LIGHT_LEAK_00054;
        frames[55] = MediaAsset.GL_LOVE_LIGHT_LEAK_00055;
        frames[56] = MediaAsset.GL_LOVE_LIGHT_LEAK_00056;
        frames[57] = MediaAsset.GL_LOVE_LIGHT_LEAK_00057;
        frames[58] = MediaAsset.GL_LOVE_LIGHT_LEAK_00058;
        frames[59] = MediaAsset.GL_LOVE_LIGHT_LEAK_00059;
        frames[60] = MediaAsset.GL_LOVE_LIGHT_LEAK_00060;
        frames[61] = MediaAsset.GL_LOVE_LIGHT_LEAK_00061;
        frames[62] = MediaAsset.GL_LOVE_LIGHT_LEAK_00062;
        frames[63] = MediaAsset.GL_LOVE_LIGHT_LEAK_00063;
        frames[64] = MediaAsset.GL_LOVE_LIGHT_LEAK_00064;
        frames[65] = MediaAsset.GL_LOVE_LIGHT_LEAK_00065;
        frames[66] = MediaAsset.GL_LOVE_LIGHT_LEAK_00066;
        frames[67] = MediaAsset.GL_LOVE_LIGHT_LEAK_00067;
        frames[68] = MediaAsset.GL_LOVE_LIGHT_LEAK_00068;
        frames[69] = MediaAsset.GL_LOVE_LIGHT_LEAK_00069;
        frames[70] = MediaAsset.GL_LOVE_LIGHT_LEAK_00070;
        frames[71] = MediaAsset.GL_LOVE_LIGHT_LEAK_00071;
        frames[72] = MediaAsset.GL_LOVE_LIGHT_LEAK_00072;
        frames[73] = MediaAsset.GL_LOVE_LIGHT_LEAK_00073;
        frames[74] = MediaAsset.GL_LOVE_LIGHT_LEAK_00074;
        frames[75] = MediaAsset.GL_LOVE_LIGHT_LEAK_00075;
        frames[76] = MediaAsset.GL_LOVE_LIGHT_LEAK_00076;
        frames[77] = MediaAsset.GL_LOVE_LIGHT_LEAK_00077;
        frames[78] = MediaAsset.GL_LOVE_LIGHT_LEAK_00078;
        frames[79] = MediaAsset.GL_LOVE_LIGHT_LEAK_00079;
        frames[80] = MediaAsset.GL_LOVE_LIGHT_LEAK_00080;
        frames[81] = MediaAsset.GL_LOVE_LIGHT_LEAK_00081;
    }

}
