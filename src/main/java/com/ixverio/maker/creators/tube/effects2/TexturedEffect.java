/*
 * Shared base for effects that draw the stage together with one quad carrying up to three
 * textures: a primary overlay, an optional secondary and an optional tmap. A resource id above
 * zero means the texture is present and -1 leaves it out, and the checks in loadResources,
 * setUniforms and release follow that rule. draw chooses whether the stage or the textured quad
 * goes into the frame and which goes into the layer; subclasses can extend loadResources and
 * setUniforms, as CineEffect does, calling the base version first.
 */
package com.ixverio.maker.creators.tube.effects2;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;

// Generic shader with a couple texture overlays
abstract class TexturedEffect extends Effect {

    private int textureId;
    protected final int primaryRes;
    /**
     * Starts at -1 and is not final, so a subclass may set a positive id before load to bind a
     * second overlay on unit 3.
     */
    protected int secondaryRes;
    private int secondaryTexture;
    private int tmapTexture;
    protected final int tmapRes;
    private int texture0Handle;
    private int texture00Handle;
    private int tmapHandle;

    TexturedEffect(int effectId, GlContext renderer, int primaryRes, int tmapRes) {
        super(effectId, renderer);
        this.primaryRes = primaryRes;
        this.tmapRes = tmapRes;
        this.secondaryRes = -1;
    }

    @Override
    public void draw(float[] cameraViewProj, FloatBuffer vtxBuf, int coordsPerVtx,
                     int vtxStride, float[] texMatrix, FloatBuffer tex2DBuf,
                     int coordsPerTex, int texStride, boolean underlyingTextureIs2D) {
        if (!preDraw) {
            preDraw = true;
            renderer.beginFrame(true, rotation==90 || rotation==270);
            stage.draw(cameraViewProj, vtxBuf, coordsPerVtx, vtxStride, texMatrix, tex2DBuf,coordsPerTex, texStride);
            renderer.endFrame();
            // wide renderers continue into the effect pass
            if (!renderer.isWide()) return;
        }
        // 2D underlying texture: stage into the frame, textured quad into the layer if one is set;
        // otherwise the quad fills the frame and the stage is drawn into the layer.
        if (underlyingTextureIs2D) {
            renderer.beginFrame(true, rotation==90 || rotation==270);
            stage.draw(cameraViewProj, vtxBuf, coordsPerVtx, vtxStride, texMatrix, tex2DBuf,coordsPerTex, texStride);
            renderer.endFrame();
            if (layer>-1) renderer.beginLayer(layer, rotation==90 || rotation==270);
            renderer.bindGeometry(program, quad.vertices, quad.texCoords, vtxStride, texStride);
            setUniforms();
            renderer.drawElements(program, quad.indices, quad.indexCount);
            if (layer>-1) renderer.endLayer();
        }
        else {
            renderer.beginFrame(true, rotation==90 || rotation==270);
            renderer.bindGeometry(program, quad.vertices, quad.texCoords, vtxStride, texStride);
            setUniforms();
            renderer.drawElements(program, quad.indices, quad.indexCount);
            renderer.endFrame();
            if (layer>-1) renderer.beginLayer(layer, rotation==90 || rotation==270);
            stage.draw(cameraViewProj, vtxBuf, coordsPerVtx, vtxStride, texMatrix, tex2DBuf,coordsPerTex, texStride);
            if (layer>-1) renderer.endLayer();
        }
    }

    public boolean load() {
        if (super.load()) {
            try {
                loadResources();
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
        GlUtils.deleteTexture(textureId);
        // secondaryTexture may hold the primary id through the fallback in loadResources, so it is
        // deleted only when it came from its own resource; otherwise the same id would be deleted
        // twice.
        if (secondaryRes > 0) GlUtils.deleteTexture(secondaryTexture);
        if (tmapRes > 0) GlUtils.deleteTexture(tmapTexture);
        textureId = 0;
        secondaryTexture = 0;
        tmapTexture = 0;
    }

    protected void loadResources() throws GlException {
        if (primaryRes > 0) textureId = GlUtils.loadTexture(primaryRes);
        if (secondaryRes > 0) {
            secondaryTexture = GlUtils.loadTexture(secondaryRes);
        }
        else {
			// fall back to the primary texture
			secondaryTexture = textureId;
		}
        if (tmapRes > 0) tmapTexture = GlUtils.loadTexture(tmapRes);

        // The tmap handle is looked up only when a texture id was actually obtained, which also
        // covers a tmapRes of -1.
        if (tmapTexture > 0) {
            tmapHandle = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        }
        if (primaryRes > 0) {
            texture0Handle = GlUtils.getUniformLocation(program.programId, "sTexture0");
        }
        if (secondaryRes > 0) {
            texture00Handle = GlUtils.getUniformLocation(program.programId, "sTexture00");
        }
    }

    protected void setUniforms() {
        if (primaryRes > 0) {
            // Units 2, 3 and 4 hold primary, secondary and tmap, matching the handles looked up in
            // loadResources.
            GlUtils.bindTexture(2, texture0Handle, textureId,
                    GlWrapMode.LINEAR);
        }
        if (secondaryRes > 0) {
            GlUtils.bindTexture(3, texture00Handle, 
					secondaryTexture, GlWrapMode.LINEAR);
        }

        if (tmapRes > 0)  {
            GlUtils.bindTexture(4, tmapHandle, tmapTexture,
                    GlWrapMode.CLAMP_TO_EDGE);
        }
    }

}
