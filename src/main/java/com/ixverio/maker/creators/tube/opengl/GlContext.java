package com.ixverio.maker.creators.tube.opengl;

import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ixverio.maker.creators.tube.filters.Orientation;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Per-renderer GL state: the input texture kind, the surface and its viewport, the offscreen frame
 * buffer a flavour draws its effect into, the output layer, and the program helpers.
 * <p>
 * A draw reads the picture left in the offscreen buffer when one is pending (endOffscreen was
 * called since it was last read), otherwise the renderer's input texture.
 */
public class GlContext {
    private static final String TAG = GlContext.class.getSimpleName();
    /** Vertices are x, y, z as in QuadMesh. */
    private static final int COORDS_PER_VERTEX = 3;

    private final boolean externalTexture;

    private int surfaceWidth;
    private int surfaceHeight;
    private int positionX;
    private int positionY;
    private float screenWidth;
    private float screenHeight;
    private boolean boundsChanged;
    private boolean cropChanged;

    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;

    private int frameBuffer = -1;
    private int offscreenTexture = -1;
    private int offscreenWidth;
    private int offscreenHeight;
    private boolean offscreenPending;
    private boolean offscreenReady;

    private int layerFrameBuffer = -1;
    private boolean inLayer;

    private int inputTexture = -1;
    private float alpha = 1.0f;

    public GlContext(boolean externalTexture) {
        this.externalTexture = externalTexture;
    }

    // ---- programs

    private static int compileShader(int type, String source) throws GlException {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new GlException("shader does not compile: " + log);
        }
        return shader;
    }

    /** Compiles and links program's sources and returns it with its GL ids set. */
    public static <T extends ShaderProgram> T compileProgram(T program) throws GlException {
        int vs = compileShader(GLES20.GL_VERTEX_SHADER, program.vertexSource);
        int fs;
        try {
            fs = compileShader(GLES20.GL_FRAGMENT_SHADER, program.fragmentSource);
        } catch (GlException e) {
            GLES20.glDeleteShader(vs);
            throw e;
        }
        int id = GLES20.glCreateProgram();
        GLES20.glAttachShader(id, vs);
        GLES20.glAttachShader(id, fs);
        GLES20.glLinkProgram(id);
        int[] status = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(id);
            deleteProgram(id, vs, fs);
            throw new GlException("program does not link: " + log);
        }
        program.programId = id;
        program.handle = id;
        program.vertexShaderId = vs;
        program.fragmentShaderId = fs;
        return program;
    }

    public static ShaderSourcePair linkProgram(ShaderSourcePair program) throws GlException { return compileProgram(program); }

    public static ShaderSourcePair upload(ShaderSourcePair program) throws GlException { return compileProgram(program); }

    public static ShaderSourcePair link(ShaderSourcePair program) throws GlException { return compileProgram(program); }

    public static void deleteProgram(int program, int vertexShader, int fragmentShader) {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /** A new 2D texture with linear filtering and clamped edges. */
    public static int createTexture() {
        return GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
    }

    // ---- drawing

    /** Binds the picture the next draw reads to unit 0: a pending offscreen picture, else the input. */
    private void bindSource(ShaderProgram program) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (offscreenPending) {
            offscreenPending = false;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offscreenTexture);
        } else {
            GLES20.glBindTexture(externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, inputTexture);
        }
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program.programId, "sTexture"), 0);
    }

    private static void bindAttributes(ShaderProgram program, FloatBuffer vertices, FloatBuffer texCoords) {
        int position = GLES20.glGetAttribLocation(program.programId, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                COORDS_PER_VERTEX * 4, vertices);
        int texCoord = GLES20.glGetAttribLocation(program.programId, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
    }

    /**
     * Effect setup: uses the program, binds the picture to read (the offscreen one when pending,
     * else textureId), sets uMVPMatrix and uTexMatrix and the attributes.
     */
    public void prepareDraw(ShaderProgram program, float[] mvpMatrix, FloatBuffer vertices, int vertexCount,
                            float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        GLES20.glUseProgram(program.programId);
        if (!offscreenPending) {
            inputTexture = textureId;
        }
        bindSource(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.programId, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.programId, "uTexMatrix"), 1, false, texMatrix, 0);
        bindAttributes(program, vertices, texCoords);
    }

    public void bindVertices(ShaderProgram program, float[] mvpMatrix, FloatBuffer vertices, int vertexCount,
                             float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        prepareDraw(program, mvpMatrix, vertices, vertexCount, texMatrix, texCoords, textureId, texStride);
    }

    public void draw(ShaderProgram program, float[] mvpMatrix, FloatBuffer vertices, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        prepareDraw(program, mvpMatrix, vertices, vertexCount, texMatrix, texCoords, textureId, texStride);
    }

    /** Flavour pass setup: uses the program, binds the picture to read and the quad's attributes. */
    public void bindGeometry(ShaderProgram program, FloatBuffer vertices, FloatBuffer texCoords, int vertexStride, int texStride) {
        GLES20.glUseProgram(program.programId);
        bindSource(program);
        bindAttributes(program, vertices, texCoords);
    }

    public void useProgram(ShaderProgram program, FloatBuffer vertices, FloatBuffer texCoords, int vertexStride, int texStride) {
        bindGeometry(program, vertices, texCoords, vertexStride, texStride);
    }

    public void setupProgram(ShaderProgram program, FloatBuffer vertices, FloatBuffer texCoords, int vertexStride, int texStride) {
        bindGeometry(program, vertices, texCoords, vertexStride, texStride);
    }

    public void drawPass(ShaderProgram program, FloatBuffer vertices, FloatBuffer texCoords, int vertexStride, int texStride) {
        bindGeometry(program, vertices, texCoords, vertexStride, texStride);
    }

    /** Draws count indices as triangles, blended by the overlay alpha when it is below 1. */
    public void drawElements(ShaderProgram program, int count, ShortBuffer indices) {
        if (alpha < 1.0f) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendColor(0, 0, 0, alpha);
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
        }
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indices);
        if (alpha < 1.0f) {
            GLES20.glDisable(GLES20.GL_BLEND);
            alpha = 1.0f;
        }
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program.programId, "aPosition"));
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program.programId, "aTextureCoord"));
        GLES20.glUseProgram(0);
    }

    public void drawElements(ShaderProgram program, ShortBuffer indices, int count) { drawElements(program, count, indices); }

    public void drawIndexed(ShaderProgram program, int count, ShortBuffer indices) { drawElements(program, count, indices); }

    public void finishDraw(ShaderProgram program, int count, ShortBuffer indices) { drawElements(program, count, indices); }

    public void drawMesh(ShaderProgram program, int count, ShortBuffer indices) { drawElements(program, count, indices); }

    public void drawArrays(ShaderProgram program, int count, ShortBuffer indices) { drawElements(program, count, indices); }

    public void drawQuad(ShaderProgram program, ShortBuffer indices, int count) { drawElements(program, count, indices); }

    /** The alpha the next drawElements blends with; it falls back to 1 after that draw. */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    // ---- offscreen buffer and layer

    private void applyViewport() {
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
    }

    /**
     * With offscreen set, binds the offscreen frame buffer (made or resized to the surface, sides
     * swapped when rotated) and clears it, so the next draws land in it; without, the next draws
     * go straight to the output.
     */
    public void beginOffscreen(boolean offscreen, boolean rotated) throws GlException {
        if (!offscreen) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, inLayer ? layerFrameBuffer : 0);
            applyViewport();
            return;
        }
        int width = rotated ? surfaceHeight : surfaceWidth;
        int height = rotated ? surfaceWidth : surfaceHeight;
        if (frameBuffer < 0 || width != offscreenWidth || height != offscreenHeight) {
            releaseOffscreen();
            offscreenTexture = createTexture();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, offscreenTexture, 0);
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new GlException("frame buffer incomplete: 0x" + Integer.toHexString(status));
            }
            offscreenWidth = width;
            offscreenHeight = height;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void beginFrame(boolean offscreen, boolean rotated) throws GlException { beginOffscreen(offscreen, rotated); }

    public void begin(boolean offscreen, boolean rotated) throws GlException { beginOffscreen(offscreen, rotated); }

    public void bindFrameBuffer(boolean offscreen, boolean rotated) throws GlException { beginOffscreen(offscreen, rotated); }

    /** Leaves the offscreen buffer; its picture is what the next draw reads. */
    public void endOffscreen() {
        offscreenPending = true;
        offscreenReady = true;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, inLayer ? layerFrameBuffer : 0);
        applyViewport();
    }

    public void endFrame() { endOffscreen(); }

    public void end() { endOffscreen(); }

    public void unbindFrameBuffer() { endOffscreen(); }

    /** True once a picture has been drawn into the offscreen buffer. */
    public boolean isOffscreenReady() {
        return offscreenReady;
    }

    public boolean isWide() { return isOffscreenReady(); }

    public boolean isReady() { return isOffscreenReady(); }

    /** The draws until endLayer go into texture (the renderer's output) instead of the surface. */
    public void beginLayer(int texture, boolean rotated) {
        if (layerFrameBuffer < 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            layerFrameBuffer = ids[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, layerFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        if (rotated) {
            GLES20.glViewport(0, 0, viewportHeight, viewportWidth);
        } else {
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        }
        inLayer = true;
    }

    public void bindLayer(int texture, boolean rotated) { beginLayer(texture, rotated); }

    public void endLayer() {
        inLayer = false;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        applyViewport();
    }

    public void unbindLayer() { endLayer(); }

    /** The texture the flavour's effect was last drawn into. */
    public int getOutputTexture() throws GlException {
        if (offscreenTexture < 0) {
            throw new GlException("no output yet");
        }
        return offscreenTexture;
    }

    private void releaseOffscreen() {
        if (frameBuffer >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{offscreenTexture}, 0);
            frameBuffer = -1;
            offscreenTexture = -1;
        }
        offscreenReady = false;
        offscreenPending = false;
    }

    public void invalidate() {
        releaseOffscreen();
    }

    public void resizeBuffers() {
        releaseOffscreen();
    }

    // ---- overlays

    /**
     * The MVP of an overlay drawn at scale: the quad keeps its shape on the surface and turns
     * with the orientation.
     */
    public void buildOverlayMatrix(float scale, Orientation orientation, float[] out) {
        float aspect = getAspectRatio();
        float[] scaled = new float[16];
        float[] rotation = new float[16];
        if (aspect >= 1.0f) {
            MatrixUtils.scale(new float[]{scale / aspect, scale, 1.0f}, scaled);
        } else {
            MatrixUtils.scale(new float[]{scale, scale * aspect, 1.0f}, scaled);
        }
        MatrixUtils.setRotation(orientation.getAngle(), rotation);
        MatrixUtils.multiply(scaled, rotation, out);
    }

    public void computeOverlayMatrix(float scale, Orientation orientation, float[] out) {
        buildOverlayMatrix(scale, orientation, out);
    }

    // ---- surface and viewport

    public void setScreenSize(float width, float height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        boundsChanged = true;
        cropChanged = true;
        setSize(width, height);
    }

    /** Places the surface's picture at (x, y); with keep false only the GL viewport moves. */
    public void setPosition(int x, int y, boolean keep) {
        if (keep) {
            positionX = x;
            positionY = y;
            boundsChanged = true;
            cropChanged = true;
        }
        setOffset(x, y, keep);
    }

    /** The GL viewport's size, without changing the surface's bounds. */
    public void setSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        applyViewport();
    }

    public void setOffset(int x, int y, boolean keep) {
        viewportX = x;
        viewportY = y;
        applyViewport();
    }

    public void setViewportSize(int width, int height) { setSize(width, height); }

    public void setViewportOffset(int x, int y, boolean keep) { setOffset(x, y, keep); }

    /** The surface's picture area. */
    public Rect getViewportRect() {
        return new Rect(positionX, positionY, positionX + surfaceWidth, positionY + surfaceHeight);
    }

    public Rect getViewport() { return getViewportRect(); }

    public Rect getBounds() { return getViewportRect(); }

    public Rect getCropRect() { return getViewportRect(); }

    public boolean isBoundsChanged() { return boundsChanged; }

    public void resetBounds() { boundsChanged = false; }

    public boolean isCropChanged() { return cropChanged; }

    public void clearCropChanged() { cropChanged = false; }

    public Rect getScreenRect() {
        return new Rect(0, 0, (int) screenWidth, (int) screenHeight);
    }

    /** Surface width over height; 1 before a size is set. */
    public float getAspectRatio() {
        return (surfaceWidth > 0 && surfaceHeight > 0) ? (float) surfaceWidth / surfaceHeight : 1.0f;
    }

    public float getAspect() { return getAspectRatio(); }

    /** Screen width over height, the preview's shape; the surface's when no screen is set. */
    public float getPreviewAspectRatio() {
        return (screenWidth > 0 && screenHeight > 0) ? screenWidth / screenHeight : getAspectRatio();
    }

    /** True when the picture is placed at an offset inside the surface. */
    public boolean useViewport() {
        return positionX != 0 || positionY != 0;
    }

    public boolean isWideDevice() {
        return surfaceWidth > surfaceHeight;
    }

    /** The share of the screen's width the surface covers; 1 without a screen size. */
    public float getScaleX() {
        return (screenWidth > 0 && surfaceWidth > 0) ? surfaceWidth / screenWidth : 1.0f;
    }

    public float getScaleY() {
        return (screenHeight > 0 && surfaceHeight > 0) ? surfaceHeight / screenHeight : 1.0f;
    }

    public float getHorizontalScale() { return getScaleX(); }

    public float getVerticalScale() { return getScaleY(); }

    /** A preview on a screen keeps the screen's orientation; the encoder has no screen. */
    public boolean hasFixedOrientation() {
        return screenWidth > 0 && screenHeight > 0;
    }

    public boolean isExporting() {
        return !hasFixedOrientation();
    }
}
