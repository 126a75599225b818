/*
 * Maps a numeric effect id to a new render pass bound to the given renderer. Id 400 defers to a
 * second table keyed by the chain id, and the chain id is ignored for every other effect id. Every
 * path returns a fresh pass, with PassthroughFilter as the fallback for 0 and unknown ids, so
 * callers never get null from here.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

public class EffectFactory {

	private static final String tag = EffectFactory.class.getSimpleName();

	public static RenderPass create(int effectId, int effectChainId, RenderContext2 renderer){
		switch(effectId){
			case 401: return new HauntedEffect(renderer);
			case 402: return new FunnyTalksEffect(renderer);
			case 403: return new MetalNoiseOverlay(renderer);
			case 404: return new HipHopShapesEffect(renderer);
			case 405: return new SciFiTubeRenderer(renderer);
			case 406: return new LightLeakFilter(renderer);
			case 407: return new MetalChaplinPass(renderer);
			case 408: return new SnowOverlay(renderer);
			// 400 picks the pass from the secondary effect id
			case 400: return createSecondary(effectChainId, renderer);
			case 0:
			default: return new PassthroughFilter(renderer);
		}
	}

	/**
	 * Chain ids not listed here also yield PassthroughFilter.
	 */
	private static RenderPass createSecondary(int effectChainId, RenderContext2 renderer){
		switch(effectChainId){
			case 502: return new NoirFilter(renderer);
			case 503: return new SepiaPass(renderer);
			case 506: return new SepiaFilter(renderer);
			case 509: return new NostalgiaFilter(renderer);
			case 510: return new OldschoolFilter(renderer);
			case 511: return new EpicOverlay(renderer);
			case 512: return new EightmmTube(renderer);
			case 513: return new BlockbusterPass(renderer);
			case 514: return new CineOverlay(renderer);
			case 515: return new Tmap70sTube(renderer);
			case 516: return new HauntedTube(renderer);
			default: return new PassthroughFilter(renderer);
		}
	}
}
