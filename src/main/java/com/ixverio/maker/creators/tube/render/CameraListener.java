package com.ixverio.maker.creators.tube.render;

import com.ixverio.maker.creators.tube.opengl.EglCore;

/**
 * A second view that draws on the camera renderer's EGL context and camera texture; the renderer
 * calls it on its render thread. Implementers use the first names, the renderer calls the second.
 */
public interface CameraListener {
    void setRenderConfig(EglCore eglCore);

    void setPaused(boolean paused);

    void setTransform(float[] texMatrix, float rotation);

    void onDrawFrame();

    void setCameraTexture(int textureId);

    void requestDraw();

    void cancelDraw();

    boolean isDrawRequested();

    void release();

    default void setEglCore(EglCore eglCore) {
        setRenderConfig(eglCore);
    }

    /** While true the renderer leaves the preview to this view. */
    default boolean isRendering() {
        return isDrawRequested();
    }

    default void onFrameDrawn() {
        onDrawFrame();
    }
}
