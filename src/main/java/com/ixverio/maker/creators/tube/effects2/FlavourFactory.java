/*
 * Maps a numeric flavour id to a new Effect bound to the given GL context. Flavour 400 defers to a
 * second lookup by filter id. In either lookup, an unknown id is logged as an error and replaced
 * by a pass-through effect, so callers never receive null.
 */
package com.ixverio.maker.creators.tube.effects2;

import android.util.Log;

import com.ixverio.maker.creators.tube.opengl.GlContext;

public class FlavourFactory {


    private static final String TAG = FlavourFactory.class.getSimpleName();

    /**
     * Each call builds a fresh instance, so two calls never share one. filterId is read only when
     * flavourId is 400: for example, (400, 511) yields an EpicOverlayFilter, while (401, 511)
     * yields a MetalChaplinEffect.
     */
    public static Effect createFlavour(int flavourId, int filterId, GlContext context) {
        Effect flavour;
        switch (flavourId) {
            case 0:
                flavour = new PassThroughFilter(context);
                break;
            // Flavour 400 is the custom case, whose look is chosen by filterId.
            case 400:
                flavour = createFilter(filterId, context);
                break;
            case 401:
                flavour = new MetalChaplinEffect(context);
                break;
            case 402:
                flavour = new HauntedFlavour(context);
                break;
            case 403:
                flavour = new NoiseOverlayFlavour(context);
                break;
            case 404:
                flavour = new FunnyTalksFlavour(context);
                break;
            case 405:
                flavour = new HipHopFlavour(context);
                break;
            case 406:
                flavour = new ScifiTunnel(context);
                break;
            case 407:
                flavour = new LightLeakFilter(context);
                break;
            case 408:
                flavour = new SnowfallEffect(context);
                break;
            // An unknown flavour id still produces a drawable effect instead of an exception.
            default:
                Log.e(TAG, "getFlavourNameFromId: invalid flavourId: " + flavourId);
                flavour = new PassThroughFilter(context);
        }
        return flavour;
    }

    /**
     * Filter ids are not contiguous: 500, 501, 504, 505, 507 and 508 have no case, so they, like
     * any other unlisted value, reach the default branch.
     */
    private static Effect createFilter(int filterId, GlContext context) {
        Effect filter;
        switch (filterId) {
            case 502:
                filter = new TunnelHaunted(context);
                break;
            case 503:
                filter = new NostalgiaFilter(context);
                break;
            case 506:
                filter = new SepiaFilter(context);
                break;
            case 509:
                filter = new NoirFilter(context);
                break;
            case 510:
                filter = new BlockbusterEffect(context);
                break;
            case 511:
                filter = new EpicOverlayFilter(context);
                break;
            case 512:
                filter = new OldSchoolFilter(context);
                break;
            case 513:
                filter = new Tunnel70s(context);
                break;
            case 514:
                filter = new CineEffect(context);
                break;
            case 515:
                filter = new SepiaEffect(context);
                break;
            case 516:
                filter = new TunnelEightMm(context);
                break;
            // Logs and returns a pass-through effect instead of failing, so a bad filter id under
            // flavour 400 behaves like an unknown flavour id.
            default:
                Log.e(TAG, "getFilterNameFromId: invalid filterID: " + filterId + " for custom flavour ");
                filter = new PassThroughFilter(context);
        }
        return filter;
    }
}
