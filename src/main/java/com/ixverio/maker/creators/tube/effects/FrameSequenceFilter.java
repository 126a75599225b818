/*
 * Plays a sequence of overlay textures over the frame, keeping one texture loaded at a time.
 * loadProgram creates the list and lets the subclass fill it in loadFrames; initFrames then fixes
 * lastFrame and starts a 20 fps FrameTimer. Each draw takes the frame index from the timer, swaps
 * the texture when needed and binds it on unit 1 with the matrix from applyTransform. Past the
 * last frame the sequence restarts if looping is set, and otherwise calls listener.onFrameReady.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class FrameSequenceFilter extends Effect {

    protected final float [] frameMatrix = new float[16];
    private final float [] baseMatrix = new float [16];
    private final float [] scratchMatrix = new float[16];

    protected ArrayList<Integer> frameIds;
    protected ArrayList<MediaAsset> frameKeys;

    /**
     * -1 means no texture is loaded; beforeDraw and releaseProgram check for it before deleting.
     */
    private int currentTexture = -1;

    private int valueHandle;
    private int textureHandle;
    private int mvpHandle;

    private int frameIndex;

    private FrameTimer frameTimer;

    protected float frameScale = 1.0f;
    protected final int frameCount;
    protected boolean looping;
    /**
     * useKeys must be set before loadProgram, since it decides which list is created and which one
     * loadFrames fills.
     */
    protected boolean useKeys = false;
    private int lastFrame = 0;

    FrameSequenceFilter(GlContext targetGl, int id) {
        super(targetGl, id, 18, DrawTiming.POST_DRAW);
        frameCount = 20;
    }

    @Override
    public long getTimestamp() {
        long result = -1;
        // Returns -1 until a sequence of two or more frames is loaded. Otherwise the arithmetic is
        // integer: lastFrame 19 gives (19 + 4) / 20 = 1, so 1_000_000, and lastFrame 10 gives 14 /
        // 20 = 0.
        if (lastFrame > 0) {

            result = (lastFrame + 4) / frameCount * 1_000_000;
        }
        return result;
    }

    protected void addFrame(MediaAsset mediaKey) {
        // frameKeys exists only after loadProgram has run with useKeys true, so this call belongs
        // in loadFrames for key-based sequences.
        frameKeys.add(mediaKey);
    }

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);


        if (useKeys)
            frameKeys = new ArrayList<>();
        else
            frameIds = new ArrayList<>();

        onCreated();

        loadFrames();

        // This must follow loadFrames, because lastFrame comes from the size of the filled list.
        initFrames();
    }

    @Override
    public void draw(float[] projMatrix, FloatBuffer clipRect, int posDataLength, int width, float[] uLight, FloatBuffer texCoors, int texCoRatio, int texObjId) {
        beforeDraw();
        computeMvp(projMatrix);

        glContext.prepareDraw(program, mvpMatrix,
                clipRect, width,
                uLight, texCoors, texCoRatio, texObjId);

        glContext.setAlpha(frameScale);

        applyUniforms();

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }

    @Override
    public void releaseProgram() {
        if (currentTexture >= 0) {
            GlUtils.deleteTexture(currentTexture);
            currentTexture = -1;
        }

        super.releaseProgram();
    }

    @Override
    protected void beforeDraw() {
        int ttt = frameTimer.takeTicks(true);

        // A positive tick count, or frameIndex still at 0, reloads the texture; otherwise the
        // texture from the last change stays bound.
        if (ttt > 0 || frameIndex == 0) {

            frameIndex = ttt;

            // Passing lastFrame ends the sequence. Looping restarts at index 0; otherwise the
            // listener is told and no texture loads.
            if (frameIndex > lastFrame) {
                if (looping) {
                    frameIndex = 0;
                }
                else {
                    // Returning here leaves the previous texture loaded, so the last frame keeps
                    // drawing after the listener is told.
                    listener.onFrameReady();
                    return;
                }
            }
            // replace the previous frame's texture with the current one
            if (currentTexture >= 0) {
                GlUtils.deleteTexture(currentTexture);
            }
            if (useKeys)
                currentTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(),
                        frameKeys.get(frameIndex));
            else
                currentTexture = GlUtils.loadTextureResource(frameIds.get(frameIndex));
        }
    }

    @Override
    protected void applyUniforms() {
        applyTransform();

        GlUtils.setUniform(valueHandle, .8f);
        GlUtils.bindTexture(1, textureHandle, currentTexture, GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpHandle, 1, false, frameMatrix, 0);
    }

    @Override
    protected void onCreated() {
        valueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
    }

    protected void applyTransform()
    {
        // Default overlay at scale 1.5 for the current orientation; MatrixFilter replaces this
        // method.
        glContext.buildOverlayMatrix(1.5f, orientation, frameMatrix);
    }

    protected abstract void loadFrames();

    protected void initFrames() {
        lastFrame = (useKeys ? frameKeys : frameIds).size() - 1;
        frameIndex = 0;
        frameTimer = FrameTimer.ofFps(frameCount);
    }
}
