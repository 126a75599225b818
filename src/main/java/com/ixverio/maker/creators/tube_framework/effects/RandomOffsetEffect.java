/*
 * Overlays the SHAPES texture on the default quad and shifts it by random integer offsets passed
 * as cValueH and cValueV. A throttle built at frequency 20 limits how often new offsets are drawn.
 * Uniform handles and the texture id are obtained in onLocateUniforms after the base program is
 * prepared. release deletes that texture in addition to the base cleanup. Each draw runs in this
 * order: update offsets, apply the transform, begin the pass on the default buffers, bind the
 * uniforms and texture, then end the pass.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;
import java.util.Random;

class RandomOffsetEffect extends BaseEffect {
    private int cValueHHandle;
    private int cValueVHandle;
    private int sTextureHandle;
    private int textureId;
    private final float[] mvpMatrix = new float[16];
    private final float[] overlayMatrix = new float[16];
    /**
     * Always one of 0, 1 or 2 once set, from nextInt(3). Both offsets start at 0 until the first
     * accepted tick.
     */
    private int offsetH = 0;
    private int offsetV = 0;
    private final Random random = new Random();
    private final Throttle timer = Throttle.fromFrequency(20);

    RandomOffsetEffect(RenderContext2 c) {
        super(c, 37, 26, DrawPhase.POST_DRAW);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void prepareProgram(boolean initScale) {
        super.prepareProgram(initScale);
        // The texture id is loaded in this call too, so calling prepareProgram again reloads it
        // through FilePaths.
        onLocateUniforms();
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void draw(float[] mvpTransform, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] captureTransform, FloatBuffer texCoordBuffer, int texCoordsPerVertex, int texCoordStride) {
        onPreDraw();
        applyTransform(mvpTransform);
        RenderPass.begin(this.shaderProgram, this.modelMatrix, Orientation.defaultVertexBuffer, vertexStride, captureTransform, Orientation.defaultTexCoordBuffer, texCoordsPerVertex, texCoordStride);
        onBindUniforms();
        RenderPass.end(this.shaderProgram, Orientation.drawMode, Orientation.vertexCount);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void release() {
        super.release();
        // Deletes the texture id that onLocateUniforms obtained, after the base release.
        GlUtil.deleteTexture(this.textureId);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onPreDraw() {
        // Offsets change only when the throttle allows. Between ticks, the previous pair is
        // uploaded unchanged on every draw.
        if (this.timer.tryTick()) {
            this.offsetH = this.random.nextInt(3);
            // Only 0 or 1. Together with offsetH, this gives six possible combinations.
            this.offsetV = this.random.nextInt(2);
        }
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onBindUniforms() {
        GlUtil.setUniform1f(this.cValueHHandle, (float) this.offsetH);
        GlUtil.setUniform1f(this.cValueVHandle, (float) this.offsetV);
        // Binds the overlay to texture unit 1 with edge clamping, through the sTexture0 sampler
        // handle.
        GlUtil.bindTexture(1, this.sTextureHandle, this.textureId, TextureParam.CLAMP_TO_EDGE);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onLocateUniforms() {
        this.cValueHHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "cValueH");
        this.cValueVHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "cValueV");
        this.sTextureHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "sTexture0");
        // Kept here so that the handles and the texture are always obtained together whenever
        // uniforms are located.
        this.textureId = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.SHAPES);
    }
}
