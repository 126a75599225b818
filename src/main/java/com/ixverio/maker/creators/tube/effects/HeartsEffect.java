/*
 * Plays a fixed sequence of heart image frames through the FrameSequenceFilter base. The
 * constructor passes a frame parameter up and enables useKeys. loadFrames registers 114 assets in
 * ascending order, VHEARTS_00001 through VHEARTS_00114, then disables looping and reads a stored
 * scale value keyed by the last of them. All the fields set here are inherited, so their effect on
 * playback and drawing lives in the base class.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

/**
 * Unlike the gift effect in this package, this extends FrameSequenceFilter directly and sets no
 * offsetY, so placement stays at whatever the base class uses by default.
 */
class HeartsEffect extends FrameSequenceFilter {
    /**
     * Forwards 45 to the base constructor unchanged. useKeys is set after super returns, so it
     * overrides any value the base constructor assigned.
     */
    HeartsEffect(GlContext glContext) {
        super(glContext, 45);
        useKeys = true;
    }

    @Override
    protected void loadFrames() {
        addFrame(MediaAsset.GL_VHEARTS_00001);
        addFrame(MediaAsset.GL_VHEARTS_00002);
        addFrame(MediaAsset.GL_VHEARTS_00003);
        addFrame(MediaAsset.GL_VHEARTS_00004);
        addFrame(MediaAsset.GL_VHEARTS_00005);
        addFrame(MediaAsset.GL_VHEARTS_00006);
        addFrame(MediaAsset.GL_VHEARTS_00007);
        addFrame(MediaAsset.GL_VHEARTS_00008);
        addFrame(MediaAsset.GL_VHEARTS_00009);
        addFrame(MediaAsset.GL_VHEARTS_00010);
        addFrame(MediaAsset.GL_VHEARTS_00011);
        addFrame(MediaAsset.GL_VHEARTS_00012);
        addFrame(MediaAsset.GL_VHEARTS_00013);
        addFrame(MediaAsset.GL_VHEARTS_00014);
        addFrame(MediaAsset.GL_VHEARTS_00015);
        addFrame(MediaAsset.GL_VHEARTS_00016);
        addFrame(MediaAsset.GL_VHEARTS_00017);
        addFrame(MediaAsset.GL_VHEARTS_00018);
        addFrame(MediaAsset.GL_VHEARTS_00019);
        addFrame(MediaAsset.GL_VHEARTS_00020);
        addFrame(MediaAsset.GL_VHEARTS_00021);
        addFrame(MediaAsset.GL_VHEARTS_00022);
        addFrame(MediaAsset.GL_VHEARTS_00023);
        addFrame(MediaAsset.GL_VHEARTS_00024);
        addFrame(MediaAsset.GL_VHEARTS_00025);
        addFrame(MediaAsset.GL_VHEARTS_00026);
        addFrame(MediaAsset.GL_VHEARTS_00027);
        addFrame(MediaAsset.GL_VHEARTS_00028);
        addFrame(MediaAsset.GL_VHEARTS_00029);
        addFrame(MediaAsset.GL_VHEARTS_00030);
        addFrame(MediaAsset.GL_VHEARTS_00031);
        addFrame(MediaAsset.GL_VHEARTS_00032);
        addFrame(MediaAsset.GL_VHEARTS_00033);
        addFrame(MediaAsset.GL_VHEARTS_00034);
        addFrame(MediaAsset.GL_VHEARTS_00035);
        addFrame(MediaAsset.GL_VHEARTS_00036);
        addFrame(MediaAsset.GL_VHEARTS_00037);
        addFrame(MediaAsset.GL_VHEARTS_00038);
        addFrame(MediaAsset.GL_VHEARTS_00039);
        addFrame(MediaAsset.GL_VHEARTS_00040);
        addFrame(MediaAsset.GL_VHEARTS_00041);
        addFrame(MediaAsset.GL_VHEARTS_00042);
        addFrame(MediaAsset.GL_VHEARTS_00043);
        addFrame(MediaAsset.GL_VHEARTS_00044);
        addFrame(MediaAsset.GL_VHEARTS_00045);
        addFrame(MediaAsset.GL_VHEARTS_00046);
        addFrame(MediaAsset.GL_VHEARTS_00047);
        addFrame(MediaAsset.GL_VHEARTS_00048);
        addFrame(MediaAsset.GL_VHEARTS_00049);
        addFrame(MediaAsset.GL_VHEARTS_00050);
        addFrame(MediaAsset.GL_VHEARTS_00051);
        addFrame(MediaAsset.GL_VHEARTS_00052);
        addFrame(MediaAsset.GL_VHEARTS_00053);
        addFrame(MediaAsset.GL_VHEARTS_00054);
        addFrame(MediaAsset.GL_VHEARTS_00055);
        addFrame(MediaAsset.GL_VHEARTS_00056);
        addFrame(MediaAsset.GL_VHEARTS_00057);
        addFrame(MediaAsset.GL_VHEARTS_00058);
        addFrame(MediaAsset.GL_VHEARTS_00059);
        addFrame(MediaAsset.GL_VHEARTS_00060);
        addFrame(MediaAsset.GL_VHEARTS_00061);
        addFrame(MediaAsset.GL_VHEARTS_00062);
        addFrame(MediaAsset.GL_VHEARTS_00063);
        addFrame(MediaAsset.GL_VHEARTS_00064);
        addFrame(MediaAsset.GL_VHEARTS_00065);
        addFrame(MediaAsset.GL_VHEARTS_00066);
        addFrame(MediaAsset.GL_VHEARTS_00067);
        addFrame(MediaAsset.GL_VHEARTS_00068);
        addFrame(MediaAsset.GL_VHEARTS_00069);
        addFrame(MediaAsset.GL_VHEARTS_00070);
        addFrame(MediaAsset.GL_VHEARTS_00071);
        addFrame(MediaAsset.GL_VHEARTS_00072);
        addFrame(MediaAsset.GL_VHEARTS_00073);
        addFrame(MediaAsset.GL_VHEARTS_00074);
        addFrame(MediaAsset.GL_VHEARTS_00075);
        addFrame(MediaAsset.GL_VHEARTS_00076);
        addFrame(MediaAsset.GL_VHEARTS_00077);
        addFrame(MediaAsset.GL_VHEARTS_00078);
        addFrame(MediaAsset.GL_VHEARTS_00079);
        addFrame(MediaAsset.GL_VHEARTS_00080);
        addFrame(MediaAsset.GL_VHEARTS_00081);
        addFrame(MediaAsset.GL_VHEARTS_00082);
        addFrame(MediaAsset.GL_VHEARTS_00083);
        addFrame(MediaAsset.GL_VHEARTS_00084);
        addFrame(MediaAsset.GL_VHEARTS_00085);
        addFrame(MediaAsset.GL_VHEARTS_00086);
        addFrame(MediaAsset.GL_VHEARTS_00087);
        addFrame(MediaAsset.GL_VHEARTS_00088);
        addFrame(MediaAsset.GL_VHEARTS_00089);
        addFrame(MediaAsset.GL_VHEARTS_00090);
        addFrame(MediaAsset.GL_VHEARTS_00091);
        addFrame(MediaAsset.GL_VHEARTS_00092);
        addFrame(MediaAsset.GL_VHEARTS_00093);
        addFrame(MediaAsset.GL_VHEARTS_00094);
        addFrame(MediaAsset.GL_VHEARTS_00095);
        addFrame(MediaAsset.GL_VHEARTS_00096);
        addFrame(MediaAsset.GL_VHEARTS_00097);
        addFrame(MediaAsset.GL_VHEARTS_00098);
        addFrame(MediaAsset.GL_VHEARTS_00099);
        addFrame(MediaAsset.GL_VHEARTS_00100);
        addFrame(MediaAsset.GL_VHEARTS_00101);
        addFrame(MediaAsset.GL_VHEARTS_00102);
        addFrame(MediaAsset.GL_VHEARTS_00103);
        addFrame(MediaAsset.GL_VHEARTS_00104);
        addFrame(MediaAsset.GL_VHEARTS_00105);
        addFrame(MediaAsset.GL_VHEARTS_00106);
        addFrame(MediaAsset.GL_VHEARTS_00107);
        addFrame(MediaAsset.GL_VHEARTS_00108);
        addFrame(MediaAsset.GL_VHEARTS_00109);
        addFrame(MediaAsset.GL_VHEARTS_00110);
        addFrame(MediaAsset.GL_VHEARTS_00111);
        addFrame(MediaAsset.GL_VHEARTS_00112);
        addFrame(MediaAsset.GL_VHEARTS_00113);
        addFrame(MediaAsset.GL_VHEARTS_00114);

        // Written only after all frames are added. Every call to loadFrames writes false again, so
        // reloading cannot leave looping switched on from this class.
        looping = false;
        // Reads the scale from a float stored under the themes directory and keyed by
        // VHEARTS_00114, the final frame's asset. If frames are appended, this key must follow the
        // new last frame, or the value is still looked up under the old one.
        frameScale = FilePaths.loadFloatValue(
                FilePaths.getThemesDirectory(), MediaAsset.GL_VHEARTS_00114);
    }
}
