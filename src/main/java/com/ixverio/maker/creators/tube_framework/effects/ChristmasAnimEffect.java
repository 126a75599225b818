/*
 * Plays a one-shot frame animation by registering an ordered list of image assets with the
 * FrameEffect base class. The base class receives the render context and the value 46, and
 * loadTextures is the hook where the frames are supplied. loadTextures adds 71 frames and then
 * sets two fields the base class reads: loop, which is turned off so the sequence is not repeated,
 * and scale, which is read from the themes directory.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

/**
 * Holds no state of its own: the frame list, loop flag and scale all live in FrameEffect and are
 * filled in by loadTextures.
 */
class ChristmasAnimEffect extends FrameEffect {
    ChristmasAnimEffect(RenderContext2 c) {
        // The 46 is passed through unchanged to FrameEffect along with the render context.
        super(c, 46);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.FrameEffect
    protected void loadTextures() {
        // Frames are added in ascending asset order, 120 through 190 inclusive, which makes 71
        // calls. The order of these calls is the order in which the frames are registered, so
        // inserting, removing or reordering a line changes the sequence.
        addFrame(MediaAsset.CHRISTAMAS_ANIM_120);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_121);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_122);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_123);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_124);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_125);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_126);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_127);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_128);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_129);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_130);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_131);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_132);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_133);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_134);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_135);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_136);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_137);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_138);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_139);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_140);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_141);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_142);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_143);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_144);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_145);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_146);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_147);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_148);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_149);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_150);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_151);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_152);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_153);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_154);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_155);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_156);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_157);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_158);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_159);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_160);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_161);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_162);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_163);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_164);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_165);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_166);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_167);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_168);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_169);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_170);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_171);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_172);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_173);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_174);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_175);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_176);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_177);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_178);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_179);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_180);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_181);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_182);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_183);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_184);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_185);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_186);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_187);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_188);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_189);
        addFrame(MediaAsset.CHRISTAMAS_ANIM_190);
        // Set after the frames are added. With looping off, the base class is expected to stop at
        // the end of the sequence instead of wrapping back to the first frame.
        this.loop = false;
        // Scale comes from FilePaths.loadFloatValue, looked up in the themes directory and keyed
        // by the last frame's asset, not computed here. The loaded value replaces whatever scale
        // the base class held before loadTextures ran.
        this.scale = FilePaths.loadFloatValue(FilePaths.getThemesDirectory(), MediaAsset.CHRISTAMAS_ANIM_190);
    }
}
