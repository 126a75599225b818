/*
 * Runs after the main pass and applies a stored overlay texture over the frame with a random
 * strength on each draw. The overlay texture and three uniform locations come from prepareProgram.
 * Each draw picks a new strength, builds a rotated and aspect-corrected matrix for the overlay,
 * and binds all three uniforms before unbinding. release also deletes the overlay texture.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;

import java.nio.FloatBuffer;

class RandomizedOverlayEffect extends BaseEffect
{
    private final float mvpMatrix[] = new float[16];
    private final float _rotationMatrix[] = new float[16];
    private final float _defaultMatrix[] = new float[16];
    private int overlayTexture;

    private int valueLocation;
    private int textureLocation;
    private int mvpLocation;

    private float randomValue = 1.0f;

    RandomizedOverlayEffect(RenderContext2 glContext)
    {
        // POST_DRAW makes ShaderProvider drop the external sampler keyword when the renderer is
        // external, and it makes TubeRenderer.isPostDraw return true.
        super(glContext, 34, 18, DrawPhase.POST_DRAW);
    }

    /**
     * Rebuilt on every draw, so changes in orientation or aspect ratio apply at once. Sideways
     * orientations rotate by -pi/2 and scale x by 1/aspect; the others rotate by +pi/2 and scale
     * y. For example, an aspect of 16/9 gives a factor of 0.5625.
     */
    private void buildMatrices()
    {
        MatrixUtils.identity(_defaultMatrix);
        MatrixUtils.identity(_rotationMatrix);
        if(orientation.isSideways()) {
            MatrixUtils.rotateZ(_rotationMatrix, _defaultMatrix, -1.570795f);
            MatrixUtils.diagonal(new float[]{1.0f / glContext.getAspectRatio(), 1.0f, 1.0f}, _rotationMatrix);
        }
        else {
            MatrixUtils.rotateZ(_rotationMatrix, _defaultMatrix, 1.570795f);
            MatrixUtils.diagonal(new float[]{1.0f, 1.0f / glContext.getAspectRatio(), 1.0f}, _rotationMatrix);
        }
        MatrixUtils.multiply(_defaultMatrix, _rotationMatrix, mvpMatrix);
    }

    @Override
    public void prepareProgram(boolean isExternal)
    {
        super.prepareProgram(isExternal);
        valueLocation = GlUtil.getUniformLocation(shaderProgram.programId, "cValue");
        textureLocation = GlUtil.getUniformLocation(shaderProgram.programId, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(shaderProgram.programId, "uOverlayMVPMatrix");
        // Loaded for every prepared program; the base prepareProgram first calls this class's
        // release, which deletes the previous texture.
        overlayTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.LEAK_ADD_BLEND);
    }

    @Override
    public void draw(float[] transformMatrix, FloatBuffer vertexData, int vertexOffset, int vertexStride, float[] texTransformMatrix, FloatBuffer texCoordinateData, int texCoordOffset, int texCoordStride)
    {
        onPreDraw();
        applyTransform(transformMatrix);
        // Draws the default mesh's own buffers, not the caller's vertexData.
        glContext.draw(
                shaderProgram,
                modelMatrix,
                geometry.vertices, vertexStride,
                texTransformMatrix,
                geometry.texCoords, texCoordOffset, texCoordStride
        );
        buildMatrices();
        onBindUniforms();
        glContext.unbind(shaderProgram, geometry.indexCount, geometry.indices);
    }

    @Override
    protected void onPreDraw()
    {
        randomValue = (float)Math.random();
        // Maps Math.random's [0, 1) onto [0.2, 1.0), so 0.5 becomes 0.6 and the uniform never
        // falls below 0.2.
        randomValue = randomValue * 0.8f + 0.2f;
    }

    @Override
    protected void onBindUniforms()
    {
        GlUtil.setUniform1f(valueLocation, randomValue);
        GlUtil.bindTexture(1, textureLocation, overlayTexture, TextureParam.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix(mvpLocation, 1, false, mvpMatrix, 0);
    }

    @Override
    public void release() {
        super.release();

        GlUtil.deleteTexture(overlayTexture);
    }
}
