/*
 * Maps an integer effect key to a new effect instance bound to the given render context. Each call
 * builds a fresh object, so the caller owns the result and nothing is cached or shared between
 * calls. Keys 0, 1, 4 to 48 and 201 have their own cases. Every other key, including 2, 3,
 * negatives and the gap between 48 and 201, falls through to IdentityEffect, the same class as key
 * 0.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

public class EffectFactory {
    private static final String TAG5 = EffectFactory.class.getSimpleName();

    /**
     * Never returns null: an unmapped key still yields an IdentityEffect, so a bad key renders the
     * identity effect instead of throwing.
     */
    public static BaseEffect create(int key, RenderContext2 renderContext) {

        switch(key) {

            // For the passes whose code appears here, the key equals the first number each one
            // passes to BaseEffect, for example 26 for BlinkPass. EdgeDetectPass at key 5 is the
            // exception: it passes 4, the same numbers KernelFilterPass uses at key 4.
            case 0: return new IdentityEffect(renderContext);
            case 1: return new PlainEffect(renderContext);
            case 4: return new KernelFilterPass(renderContext);
            case 5: return new EdgeDetectPass(renderContext);
            case 6: return new CycleShaderPass(renderContext);
            case 7: return new BasicDrawPass(renderContext);
            case 8: return new PostFlatEffect(renderContext);
            case 9: return new GrayscaleEffect(renderContext);
            case 10: return new JitterEffect(renderContext);
            case 11: return new CycleValueEffect(renderContext);
            case 12: return new FlickerEffect(renderContext);
            case 13: return new JitterPass(renderContext);
            case 14: return new GrainOverlayEffect(renderContext);
            case 15: return new ScissoredOverlayPass(renderContext);
            case 16: return new OrientationEffect(renderContext);
            case 17: return new PulseFilter(renderContext);
            case 18: return new WobbleEffect(renderContext);
            case 19: return new GridMeshEffect(renderContext);
            case 20: return new BoomEffect(renderContext);
            case 21: return new HeartOverlayPass(renderContext);
            case 22: return new SmileyPatternEffect(renderContext);
            case 23: return new KissEffect(renderContext);
            case 24: return new GridWarpEffect(renderContext);
            case 25: return new OverlayMatrixEffect(renderContext);
            case 26: return new BlinkPass(renderContext);
            case 27: return new RandomFadePass(renderContext);
            case 28: return new FlipValueEffect(renderContext);
            case 29: return new ScalePulsePass(renderContext);
            case 30: return new RandomToggleEffect(renderContext);
            case 31: return new RotatingOverlayEffect(renderContext);
            case 32: return new PulseEffect(renderContext);
            case 33: return new RandomJitterEffect(renderContext);
            case 34: return new RandomizedOverlayEffect(renderContext);
            case 35: return new BufferPassEffect(renderContext);
            case 36: return new FlickerFilter(renderContext);
            case 37: return new RandomOffsetEffect(renderContext);
            case 38: return new BlinkEffect(renderContext);
            case 39: return new FlipPass(renderContext);
            case 40: return new SweepEffectPass(renderContext);
            case 41: return new ImageOverlayEffect(renderContext);

            case 42: return new MineEffect(renderContext);

            case 43: return new PowerPatternEffect(renderContext);
            case 44: return new AnimationLayer(renderContext);
            case 45: return new HeartTextureSet(renderContext);
            case 46: return new ChristmasAnimEffect(renderContext);


            case 47: return new WishEffect(renderContext);
            case 48: return new GiftEffect(renderContext);

            case 201: return new TextureSprite(renderContext);

            // Fallback for any key without a case, giving the same effect as key 0 rather than an
            // error, so callers cannot tell an unknown key from a request for the identity effect.
            default: return new IdentityEffect(renderContext);
        }
    }
}
