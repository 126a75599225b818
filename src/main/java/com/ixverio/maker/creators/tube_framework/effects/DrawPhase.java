/*
 * Stage tag passed to BaseEffect; texture overlays here use POST_DRAW and the others use PRE_DRAW.
 */
package com.ixverio.maker.creators.tube_framework.effects;

public enum DrawPhase {
	PRE_DRAW, POST_DRAW,
}
