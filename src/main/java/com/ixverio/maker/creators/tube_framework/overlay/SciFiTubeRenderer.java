/*
 * Draws an animated sci-fi overlay pass, numbered 406, together with an inner effect pass, in one
 * of two orders chosen by draw's boolean flag: either the effect goes into the framebuffer and
 * then the overlay, or the overlay goes into the framebuffer and then the effect. prepare loads
 * four theme textures and five uniform locations, and bindTextures binds them and uploads two
 * texture matrices. Before bindTextures runs, one of four builders fills resultMatrix, picked by
 * the flag and by whether the renderer has a crop rectangle. A throttled clock advances angle,
 * which spins the overlay only in the sideways non-crop paths, and the flipped flag carries a
 * half-turn offset between computeRotatedMatrix and computeMvpMatrix.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import android.graphics.Rect;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class SciFiTubeRenderer extends RenderPass
{
    /**
     * Output matrix for uOverlay3TextureMatrix, filled by computeMvpMatrix or
     * computeTransformMatrix; bindTextures only reads it, so one of those must run earlier in the
     * same draw.
     */
    private final float[] resultMatrix;
    /**
     * Scratch matrices shared by every builder and by bindTextures, which overwrites both, so
     * their contents carry nothing from one call to the next.
     */
    private final float[] workMatrix;
    private final float[] baseMatrix;
    private int overlayTexture;
    private int wheelTexture;
    private int hexagonTexture;
    private int tmapTexture;
    private int tmTextureLocation;
    private int texture0Location;
    private int texture3Location;
    private int overlay3MatrixLocation;
    private int overlay1MatrixLocation;
    /**
     * Animated rotation in radians, separate from super.angle, the orientation object whose
     * isSideways and getAngle pick textures and the final rotation.
     */
    private float angle;
    /**
     * -1 means no tick has happened yet, so the first tick adds nothing to angle.
     */
    private long lastTimeMillis;
    /**
     * True while computeRotatedMatrix's half-turn offset is applied to angle; computeMvpMatrix
     * clears it.
     */
    private boolean flipped;
    private final Throttle timer;
    private final float[] identityMatrix;
    
    SciFiTubeRenderer(final RenderContext2 renderContext) {
        super(406, renderContext);
        this.resultMatrix = new float[16];
        this.workMatrix = new float[16];
        this.baseMatrix = new float[16];
        this.angle = 0.0f;
        this.lastTimeMillis = -1L;
        this.flipped = false;
        this.timer = Throttle.fromFrequency(30);
        MatrixUtils.identity(this.identityMatrix = new float[16]);
    }
    
    /**
     * Writes source times a Z rotation by n into target. Because target is reset to identity
     * before the multiply, passing the same array as source and target would wipe the source
     * first.
     */
    public static void applyRotation(final float[] source, final float[] target, final float n) {
        MatrixUtils.identity(target);
        final float[] array = new float[16];
        MatrixUtils.rotationZ(n, array);
        MatrixUtils.multiply(source, array, target);
    }
    
    /**
     * Writes source times a translation by (-n, -n2, 0) into target, so the sign of each offset is
     * reversed: n 0.7 and n2 -0.5 shift by (-0.7, 0.5).
     */
    public static void applyTranslation(final float[] source, final float[] target, final float n, final float n2) {
        final float[] array = new float[16];
        MatrixUtils.identity(array);
        MatrixUtils.translation(new float[] { -n, -n2, 0.0f }, array);
        MatrixUtils.multiply(source, array, target);
    }
    
    /**
     * Needs the program built by super.prepare(); a GlException partway leaves the earlier fields
     * set and reaches prepare, which then returns false.
     */
    private void loadTextures() throws GlException {
        this.overlayTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.SCIFI_OVERLAY);
        this.wheelTexture = FilePaths.loadIndexValue(FilePaths.getThemesDirectory(), MediaAsset.SCIFI_WHEEL);
        this.hexagonTexture = FilePaths.loadIndexValue(FilePaths.getThemesDirectory(), MediaAsset.SCIFI_HEXAGON);
        this.tmapTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.SCIFI_TMAP);
        this.tmTextureLocation = GlUtil.getUniformLocation(this.program.handle, "sTextureTM");
        this.texture0Location = GlUtil.getUniformLocation(this.program.handle, "sTexture0");
        this.texture3Location = GlUtil.getUniformLocation(this.program.handle, "sTexture3");
        this.overlay3MatrixLocation = GlUtil.getUniformLocation(this.program.handle, "uOverlay3TextureMatrix");
        this.overlay1MatrixLocation = GlUtil.getUniformLocation(this.program.handle, "uOverlay1TextureMatrix");
    }
    
    private void bindTextures() {
        // Units 2, 5 and 6 carry the overlay texture, the wheel or hexagon texture, and the TMAP
        // texture.
        GlUtil.bindTexture(2, this.texture0Location, this.overlayTexture, TextureParam.LINEAR);
        // Sideways orientation picks the wheel texture; any other picks the hexagon.
        if (super.angle.isSideways()) {
            GlUtil.bindTexture(5, this.texture3Location, this.wheelTexture, TextureParam.CLAMP_TO_EDGE);
        }
        else {
            GlUtil.bindTexture(5, this.texture3Location, this.hexagonTexture, TextureParam.CLAMP_TO_EDGE);
        }
        GlUtil.bindTexture(6, this.tmTextureLocation, this.tmapTexture, TextureParam.CLAMP_TO_EDGE);
        // Uploads whatever the last matrix builder left in resultMatrix.
        GlUtil.setUniformMatrix(this.overlay3MatrixLocation, 1, false, this.resultMatrix, 0);
        // The second matrix squashes y by 0.5 when sideways or 0.7 otherwise, then turns by the
        // orientation angle; it reuses workMatrix and baseMatrix, which works only because
        // resultMatrix was uploaded above.
        MatrixUtils.identity(this.workMatrix);
        MatrixUtils.identity(this.baseMatrix);
        MatrixUtils.diagonal(super.angle.isSideways() ? new float[] {1.0f, 0.5f, 1.0f} : new float[] {1.0f, 0.7f, 1.0f}, this.workMatrix);
        applyRotation(this.workMatrix, this.baseMatrix, super.angle.getAngle());
        GlUtil.setUniformMatrix(this.overlay1MatrixLocation, 1, false, this.baseMatrix, 0);
    }
    
    private void updateAnimation() {
        this.advanceTime();
    }
    
    /**
     * Runs only on throttled ticks: angle grows by 0.1 for every 33 ms elapsed, so 66 ms between
     * ticks adds 0.2 radians.
     */
    private void advanceTime() {
        if (this.timer.tryTick()) {
            if (this.lastTimeMillis == -1L) {
                this.lastTimeMillis = System.currentTimeMillis();
            }
            this.angle += 0.1f * (System.currentTimeMillis() - this.lastTimeMillis) / 33.0f;
            this.lastTimeMillis = System.currentTimeMillis();
        }
    }
    
    /**
     * Matrix for the effect-first path; draw ignores the return value and relies on the
     * resultMatrix field.
     */
    private float[] computeMvpMatrix() {
        MatrixUtils.identity(this.baseMatrix);
        MatrixUtils.identity(this.workMatrix);
        // undo the half turn applied by computeRotatedMatrix
        if (this.flipped) {
            this.flipped = false;
            // Subtracting pi and adding 0.1 in computeRotatedMatrix, then adding pi and 0.1 here,
            // leaves angle 0.2 higher after one flip and unflip.
            this.angle = this.angle + 3.14159f + 0.1f;
        }
        if (this.renderer.hasCropRect()) {
            this.computeRectMatrix();
        }
        else {
            this.computeFixedMatrix();
        }
        return this.resultMatrix;
    }
    
    /**
     * Sideways: animated rotation, scale aspect*3.7 by 3.7, shift (-0.7, 0.5); otherwise no
     * animated rotation, scale 3.7 by aspect*3.7, shift (-0.5, 0.7). Both end by applying the
     * orientation rotation into resultMatrix.
     */
    private void computeFixedMatrix() {
        if (super.angle.isSideways()) {
            applyRotation(this.workMatrix, this.baseMatrix, this.angle);
            MatrixUtils.diagonal(new float[] {this.renderer.getAspectRatio() * 3.7f, 3.7f, 1.0f}, this.workMatrix);
            MatrixUtils.multiply(this.baseMatrix, this.workMatrix, this.resultMatrix);
            applyTranslation(this.resultMatrix, this.workMatrix, 0.7f, -0.5f);
        }
        else {
            MatrixUtils.diagonal(new float[] {3.7f, this.renderer.getAspectRatio() * 3.7f, 1.0f}, this.workMatrix);
            MatrixUtils.multiply(this.baseMatrix, this.workMatrix, this.resultMatrix);
            applyTranslation(this.resultMatrix, this.workMatrix, 0.5f, -0.7f);
        }
        applyRotation(this.workMatrix, this.resultMatrix, super.angle.getAngle());
    }
    
    /**
     * Picks the branch by the crop rectangle's shape rather than by orientation, and applies
     * neither the animated nor the orientation rotation; a square crop takes the second branch
     * because width must strictly exceed height.
     */
    private void computeRectMatrix() {
        MatrixUtils.identity(this.baseMatrix);
        MatrixUtils.identity(this.workMatrix);
        final Rect c = this.renderer.getCropRect();
        if (c.width() > c.height()) {
            MatrixUtils.diagonal(new float[] {this.renderer.getAspectRatio() * 3.7f, 3.7f, 1.0f}, this.workMatrix);
            MatrixUtils.multiply(this.baseMatrix, this.workMatrix, this.resultMatrix);
            applyTranslation(this.resultMatrix, this.workMatrix, 0.7f, -0.5f);
        }
        else {
            MatrixUtils.diagonal(new float[] {3.7f, this.renderer.getAspectRatio() * 3.7f, 1.0f}, this.workMatrix);
            MatrixUtils.multiply(this.baseMatrix, this.workMatrix, this.resultMatrix);
            applyTranslation(this.resultMatrix, this.workMatrix, 0.5f, -0.7f);
        }
        // Copies the translated workMatrix into resultMatrix, the field bindTextures reads.
        MatrixUtils.copy(this.workMatrix, this.resultMatrix);
    }
    
    private float[] computeTransformMatrix() {
        return this.renderer.hasCropRect() ? this.computeRotatedRectMatrix() : this.computeRotatedMatrix();
    }
    
    /**
     * Overlay-first matrix: applies the half-turn angle offset once, mirrors x with a negative
     * scale, and folds the renderer's scaleX and scaleY into both the scale and the offset. The
     * non-sideways branch swaps which factor scales which axis and uses a fixed -pi turn in place
     * of the animated rotation.
     */
    private float[] computeRotatedMatrix() {
        MatrixUtils.identity(this.baseMatrix);
        MatrixUtils.identity(this.workMatrix);
        // rotate by a half turn once until computeMvpMatrix undoes it
        if (!this.flipped) {
            this.angle = this.angle - 3.14159f + 0.1f;
            this.flipped = true;
        }
        float n;
        float n2;
        if (super.angle.isSideways()) {
            applyRotation(this.workMatrix, this.baseMatrix, this.angle);
            final float[] array = { this.renderer.getAspectRatio() * -3.7f, 3.7f, 1.0f };
            array[0] *= this.renderer.getScaleX();
            array[1] *= this.renderer.getScaleY();
            MatrixUtils.diagonal(array, this.workMatrix);
            // With scaleX and scaleY of 1 the offsets are 0.7 and 0.5, giving a shift of (-0.7,
            // -0.5), where computeFixedMatrix uses (-0.7, 0.5).
            n = 0.7f * this.renderer.getScaleX();
            n2 = this.renderer.getScaleY() * 0.5f;
        }
        else {
            applyRotation(this.workMatrix, this.baseMatrix, -3.14159f);
            final float[] array2 = { -3.7f, 3.7f * this.renderer.getAspectRatio(), 1.0f };
            array2[0] *= this.renderer.getScaleY();
            array2[1] *= this.renderer.getScaleX();
            MatrixUtils.diagonal(array2, this.workMatrix);
            n = 0.5f * this.renderer.getScaleY();
            n2 = this.renderer.getScaleX() * 0.7f;
        }
        MatrixUtils.multiply(this.baseMatrix, this.workMatrix, this.resultMatrix);
        applyTranslation(this.resultMatrix, this.workMatrix, n, n2);
        applyRotation(this.workMatrix, this.resultMatrix, super.angle.getAngle());
        return this.resultMatrix;
    }
    
    /**
     * Always uses a fixed -pi turn, mirrors x, and shifts by (-0.7, -0.5) for a wide crop or
     * (-0.5, -0.7) otherwise; it neither reads nor changes angle or flipped.
     */
    private float[] computeRotatedRectMatrix() {
        MatrixUtils.identity(this.baseMatrix);
        MatrixUtils.identity(this.workMatrix);
        applyRotation(this.workMatrix, this.baseMatrix, -3.14159f);
        final Rect c = this.renderer.getCropRect();
        if (c.width() > c.height()) {
            MatrixUtils.diagonal(new float[] {this.renderer.getAspectRatio() * -3.7f, 3.7f, 1.0f}, this.workMatrix);
            MatrixUtils.multiply(this.baseMatrix, this.workMatrix, this.resultMatrix);
            applyTranslation(this.resultMatrix, this.workMatrix, 0.7f, 0.5f);
        }
        else {
            MatrixUtils.diagonal(new float[] {-3.7f, this.renderer.getAspectRatio() * 3.7f, 1.0f}, this.workMatrix);
            MatrixUtils.multiply(this.baseMatrix, this.workMatrix, this.resultMatrix);
            applyTranslation(this.resultMatrix, this.workMatrix, 0.5f, 0.7f);
        }
        MatrixUtils.copy(this.workMatrix, this.resultMatrix);
        return this.resultMatrix;
    }
    
    /**
     * Each call advances the animation, then renders. array, floatBuffer, n, array2, floatBuffer2
     * and n2 go only to the inner effect; size and n3 also go to bindAttributes, while the
     * overlay's own buffers come from mesh.
     */
    @Override
    public void draw(final float[] array, final FloatBuffer floatBuffer, final int n, final int size, final float[] array2, final FloatBuffer floatBuffer2, final int n2, final int n3, final boolean b) {
        this.advanceTime();
        // The first call renders only the effect into the framebuffer and draws no overlay, so the
        // overlay appears from the second call on.
        if (!this.preDraw) {
            this.preDraw = true;
            this.renderer.bindFramebuffer(true);
            this.effect.draw(array, floatBuffer, n, size, array2, floatBuffer2, n2, n3);
            this.renderer.unbindFramebuffer();
        }
        else if (b) {
            // effect first, overlay on top
            this.computeMvpMatrix();
            // The effect is rendered into the framebuffer, and the overlay is drawn after
            // unbinding, outside it.
            this.renderer.bindFramebuffer(true);
            this.effect.draw(array, floatBuffer, n, size, array2, floatBuffer2, n2, n3);
            this.renderer.unbindFramebuffer();
            // A flipIndex of -1 skips orientation; rotation 90 or 270 passes true, while 0 or 180
            // passes false, and each apply is paired with restoreOrientation.
            if (this.flipIndex > -1) {
                this.renderer.applyOrientation(this.flipIndex, this.rotation == 90 || this.rotation == 270);
            }
            this.renderer.bindAttributes(this.program, this.mesh.positionBuffer, this.mesh.textureBuffer, size, n3);
            this.bindTextures();
            this.renderer.drawElements(this.program, this.mesh.indexBuffer, this.mesh.indexCount);
            if (this.flipIndex > -1) {
                this.renderer.restoreOrientation();
            }
        }
        else {
            // overlay first, effect on top
            this.computeTransformMatrix();
            // Here the overlay goes into the framebuffer, and the effect is drawn after unbinding,
            // under the orientation change.
            this.renderer.bindFramebuffer(true);
            this.renderer.bindAttributes(this.program, this.mesh.positionBuffer, this.mesh.textureBuffer, size, n3);
            this.bindTextures();
            this.renderer.drawElements(this.program, this.mesh.indexBuffer, this.mesh.indexCount);
            this.renderer.unbindFramebuffer();
            if (this.flipIndex > -1) {
                this.renderer.applyOrientation(this.flipIndex, this.rotation == 90 || this.rotation == 270);
            }
            this.effect.draw(array, floatBuffer, n, size, array2, floatBuffer2, n2, n3);
            if (this.flipIndex > -1) {
                this.renderer.restoreOrientation();
            }
        }
    }
    
    /**
     * Returns true only when the base prepare succeeds and every texture and uniform loads; a
     * GlException is caught and reported as false.
     */
    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                this.loadTextures();
                // If the throttle grants a tick here, it only records the start time, since
                // lastTimeMillis is still -1.
                this.updateAnimation();
                return true;
            }
            catch (GlException ex) {}
        }
        return false;
    }
    
    @Override
    public void release() {
        // Deletes the four texture handles after the base release; the fields keep their old
        // handle values afterwards.
        super.release();
        GlUtil.deleteTexture(this.overlayTexture);
        GlUtil.deleteTexture(this.wheelTexture);
        GlUtil.deleteTexture(this.hexagonTexture);
        GlUtil.deleteTexture(this.tmapTexture);
    }
}
