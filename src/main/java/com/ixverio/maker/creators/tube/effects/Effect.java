/*
 * Abstract base for OpenGL draw effects. It holds the GL context, a shader id, a draw phase, a
 * mesh and scale, translate and rotation fields; the mesh is a default quad unless a subclass
 * replaces it. loadProgram builds a ShaderProgram through ShaderManager and compiles it, and it
 * must run before draw, because the subclass draw methods use both program and mesh. Those draw
 * methods call computeMvp to fold the transform fields into mvpMatrix before passing it to
 * GlContext.prepareDraw. releaseProgram deletes the GL program and sets it to null, so a later
 * loadProgram starts fresh.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube.filters.RenderCallback;
import com.ixverio.maker.creators.tube.filters.ShaderManager;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;
import com.ixverio.maker.creators.tube.opengl.QuadMesh;
import com.ixverio.maker.creators.tube.opengl.ShaderProgram;

import java.nio.FloatBuffer;

public abstract class Effect {

    private static final String TAG = Effect.class.getSimpleName();

    protected final GlContext glContext;
    protected final int shaderId;
    /**
     * Chooses the shader variant in loadProgram. PRE_DRAW keeps an external sampler; any other
     * phase lets ShaderManager swap it to sampler2D when the texture is external.
     */
    protected final DrawTiming phase;
    protected RenderCallback listener;

    /**
     * Starts at 0, is set only by the two-argument setOrientation and is read by getTime.
     */
    protected float time;

    protected Orientation orientation;
    protected final float[] mvpMatrix = new float[16];
    protected ShaderProgram program;
    protected final int typeId;
    protected QuadMesh mesh;

    protected float scale = 1.0f;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float translateX = 0.0f;
    protected float translateY = 0.0f;
    protected float rotation = 0.0f;

    public Effect(GlContext glContext, int type, int shader, DrawTiming phase) {
        this.glContext = glContext;
        this.shaderId = shader;
        typeId = type;
        this.phase = phase;

        mesh = QuadMesh.createQuad();
        time = 0;
    }

    /**
     * Base effects report -1, and VideoRenderer.getEffectTimestamp passes this value through
     * unchanged.
     */
    public long getTimestamp() {
        return -1;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOrientation(Orientation orientation, float time) {
        this.orientation = orientation;
        this.time = time;
    }

    protected void onCreated() {
    }

    protected void applyUniforms() {
    }

    public void setListener(RenderCallback callback) {
        this.listener = callback;
    }

    /**
     * Releasing first stops a reload from leaving the previous GL program and its shaders
     * allocated.
     */
    public void loadProgram(boolean isTexExternal) {
        if (program != null) {
            releaseProgram();
        }

        program = ShaderManager.getInstance().createProgram(shaderId, (phase == DrawTiming.PRE_DRAW), isTexExternal);
        // The program returned by compileProgram replaces the one ShaderManager built, and draw
        // uses the returned one.
        program = GlContext.compileProgram(program);
    }

    abstract public void draw(float[] matrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texVertexBuffer, int texCoordsPerVertex, int texVertexStride);

    protected void beforeDraw() {
    }

    /**
     * Starts from a copy of baseMatrix and applies each transform only when its fields differ from
     * identity values, so an untransformed effect gets baseMatrix unchanged. The scale factors
     * multiply together: scale 2, scaleX 0.5 and scaleY 1 give x 1.0 and y 2.0. That step still
     * runs, because the test looks at each field and not at the products.
     */
    protected void computeMvp(float[] baseMatrix) {
        boolean hasTransformation = false;

        System.arraycopy(baseMatrix, 0, mvpMatrix, 0, 16);
        if ((scale != 1.0f) || (scaleX != 1.0f) || (scaleY != 1.0f)) {
            float[] transformMatrix = new float[16];
            float[] scaleValues = new float[]{scale * scaleX, scale * scaleY, 1.0f};
            MatrixUtils.scale(scaleValues, transformMatrix);
            MatrixUtils.multiply(transformMatrix, baseMatrix, mvpMatrix);

            hasTransformation = true;
        }
        if ((translateX != 0) || (translateY != 0)) {
            float[] transformMatrix = new float[16];
            float[] direction = new float[]{-translateX, -translateY, 0};
            MatrixUtils.translate(direction, transformMatrix);
            MatrixUtils.multiply(mvpMatrix, transformMatrix, mvpMatrix);

            hasTransformation = true;
        }
        if (rotation != 0.0f) {
            float[] transformMatrix = new float[16];
            MatrixUtils.setRotation(-rotation, transformMatrix);
            float[] tempMatrix = new float[16];
            // The rotation product reads from a copy, so mvpMatrix is not both an input and the
            // output of multiply.
            MatrixUtils.copy(mvpMatrix, tempMatrix);
            MatrixUtils.multiply(tempMatrix, transformMatrix, mvpMatrix);

            hasTransformation = true;
        }
        if (!hasTransformation) {
            System.arraycopy(baseMatrix, 0, mvpMatrix, 0, 16);
        }
    }

    public DrawTiming getPhase() {
        return phase;
    }

    public float getTime() {
        return time;
    }

    public void releaseProgram() {
        if (program != null) {
            GlContext.deleteProgram(program.programId, program.vertexShaderId, program.fragmentShaderId);
            program = null;
        }
    }
}
