/*
 * Holds the shared state of one shader effect: its GL context, shader id, draw phase, mesh, and a
 * model matrix built from scale, translation and rotation fields. prepareProgram must run before
 * draw, because subclass draw methods pass shaderProgram to the context, and release frees that
 * program again. Subclass draw methods call applyTransform on the incoming matrix and hand
 * modelMatrix to the context. The empty hooks run only where a subclass calls them.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.ExternalShaderProgram;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.MeshData;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.FrameListener;
import com.ixverio.maker.creators.tube_framework.render2.Orientation;
import com.ixverio.maker.creators.tube_framework.render2.ShaderProvider;

import java.nio.FloatBuffer;

public abstract class BaseEffect {

    private static final String TAG = BaseEffect.class.getSimpleName();


    protected final RenderContext2 glContext;
    protected final int shaderId;
    protected final int variantId;
    /**
     * Read by prepareProgram to choose the pre-draw shader variant, and by TubeRenderer to decide
     * how this effect is combined with the main pass.
     */
    protected final DrawPhase drawPhase;

    protected FrameListener listener;
    protected ExternalShaderProgram shaderProgram;
    protected MeshData geometry;
    protected Orientation orientation;

    /**
     * Reused every frame: applyTransform overwrites all 16 entries, so subclasses read it only
     * after that call.
     */
    protected final float modelMatrix[] = new float[16];
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float scaleZ = 1.0f;
    protected float translateX = 0.0f;
    protected float translateY = 0.0f;
    protected float rotation = 0.0f;


    public BaseEffect(RenderContext2 glContext, int variantId, int shaderId, DrawPhase preDraw) {
        this.glContext = glContext;
        this.shaderId = shaderId;
        this.variantId = variantId;
        this.drawPhase = preDraw;

        geometry = MeshData.defaultMesh();
    }

    public DrawPhase getDrawPhase() {
        return drawPhase;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void prepareProgram(boolean isExternal) {
        // release is virtual, so a re-prepare also runs subclass cleanup, such as deleting an
        // overlay texture, before the new program is fetched.
        if (shaderProgram != null) release();

        // The preDraw flag is true only for PRE_DRAW effects; ShaderProvider combines it with
        // isExternal to decide whether the external sampler keyword stays in the fragment source.
        shaderProgram = ShaderProvider.getInstance().getExternalProgram(shaderId, drawPhase == DrawPhase.PRE_DRAW, isExternal);
        shaderProgram = RenderContext2.linkProgram(shaderProgram);
    }

    protected void applyTransform(float src[]) {
        boolean changed = false;
        System.arraycopy(src, 0, modelMatrix, 0, 16);

        if (scaleX != 1.0f || scaleY != 1.0f || scaleZ != 1.0f) {
            float s[] = new float[16];
            // scaleX scales both axes, scaleY and scaleZ the x and the y axis.
            MatrixUtils.diagonal(new float[]{scaleX * scaleY, scaleX * scaleZ, 1.0f}, s);
            // The scale matrix premultiplies src, so scaleX 2, scaleY 0.5 and scaleZ 1 give an x
            // factor of 1 and a y factor of 2.
            MatrixUtils.multiply(s, src, modelMatrix);
            changed = true;
        }

        if (translateX != 0.0f || translateY != 0.0f) {
            float t[] = new float[16];
            // Offsets are negated and multiplied on the right of the current matrix, so translateX
            // 0.25 builds a translation of -0.25 along x.
            MatrixUtils.translation(new float[]{-translateX, -translateY, 0.0f}, t);
            MatrixUtils.multiply(modelMatrix, t, modelMatrix);
            changed = true;
        }

        if (rotation != 0.0f) {
            float r[] = new float[16];
            // The angle is negated as well, and the rotation is applied after the scale and the
            // translation.
            MatrixUtils.rotationZ(-rotation, r);

            float m[] = new float[16];
            MatrixUtils.copy(modelMatrix, m);

            MatrixUtils.multiply(m, r, modelMatrix);
            changed = true;
        }

        if (!changed)
            System.arraycopy(src, 0, modelMatrix, 0, 16);
    }

    public abstract void draw(
            float matrix[],
            FloatBuffer vertexData,
            int vertexOffset,
            int vertexStride,
            float texTransformMatrix[],
            FloatBuffer texCoordinateData,
            int texCoordOffset,
            int texCoordStride
    );

    protected void onPreDraw() {
    }


    protected void onLocateUniforms() {
    }

    protected void onBindUniforms() {

    }

    public void release() {
        // Requires a prepared program, since its ids are read directly; clearing the field
        // afterwards lets the next prepareProgram skip the release step.
        RenderContext2.deleteProgram(
                shaderProgram.programId,
                shaderProgram.vertexShaderId,
                shaderProgram.fragmentShaderId
        );

        shaderProgram = null;
    }
}
