/*
 * Makes the frame wobble by randomly drifting the inherited rotation and translation, each clamped
 * to a small range. A throttle built at frequency 25 limits how often the values move, and the
 * constructor widens scaleX to 1.35. draw updates the values first, so the new offsets reach
 * applyTransform in the same frame. It then passes the caller's buffers unchanged to RenderPass.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class WobbleEffect extends BaseEffect {
    private final Throttle timer = Throttle.fromFrequency(25);

    WobbleEffect(RenderContext2 c) {
        super(c, 18, 16, DrawPhase.PRE_DRAW);
        this.scaleX = 1.35f;
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void draw(float[] mvpTransform, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] captureTransform, FloatBuffer texCoordBuffer, int texCoordsPerVertex, int texCoordStride) {
        onPreDraw();
        applyTransform(mvpTransform);
        RenderPass.begin(this.shaderProgram, this.modelMatrix, vertexBuffer, vertexStride, captureTransform, texCoordBuffer, texCoordsPerVertex, texCoordStride);
        RenderPass.end(this.shaderProgram, Orientation.drawMode, Orientation.vertexCount);
    }

    // Random walk of rotation and translation, each clamped to a small range.
    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onPreDraw() {
        if (this.timer.tryTick()) {
            // Example step: Math.random()×5 lies in [0, 5), minus 2.5 gives [-2.5, 2.5), and
            // dividing by 300 gives a change of under 0.0084 either way. Clamping keeps rotation
            // within ±0.10472.
            this.rotation += ((float) (Math.random() * 5.0d) - 2.5f) / 300.0f;
            if (this.rotation > 0.10472f) {
                this.rotation = 0.10472f;
            }
            if (this.rotation < -0.10472f) {
                this.rotation = -0.10472f;
            }
            // Same random term divided by 100, giving steps of under 0.025 either way. Each
            // translation is clamped to ±0.2, so the frame drifts within that box.
            this.translateX += ((float) (Math.random() * 5.0d) - 2.5f) / 100.0f;
            if (this.translateX > 0.2f) {
                this.translateX = 0.2f;
            }
            if (this.translateX < -0.2f) {
                this.translateX = -0.2f;
            }
            this.translateY += ((float) (Math.random() * 5.0d) - 2.5f) / 100.0f;
            if (this.translateY > 0.2f) {
                this.translateY = 0.2f;
            }
            if (this.translateY < -0.2f) {
                this.translateY = -0.2f;
            }
        }
    }
}
