/*
 * Turns an integer effect id into a new Effect through one switch, creating a fresh object on
 * every call. Ids 0 to 48, except 2 and 3, plus 201, each pick a class. Any other id is logged as
 * a warning and yields SimpleEffect, the class id 0 also builds. Every branch assigns a new
 * instance, so the method never returns null.
 */
package com.ixverio.maker.creators.tube.effects;

import android.util.Log;

import com.ixverio.maker.creators.tube.opengl.GlContext;

/**
 * Instantiates the effect for an instant action id.
 * Unknown ids fall back to the default effect.
 */
public class FilterFactory {

    private static final String TAG = FilterFactory.class.getSimpleName();

    public static Effect create(int maskID, GlContext targetGl) {

        Effect newEffect;

        // Each class fixes its own DrawTiming: StepCycleFilter and the TextureOverlayFilter
        // subclasses are POST_DRAW, while ConvolutionFilter, CropFilter and PulseFilter are
        // PRE_DRAW.
        switch (maskID) {

            // Id 0 builds the same class as the default branch, so id 0 and an unknown id behave
            // alike.
            case 0:
                newEffect = new SimpleEffect(targetGl);
                break;
            case 1:
                newEffect = new PassthroughFilter(targetGl);
                break;
            // Ids 2 and 3 have no case and fall through to the default branch.
            case 4:
                newEffect = new ConvolutionFilter(targetGl);
                break;
            case 5:
                newEffect = new EdgeFilter(targetGl);
                break;
            case 6:
                newEffect = new StepCycleFilter(targetGl);
                break;
            case 7:
                newEffect = new CopyFilter(targetGl);
                break;
            case 8:
                newEffect = new InvertEffect(targetGl);
                break;
            case 9:
                newEffect = new GrayscaleEffect(targetGl);
                break;
            case 10:
                newEffect = new JitterPanel(targetGl);
                break;
            case 11:
                newEffect = new PulseEffect(targetGl);
                break;
            case 12:
                newEffect = new RandomJitterFilter(targetGl);
                break;
            case 13:
                newEffect = new WobbleEffect(targetGl);
                break;
            case 14:
                newEffect = new BasicEffect(targetGl);
                break;
            case 15:
                newEffect = new CropFilter(targetGl);
                break;
            case 16:
                newEffect = new OrientationEffect(targetGl);
                break;
            case 17:
                newEffect = new PulseFilter(targetGl);
                break;
            case 18:
                newEffect = new JitterEffect(targetGl);
                break;
            case 19:
                newEffect = new RotatingQuadPanel(targetGl);
                break;
            // Ids 20, 42 and 47 build TextureOverlayFilter subclasses, which differ mainly in
            // where loadTexture gets the overlay.
            case 20:
                newEffect = new BoomFilter(targetGl);
                break;
            case 21:
                newEffect = new HeartEffect(targetGl);
                break;
            case 22:
                newEffect = new SmileyEffect(targetGl);
                break;
            case 23:
                newEffect = new KissEffect(targetGl);
                break;
            case 24:
                newEffect = new MeshWarpEffect(targetGl);
                break;
            case 25:
                newEffect = new OverlayEffect(targetGl);
                break;
            case 26:
                newEffect = new HorrorEffect(targetGl);
                break;
            case 27:
                newEffect = new GhostEffect(targetGl);
                break;
            case 28:
                newEffect = new FlipPanel(targetGl);
                break;
            case 29:
                newEffect = new ScalePulseEffect(targetGl);
                break;
            case 30:
                newEffect = new RandomFlicker(targetGl);
                break;
            case 31:
                newEffect = new ShadowEffect(targetGl);
                break;
            case 32:
                newEffect = new PulseScale(targetGl);
                break;
            case 33:
                newEffect = new RandomJitterEffect(targetGl);
                break;
            case 34:
                newEffect = new LeakOverlayEffect(targetGl);
                break;
            case 35:
                newEffect = new PassThroughEffect(targetGl);
                break;
            case 36:
                newEffect = new FlickerFilter(targetGl);
                break;
            case 37:
                newEffect = new ShapesEffect(targetGl);
                break;
            case 38:
                newEffect = new FlickerEffect(targetGl);
                break;
            case 39:
                newEffect = new FlipEffect(targetGl);
                break;
            case 40:
                newEffect = new FlareEffect(targetGl);
                break;
            case 41:
                newEffect = new LoveYouEffect(targetGl);
                break;
            case 42:
                newEffect = new BeMineFilter(targetGl);
                break;
            case 43:
                newEffect = new PowTextureEffect(targetGl);
                break;
            case 44:
                newEffect = new ValentineAnimation(targetGl);
                break;
            case 45:
                newEffect = new HeartsEffect(targetGl);
                break;
            case 46:
                newEffect = new ChristmasAnimation(targetGl);
                break;
            case 47:
                newEffect = new XmasWishFilter(targetGl);
                break;
            case 48:
                newEffect = new GiftEffect(targetGl);
                break;


            // Id 201 stands apart from the 0 to 48 block; ids 49 to 200 reach the default branch.
            case 201:
                newEffect = new TextureOverlay(targetGl);
                break;
            // A bad id is logged at warning level, and the caller still gets a usable effect
            // instead of an exception.
            default:
                Log.w(TAG, "getFilterNameFromId: Invalid Instant action id " + maskID +
                        ", setting to default");
                newEffect = new SimpleEffect(targetGl);
                break;
        }
        return newEffect;
    }
}
