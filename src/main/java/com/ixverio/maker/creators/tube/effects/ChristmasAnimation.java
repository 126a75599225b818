/*
 * Builds a one-shot frame animation by registering a fixed run of image assets on a
 * FrameSequenceFilter. The constructor passes the GL context and the value 46 to the base class
 * and turns on key use. The base class later calls loadFrames, which appends 71 frames in
 * ascending order, disables looping and reads a scale factor stored alongside the last frame.
 * Frame count, order and non-looping playback are all fixed here, so any change to the sequence
 * means editing this list.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

class ChristmasAnimation extends FrameSequenceFilter {
    /**
     * Passes 46 to the base constructor unchanged; the flag below is assigned only after super
     * returns, so it replaces whatever the base constructor left there.
     */
    ChristmasAnimation(GlContext glContext) {
        super(glContext, 46);

        this.useKeys = true;
    }

    /**
     * Overrides the base hook that fills the frame list; nothing here guards against a second
     * call, so a repeat call would append every frame again.
     */
    @Override
    protected void loadFrames() {
        // Frames are appended from 120 through 190 with no gaps, 71 in all; the call order is the
        // order they are registered.
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_120);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_121);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_122);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_123);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_124);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_125);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_126);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_127);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_128);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_129);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_130);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_131);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_132);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_133);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_134);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_135);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_136);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_137);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_138);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_139);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_140);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_141);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_142);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_143);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_144);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_145);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_146);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_147);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_148);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_149);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_150);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_151);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_152);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_153);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_154);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_155);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_156);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_157);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_158);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_159);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_160);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_161);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_162);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_163);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_164);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_165);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_166);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_167);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_168);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_169);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_170);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_171);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_172);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_173);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_174);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_175);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_176);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_177);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_178);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_179);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_180);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_181);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_182);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_183);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_184);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_185);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_186);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_187);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_188);
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_189);
        // The final frame, 190, is also the asset key used below to look up the scale value.
        this.addFrame(MediaAsset.CHRISTAMAS_ANIM_190);

        // Set after the frames are added, so the sequence plays once instead of repeating.
        this.looping = false;

        // The scale is read through FilePaths from the themes directory, keyed by the last frame's
        // asset rather than by a separate entry.
        this.frameScale = FilePaths.loadFloatValue(FilePaths.getThemesDirectory(), MediaAsset.CHRISTAMAS_ANIM_190);
    }
}
