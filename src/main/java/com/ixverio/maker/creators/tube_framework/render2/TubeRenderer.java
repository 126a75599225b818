/*
 * Drives one frame pipeline. It holds a RenderPass built from a flavour id and a video effect id,
 * a BaseEffect chosen by filter id and attached to that pass, and an optional TextureSprite
 * overlay drawn on top. Construction creates the context, builds both effects, links them, applies
 * the orientation and prepares the pass; a flavour or filter change releases and rebuilds part of
 * this chain in the same order. A ready flag gates drawing. It turns false when prepare reports
 * failure or a GlException escapes a draw, and after construction only a flavour or filter change
 * sets it again.
 */
package com.ixverio.maker.creators.tube_framework.render2;

import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.effects.BaseEffect;
import com.ixverio.maker.creators.tube_framework.effects.DrawPhase;
import com.ixverio.maker.creators.tube_framework.effects.TextureSprite;
import com.ixverio.maker.creators.tube_framework.render2.overlay.RenderPass;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class TubeRenderer
{
    private static final String TAG = TubeRenderer.class.getSimpleName();

    private RenderContext2 renderContext;
    private MediaClip currentTexture;
    private Orientation orientation;
    private int textureId;
    private TextureSprite overlayEffect;
    private RenderPass primaryEffect;
    /**
     * Passed into primaryEffect through setEffect; its draw phase decides the flag given to
     * primaryEffect.draw.
     */
    private BaseEffect secondaryEffect;
    private final FrameListener listener;

    private int filterId;
    private int flavourId;
    private int filterVideoEffect;
    /**
     * Declared volatile, so a value written on one thread is visible to draw on another.
     */
    private volatile boolean ready = true;
    /**
     * In mode 200, draw skips the overlay; any other mode creates the sprite on first use.
     */
    private int overlayMode = 200;
    private boolean useDefaultConfig = false;
    private int frameTexture = -1;

    private boolean released = false;

    public TubeRenderer(int filterId, boolean externalTexture, HashMap<String, Object> info, FrameListener listener)
    {
        this.listener = listener;

        if(useDefaultConfig)
        {
            info = MediaUtils.defaultSettings();
            filterId = 0;
        }

        this.filterId = filterId;

        renderContext = new RenderContext2(externalTexture);
        orientation = Orientation.ANGLE_0;

        // info must hold Integer values under both keys; a missing key fails on unboxing with a
        // NullPointerException.
        flavourId = (Integer) info.get("FLAVOUR_ID");
        filterVideoEffect = (Integer) info.get("FILTER_VIDEO_EFFECT");
        primaryEffect = FilterFactory.create(flavourId,filterVideoEffect, renderContext);

        secondaryEffect = EffectFactory.create(filterId, renderContext);
        secondaryEffect.setListener(listener);

        primaryEffect.setEffect(secondaryEffect);

        applyOrientation();

        ready = primaryEffect.prepare();
    }

    private void applyOrientation()
    {
        primaryEffect.setAngle(orientation);
        secondaryEffect.setOrientation(orientation);
    }

    public void setSize(int width, int height)
    {
        renderContext.setSize(width, height);
    }

    public void setViewport(int x, int y, int width, int height) {
        renderContext.setSize(width, height);
        renderContext.setViewport(x, y, true);
    }

    public void setOverlayTexture(MediaClip overlay)
    {
        // Acts when a different clip is given or the current clip is active. The current clip is
        // deactivated and replaced, then pushed to the sprite after the sprite is cleared. Passing
        // the same inactive clip again does nothing.
        if(currentTexture != overlay || (currentTexture!= null && currentTexture.isActive()))
        {
            if(currentTexture!= null && currentTexture.isActive())
                currentTexture.setActive(false);

            if(overlay != currentTexture)
                currentTexture = overlay;

            if(overlayEffect != null)
            {
                overlayEffect.clear();
                overlayEffect.setSource(currentTexture);
            }
        }
    }

    public void setOrientation(Orientation orientation)
    {
        this.orientation = orientation;
        applyOrientation();
    }

    public void draw(float transformMatrix[], FloatBuffer vertices, int vertexOffset, int vertexStride, float texMatrix[], FloatBuffer texCoords, int texCoordOffset, int texCoordStride)
    {
        if(ready)
        {
            try
            {
            primaryEffect.setFlipIndex(frameTexture, -1, -1);
            primaryEffect.setRotation(textureId);

            // The last argument tells the pass whether the secondary effect is a PRE_DRAW one.
            primaryEffect.draw(transformMatrix, vertices, vertexOffset, vertexStride, texMatrix, texCoords, texCoordOffset, texCoordStride, secondaryEffect.getDrawPhase() == DrawPhase.PRE_DRAW);

            // The overlay reuses the main pass's matrices and buffers and is drawn after it.
            if (overlayMode != 200 && overlayEffect != null)
                overlayEffect.draw(transformMatrix, vertices, vertexOffset, vertexStride, texMatrix, texCoords, texCoordOffset, texCoordStride);

            }
            catch(GlException e)
            {
                // Once this is set, every later draw returns at once until updateFlavour or
                // setFilterId rebuilds the chain.
                ready = false;
            }
        }
    }

    public boolean isPostDraw()
    {
        return secondaryEffect.getDrawPhase() == DrawPhase.POST_DRAW;
    }

    public void updateFlavour(HashMap<String, Object> info)
    {
        if(!useDefaultConfig)
        {

            // Rebuilds when the flavour id changes, and always for flavour 400 even if it is
            // unchanged. FLAVOUR_ID must be present, while a missing FILTER_VIDEO_EFFECT defaults
            // to 500.
            if ((flavourId != (Integer) info.get("FLAVOUR_ID")) || (flavourId == 400))
            {
                this.flavourId = (Integer) info.get("FLAVOUR_ID");
                this.filterVideoEffect = info.get("FILTER_VIDEO_EFFECT") != null ? (Integer) info.get("FILTER_VIDEO_EFFECT") : 500;
                ready = true;
                // Both programs are released, but the existing secondary effect object is kept and
                // attached to the new pass.
                primaryEffect.release();
                secondaryEffect.release();
                primaryEffect = null;
                primaryEffect = FilterFactory.create((Integer) info.get("FLAVOUR_ID"), filterVideoEffect, renderContext);
                primaryEffect.setEffect(secondaryEffect);
                applyOrientation();
                ready = primaryEffect.prepare();
            }
        }
    }

    public boolean setFilterId(int filterId)
    {
        // Starts true, so the result is false only when the id equals the current one.
        boolean filterChanged = true;
        if(!useDefaultConfig)
        {

            if((this.filterId != filterId))
            {
                ready = true;
                this.filterId = filterId;
                secondaryEffect.release();
                // Here the pass object is kept and only the secondary effect is recreated; the
                // pass is re-linked to the new effect and prepared again.
                primaryEffect.release();
                secondaryEffect = EffectFactory.create(filterId, renderContext);
                secondaryEffect.setListener(listener);

                applyOrientation();
                primaryEffect.setEffect(secondaryEffect);
                ready = primaryEffect.prepare();
            }
            else
                filterChanged = false;
        }

        return filterChanged;
    }


    public int getTextureId()
    {
        int id = -1;
        try
        {
            id = renderContext.getTextureId();
        }
        catch(GlException e)
        {
        }
        return id;
    }

    public void setOverlayMode(int overlayMode)
    {
        if(this.overlayMode != overlayMode)
        {
            // A mode change drops the remembered overlay clip, so setOverlayTexture must be called
            // again afterwards.
            currentTexture = null;
            this.overlayMode = overlayMode;

            if(overlayEffect == null && this.overlayMode != 200)
            {
                // The sprite is built once with filter id 201 and kept when the mode later returns
                // to 200; the cast assumes that this id yields a TextureSprite.
                overlayEffect = (TextureSprite) EffectFactory.create(201, renderContext);
                overlayEffect.setOrientation(orientation);
            }
        }
    }

    /**
     * Releases the secondary effect before the pass and nulls both, so draw, setFilterId and
     * updateFlavour must not be called afterwards.
     */
    public void release()
    {
        if(secondaryEffect != null){
            secondaryEffect.release();
            secondaryEffect = null;
        }

        if(primaryEffect != null){
            primaryEffect.release();
            primaryEffect = null;
        }
    }

    public int getFilterId()
    {
        return filterId;
    }

    public int getFlavourId()
    {
        return flavourId;
    }

    public int getFilterVideoEffect()
    {
        return filterVideoEffect;
    }
}
