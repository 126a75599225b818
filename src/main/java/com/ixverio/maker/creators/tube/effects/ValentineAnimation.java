/*
 * Builds a one-shot frame animation on a MatrixFilter, constructed with the GL context and the
 * value 44. The constructor sets a vertical offset of 1 and turns on key use before any frames
 * exist. When the base class calls loadFrames, it appends 99 numbered image assets in order,
 * disables looping and reads a scale value keyed by the last frame. Playback order, frame count
 * and non-looping behaviour are all fixed by this list, so adding, removing or reordering frames
 * means editing the calls directly.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

class ValentineAnimation extends MatrixFilter {

    ValentineAnimation(GlContext glContext) {
        // The value 44 goes straight to the MatrixFilter constructor; both fields below are set
        // only after it returns, so they replace any values it assigned.
        super(glContext, 44);

        // Sets offsetY to 1 before any frame is loaded.
        this.offsetY = 1;
        this.useKeys = true;
    }

    /**
     * Fills the frame list when the base class asks for it; nothing here prevents a repeat call
     * from appending the whole sequence a second time.
     */
    @Override
    protected void loadFrames() {
        // Frames 00001 through 00099 are appended in strict ascending order with no gaps, 99 calls
        // in all; that call order is the order the frames are registered.
        this.addFrame(MediaAsset.GL_VDAY_00001);
        this.addFrame(MediaAsset.GL_VDAY_00002);
        this.addFrame(MediaAsset.GL_VDAY_00003);
        this.addFrame(MediaAsset.GL_VDAY_00004);
        this.addFrame(MediaAsset.GL_VDAY_00005);
        this.addFrame(MediaAsset.GL_VDAY_00006);
        this.addFrame(MediaAsset.GL_VDAY_00007);
        this.addFrame(MediaAsset.GL_VDAY_00008);
        this.addFrame(MediaAsset.GL_VDAY_00009);
        this.addFrame(MediaAsset.GL_VDAY_00010);
        this.addFrame(MediaAsset.GL_VDAY_00011);
        this.addFrame(MediaAsset.GL_VDAY_00012);
        this.addFrame(MediaAsset.GL_VDAY_00013);
        this.addFrame(MediaAsset.GL_VDAY_00014);
        this.addFrame(MediaAsset.GL_VDAY_00015);
        this.addFrame(MediaAsset.GL_VDAY_00016);
        this.addFrame(MediaAsset.GL_VDAY_00017);
        this.addFrame(MediaAsset.GL_VDAY_00018);
        this.addFrame(MediaAsset.GL_VDAY_00019);
        this.addFrame(MediaAsset.GL_VDAY_00020);
        this.addFrame(MediaAsset.GL_VDAY_00021);
        this.addFrame(MediaAsset.GL_VDAY_00022);
        this.addFrame(MediaAsset.GL_VDAY_00023);
        this.addFrame(MediaAsset.GL_VDAY_00024);
        this.addFrame(MediaAsset.GL_VDAY_00025);
        this.addFrame(MediaAsset.GL_VDAY_00026);
        this.addFrame(MediaAsset.GL_VDAY_00027);
        this.addFrame(MediaAsset.GL_VDAY_00028);
        this.addFrame(MediaAsset.GL_VDAY_00029);
        this.addFrame(MediaAsset.GL_VDAY_00030);
        this.addFrame(MediaAsset.GL_VDAY_00031);
        this.addFrame(MediaAsset.GL_VDAY_00032);
        this.addFrame(MediaAsset.GL_VDAY_00033);
        this.addFrame(MediaAsset.GL_VDAY_00034);
        this.addFrame(MediaAsset.GL_VDAY_00035);
        this.addFrame(MediaAsset.GL_VDAY_00036);
        this.addFrame(MediaAsset.GL_VDAY_00037);
        this.addFrame(MediaAsset.GL_VDAY_00038);
        this.addFrame(MediaAsset.GL_VDAY_00039);
        this.addFrame(MediaAsset.GL_VDAY_00040);
        this.addFrame(MediaAsset.GL_VDAY_00041);
        this.addFrame(MediaAsset.GL_VDAY_00042);
        this.addFrame(MediaAsset.GL_VDAY_00043);
        this.addFrame(MediaAsset.GL_VDAY_00044);
        this.addFrame(MediaAsset.GL_VDAY_00045);
        this.addFrame(MediaAsset.GL_VDAY_00046);
        this.addFrame(MediaAsset.GL_VDAY_00047);
        this.addFrame(MediaAsset.GL_VDAY_00048);
        this.addFrame(MediaAsset.GL_VDAY_00049);
        // Frame 00050 sits at the middle of the run, with 49 frames before it and 49 after it.
        this.addFrame(MediaAsset.GL_VDAY_00050);
        this.addFrame(MediaAsset.GL_VDAY_00051);
        this.addFrame(MediaAsset.GL_VDAY_00052);
        this.addFrame(MediaAsset.GL_VDAY_00053);
        this.addFrame(MediaAsset.GL_VDAY_00054);
        this.addFrame(MediaAsset.GL_VDAY_00055);
        this.addFrame(MediaAsset.GL_VDAY_00056);
        this.addFrame(MediaAsset.GL_VDAY_00057);
        this.addFrame(MediaAsset.GL_VDAY_00058);
        this.addFrame(MediaAsset.GL_VDAY_00059);
        this.addFrame(MediaAsset.GL_VDAY_00060);
        this.addFrame(MediaAsset.GL_VDAY_00061);
        this.addFrame(MediaAsset.GL_VDAY_00062);
        this.addFrame(MediaAsset.GL_VDAY_00063);
        this.addFrame(MediaAsset.GL_VDAY_00064);
        this.addFrame(MediaAsset.GL_VDAY_00065);
        this.addFrame(MediaAsset.GL_VDAY_00066);
        this.addFrame(MediaAsset.GL_VDAY_00067);
        this.addFrame(MediaAsset.GL_VDAY_00068);
        this.addFrame(MediaAsset.GL_VDAY_00069);
        this.addFrame(MediaAsset.GL_VDAY_00070);
        this.addFrame(MediaAsset.GL_VDAY_00071);
        this.addFrame(MediaAsset.GL_VDAY_00072);
        this.addFrame(MediaAsset.GL_VDAY_00073);
        this.addFrame(MediaAsset.GL_VDAY_00074);
        this.addFrame(MediaAsset.GL_VDAY_00075);
        this.addFrame(MediaAsset.GL_VDAY_00076);
        this.addFrame(MediaAsset.GL_VDAY_00077);
        this.addFrame(MediaAsset.GL_VDAY_00078);
        this.addFrame(MediaAsset.GL_VDAY_00079);
        this.addFrame(MediaAsset.GL_VDAY_00080);
        this.addFrame(MediaAsset.GL_VDAY_00081);
        this.addFrame(MediaAsset.GL_VDAY_00082);
        this.addFrame(MediaAsset.GL_VDAY_00083);
        this.addFrame(MediaAsset.GL_VDAY_00084);
        this.addFrame(MediaAsset.GL_VDAY_00085);
        this.addFrame(MediaAsset.GL_VDAY_00086);
        this.addFrame(MediaAsset.GL_VDAY_00087);
        this.addFrame(MediaAsset.GL_VDAY_00088);
        this.addFrame(MediaAsset.GL_VDAY_00089);
        this.addFrame(MediaAsset.GL_VDAY_00090);
        this.addFrame(MediaAsset.GL_VDAY_00091);
        this.addFrame(MediaAsset.GL_VDAY_00092);
        this.addFrame(MediaAsset.GL_VDAY_00093);
        this.addFrame(MediaAsset.GL_VDAY_00094);
        this.addFrame(MediaAsset.GL_VDAY_00095);
        this.addFrame(MediaAsset.GL_VDAY_00096);
        this.addFrame(MediaAsset.GL_VDAY_00097);
        this.addFrame(MediaAsset.GL_VDAY_00098);
        // The last frame, 00099, is also the key used below to read the scale value.
        this.addFrame(MediaAsset.GL_VDAY_00099);

        // Set after the frames are added, so the animation stops after one pass.
        this.looping = false;

        // The scale value is read through FilePaths from the themes directory, keyed by the final
        // frame's asset, just as the Christmas animation is.
        this.frameScale = FilePaths.loadFloatValue(FilePaths.getThemesDirectory(), MediaAsset.GL_VDAY_00099);
    }
}
