/*
 * Plays a fixed sequence of gift image frames through the MatrixFilter base. The constructor sets
 * inherited fields once a GlContext is supplied. loadFrames then registers 106 assets in ascending
 * order, from GIFT010 through GIFT115, turns looping off and reads a stored scale value keyed by
 * the final frame. Every field assigned here belongs to the base class, so what offsetY, useKeys,
 * looping and frameScale change on screen is decided there.
 */
package com.ixverio.maker.creators.tube.effects;

import android.graphics.Rect;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;

/**
 * Package-private, so only code in this effects package can construct it. A GlContext is required
 * because the base constructor receives it and the viewport rectangle is read from it.
 */
class GiftEffect extends MatrixFilter {
    private final float[] matrix = new float[16];
    private final boolean portrait;

    /**
     * Forwards 48 to the base constructor unchanged. offsetY and useKeys are assigned after super
     * returns, so they overwrite any value the base constructor gave them.
     */
    GiftEffect(GlContext glContext) {
        super(glContext, 48);
        Rect s = glContext.getViewportRect();
        portrait = s.right < s.bottom;
        // Fixed at -1f whatever the viewport size or orientation is.
        offsetY = -1f;

        useKeys = true;
    }

    @Override
    protected void loadFrames() {
        addFrame(MediaAsset.GL_XMAS_GIFT010);
        addFrame(MediaAsset.GL_XMAS_GIFT011);
        addFrame(MediaAsset.GL_XMAS_GIFT012);
        addFrame(MediaAsset.GL_XMAS_GIFT013);
        addFrame(MediaAsset.GL_XMAS_GIFT014);
        addFrame(MediaAsset.GL_XMAS_GIFT015);
        addFrame(MediaAsset.GL_XMAS_GIFT016);
        addFrame(MediaAsset.GL_XMAS_GIFT017);
        addFrame(MediaAsset.GL_XMAS_GIFT018);
        addFrame(MediaAsset.GL_XMAS_GIFT019);
        addFrame(MediaAsset.GL_XMAS_GIFT020);
        addFrame(MediaAsset.GL_XMAS_GIFT021);
        addFrame(MediaAsset.GL_XMAS_GIFT022);
        addFrame(MediaAsset.GL_XMAS_GIFT023);
        addFrame(MediaAsset.GL_XMAS_GIFT024);
        addFrame(MediaAsset.GL_XMAS_GIFT025);
        addFrame(MediaAsset.GL_XMAS_GIFT026);
        addFrame(MediaAsset.GL_XMAS_GIFT027);
        addFrame(MediaAsset.GL_XMAS_GIFT028);
        addFrame(MediaAsset.GL_XMAS_GIFT029);
        addFrame(MediaAsset.GL_XMAS_GIFT030);
        addFrame(MediaAsset.GL_XMAS_GIFT031);
        addFrame(MediaAsset.GL_XMAS_GIFT032);
        addFrame(MediaAsset.GL_XMAS_GIFT033);
        addFrame(MediaAsset.GL_XMAS_GIFT034);
        addFrame(MediaAsset.GL_XMAS_GIFT035);
        addFrame(MediaAsset.GL_XMAS_GIFT036);
        addFrame(MediaAsset.GL_XMAS_GIFT037);
        addFrame(MediaAsset.GL_XMAS_GIFT038);
        addFrame(MediaAsset.GL_XMAS_GIFT039);
        addFrame(MediaAsset.GL_XMAS_GIFT040);
        addFrame(MediaAsset.GL_XMAS_GIFT041);
        addFrame(MediaAsset.GL_XMAS_GIFT042);
        addFrame(MediaAsset.GL_XMAS_GIFT043);
        addFrame(MediaAsset.GL_XMAS_GIFT044);
        addFrame(MediaAsset.GL_XMAS_GIFT045);
        addFrame(MediaAsset.GL_XMAS_GIFT046);
        addFrame(MediaAsset.GL_XMAS_GIFT047);
        addFrame(MediaAsset.GL_XMAS_GIFT048);
        addFrame(MediaAsset.GL_XMAS_GIFT049);
        addFrame(MediaAsset.GL_XMAS_GIFT050);
        addFrame(MediaAsset.GL_XMAS_GIFT051);
        addFrame(MediaAsset.GL_XMAS_GIFT052);
        addFrame(MediaAsset.GL_XMAS_GIFT053);
        addFrame(MediaAsset.GL_XMAS_GIFT054);
        addFrame(MediaAsset.GL_XMAS_GIFT055);
        addFrame(MediaAsset.GL_XMAS_GIFT056);
        addFrame(MediaAsset.GL_XMAS_GIFT057);
        addFrame(MediaAsset.GL_XMAS_GIFT058);
        addFrame(MediaAsset.GL_XMAS_GIFT059);
        addFrame(MediaAsset.GL_XMAS_GIFT060);
        addFrame(MediaAsset.GL_XMAS_GIFT061);
        addFrame(MediaAsset.GL_XMAS_GIFT062);
        addFrame(MediaAsset.GL_XMAS_GIFT063);
        addFrame(MediaAsset.GL_XMAS_GIFT064);
        addFrame(MediaAsset.GL_XMAS_GIFT065);
        addFrame(MediaAsset.GL_XMAS_GIFT066);
        addFrame(MediaAsset.GL_XMAS_GIFT067);
        addFrame(MediaAsset.GL_XMAS_GIFT068);
        addFrame(MediaAsset.GL_XMAS_GIFT069);
        addFrame(MediaAsset.GL_XMAS_GIFT070);
        addFrame(MediaAsset.GL_XMAS_GIFT071);
        addFrame(MediaAsset.GL_XMAS_GIFT072);
        addFrame(MediaAsset.GL_XMAS_GIFT073);
        addFrame(MediaAsset.GL_XMAS_GIFT074);
        addFrame(MediaAsset.GL_XMAS_GIFT075);
        addFrame(MediaAsset.GL_XMAS_GIFT076);
        addFrame(MediaAsset.GL_XMAS_GIFT077);
        addFrame(MediaAsset.GL_XMAS_GIFT078);
        addFrame(MediaAsset.GL_XMAS_GIFT079);
        addFrame(MediaAsset.GL_XMAS_GIFT080);
        addFrame(MediaAsset.GL_XMAS_GIFT081);
        addFrame(MediaAsset.GL_XMAS_GIFT082);
        addFrame(MediaAsset.GL_XMAS_GIFT083);
        addFrame(MediaAsset.GL_XMAS_GIFT084);
        addFrame(MediaAsset.GL_XMAS_GIFT085);
        addFrame(MediaAsset.GL_XMAS_GIFT086);
        addFrame(MediaAsset.GL_XMAS_GIFT087);
        addFrame(MediaAsset.GL_XMAS_GIFT088);
        addFrame(MediaAsset.GL_XMAS_GIFT089);
        addFrame(MediaAsset.GL_XMAS_GIFT090);
        addFrame(MediaAsset.GL_XMAS_GIFT091);
        addFrame(MediaAsset.GL_XMAS_GIFT092);
        addFrame(MediaAsset.GL_XMAS_GIFT093);
        addFrame(MediaAsset.GL_XMAS_GIFT094);
        addFrame(MediaAsset.GL_XMAS_GIFT095);
        addFrame(MediaAsset.GL_XMAS_GIFT096);
        addFrame(MediaAsset.GL_XMAS_GIFT097);
        addFrame(MediaAsset.GL_XMAS_GIFT098);
        addFrame(MediaAsset.GL_XMAS_GIFT099);
        addFrame(MediaAsset.GL_XMAS_GIFT100);
        addFrame(MediaAsset.GL_XMAS_GIFT101);
        addFrame(MediaAsset.GL_XMAS_GIFT102);
        addFrame(MediaAsset.GL_XMAS_GIFT103);
        addFrame(MediaAsset.GL_XMAS_GIFT104);
        addFrame(MediaAsset.GL_XMAS_GIFT105);
        addFrame(MediaAsset.GL_XMAS_GIFT106);
        addFrame(MediaAsset.GL_XMAS_GIFT107);
        addFrame(MediaAsset.GL_XMAS_GIFT108);
        addFrame(MediaAsset.GL_XMAS_GIFT109);
        addFrame(MediaAsset.GL_XMAS_GIFT110);
        addFrame(MediaAsset.GL_XMAS_GIFT111);
        addFrame(MediaAsset.GL_XMAS_GIFT112);
        addFrame(MediaAsset.GL_XMAS_GIFT113);
        addFrame(MediaAsset.GL_XMAS_GIFT114);
        addFrame(MediaAsset.GL_XMAS_GIFT115);

        // Written after every frame is registered. Each call to loadFrames writes false again, so
        // reloading the frames leaves looping switched off.
        looping = false;
        // The scale comes from a float stored under the themes directory and keyed by GIFT115, the
        // last frame's asset, rather than by a name of its own. If a new last frame is appended,
        // this key must move with it, or the value is still read from the old frame's entry.
        frameScale = FilePaths.loadFloatValue(
                FilePaths.getThemesDirectory(), MediaAsset.GL_XMAS_GIFT115);
    }
}
