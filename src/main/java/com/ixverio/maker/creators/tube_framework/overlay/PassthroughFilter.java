/*
 * Pass with id 500 that draws the effect with the renderer flag cleared, wrapping the draw in the
 * rotation flip when flipIndex is set.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.ShaderProvider;
import com.ixverio.maker.creators.tube_framework.effects.DrawPhase;

import java.nio.FloatBuffer;

/**
 * A RenderPass that only draws the wrapped effect, with no overlay of its own.
 */
public class PassthroughFilter extends RenderPass {

    public PassthroughFilter(RenderContext2 context) {
        super(500, context);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texCoords, int texOffset, int texCount, boolean cs) {
        // Overlay passes set this flag true; here it is false, and the flip for rotations of 90 or
        // 270 wraps only the effect draw.
        renderer.setFlag(false);
        if (flipIndex > -1) {
            renderer.setFlip(flipIndex, rotation == 90 || rotation == 270);
        }
        effect.draw(mvpMatrix, vertices, vertexOffset, vertexCount, texMatrix, texCoords, texOffset, texCount);
        if (flipIndex > -1) {
            renderer.resetFlip();
        }
    }

    @Override
    public boolean prepare() {
        boolean ok = true;
        // Releasing first lets prepare run again without keeping the previous program.
        if (null != program) {
            release();
        }
        // The second argument is true only when the effect draws in the PRE_DRAW phase.
        program = ShaderProvider.getInstance().getProgram(passId, effect.getDrawPhase() == DrawPhase.PRE_DRAW);
        try {
            // The effect is disabled before compiling. A NullPointerException or GlException from
            // either step makes prepare return false, and program keeps the value fetched from the
            // provider.
            effect.setEnabled(false);
            program = RenderContext2.compileProgram(program);
        } catch (NullPointerException | GlException e) {
            ok = false;
        }
        return ok;
    }

}
