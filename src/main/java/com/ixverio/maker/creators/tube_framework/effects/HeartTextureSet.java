/*
 * Supplies a FrameEffect subclass with its texture list and two inherited settings. The
 * constructor hands the render context and the constant 45 to FrameEffect, and the loadTextures
 * override registers 114 MediaAsset textures one by one through addTexture. Those textures run
 * from GL_VHEARTS_00001 to GL_VHEARTS_00114 in ascending suffix order, so the registration order
 * follows the numbering. After the last texture is added, the override clears the inherited loop
 * field and fills the inherited scale field with a float read by FilePaths from the themes
 * directory. All state lives in fields of FrameEffect, and this class adds none of its own.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

/**
 * Package-private, so only code in the effects package can create it; it declares no fields and
 * relies on FrameEffect for texture storage, loop and scale.
 */
class HeartTextureSet extends FrameEffect {

    /**
     * Takes only the render context; every instance passes the same fixed 45 to the FrameEffect
     * constructor, so that value cannot differ between instances.
     */
    HeartTextureSet(RenderContext2 context) {
        super(context, 45);
    }

    /**
     * The body is straight-line with no branches, so every call adds the same 114 textures in the
     * same order and then sets loop and scale. No exception is caught here, so a failure inside
     * addTexture or loadFloatValue leaves this method at that point.
     */
    @Override
    protected void loadTextures() {
        // Calls begin at suffix 00001 and step by one; inserting, removing or reordering a line
        // here changes the order in which all later textures are registered.
        this.addTexture(MediaAsset.GL_VHEARTS_00001);
        this.addTexture(MediaAsset.GL_VHEARTS_00002);
        this.addTexture(MediaAsset.GL_VHEARTS_00003);
        this.addTexture(MediaAsset.GL_VHEARTS_00004);
        this.addTexture(MediaAsset.GL_VHEARTS_00005);
        this.addTexture(MediaAsset.GL_VHEARTS_00006);
        this.addTexture(MediaAsset.GL_VHEARTS_00007);
        this.addTexture(MediaAsset.GL_VHEARTS_00008);
        this.addTexture(MediaAsset.GL_VHEARTS_00009);
        this.addTexture(MediaAsset.GL_VHEARTS_00010);
        this.addTexture(MediaAsset.GL_VHEARTS_00011);
        this.addTexture(MediaAsset.GL_VHEARTS_00012);
        this.addTexture(MediaAsset.GL_VHEARTS_00013);
        this.addTexture(MediaAsset.GL_VHEARTS_00014);
        this.addTexture(MediaAsset.GL_VHEARTS_00015);
        this.addTexture(MediaAsset.GL_VHEARTS_00016);
        this.addTexture(MediaAsset.GL_VHEARTS_00017);
        this.addTexture(MediaAsset.GL_VHEARTS_00018);
        this.addTexture(MediaAsset.GL_VHEARTS_00019);
        this.addTexture(MediaAsset.GL_VHEARTS_00020);
        this.addTexture(MediaAsset.GL_VHEARTS_00021);
        this.addTexture(MediaAsset.GL_VHEARTS_00022);
        this.addTexture(MediaAsset.GL_VHEARTS_00023);
        this.addTexture(MediaAsset.GL_VHEARTS_00024);
        this.addTexture(MediaAsset.GL_VHEARTS_00025);
        this.addTexture(MediaAsset.GL_VHEARTS_00026);
        this.addTexture(MediaAsset.GL_VHEARTS_00027);
        this.addTexture(MediaAsset.GL_VHEARTS_00028);
        this.addTexture(MediaAsset.GL_VHEARTS_00029);
        this.addTexture(MediaAsset.GL_VHEARTS_00030);
        this.addTexture(MediaAsset.GL_VHEARTS_00031);
        this.addTexture(MediaAsset.GL_VHEARTS_00032);
        this.addTexture(MediaAsset.GL_VHEARTS_00033);
        this.addTexture(MediaAsset.GL_VHEARTS_00034);
        this.addTexture(MediaAsset.GL_VHEARTS_00035);
        this.addTexture(MediaAsset.GL_VHEARTS_00036);
        this.addTexture(MediaAsset.GL_VHEARTS_00037);
        this.addTexture(MediaAsset.GL_VHEARTS_00038);
        this.addTexture(MediaAsset.GL_VHEARTS_00039);
        this.addTexture(MediaAsset.GL_VHEARTS_00040);
        this.addTexture(MediaAsset.GL_VHEARTS_00041);
        this.addTexture(MediaAsset.GL_VHEARTS_00042);
        this.addTexture(MediaAsset.GL_VHEARTS_00043);
        this.addTexture(MediaAsset.GL_VHEARTS_00044);
        this.addTexture(MediaAsset.GL_VHEARTS_00045);
        this.addTexture(MediaAsset.GL_VHEARTS_00046);
        this.addTexture(MediaAsset.GL_VHEARTS_00047);
        this.addTexture(MediaAsset.GL_VHEARTS_00048);
        this.addTexture(MediaAsset.GL_VHEARTS_00049);
        this.addTexture(MediaAsset.GL_VHEARTS_00050);
        this.addTexture(MediaAsset.GL_VHEARTS_00051);
        this.addTexture(MediaAsset.GL_VHEARTS_00052);
        this.addTexture(MediaAsset.GL_VHEARTS_00053);
        this.addTexture(MediaAsset.GL_VHEARTS_00054);
        this.addTexture(MediaAsset.GL_VHEARTS_00055);
        this.addTexture(MediaAsset.GL_VHEARTS_00056);
        this.addTexture(MediaAsset.GL_VHEARTS_00057);
        this.addTexture(MediaAsset.GL_VHEARTS_00058);
        this.addTexture(MediaAsset.GL_VHEARTS_00059);
        this.addTexture(MediaAsset.GL_VHEARTS_00060);
        this.addTexture(MediaAsset.GL_VHEARTS_00061);
        this.addTexture(MediaAsset.GL_VHEARTS_00062);
        this.addTexture(MediaAsset.GL_VHEARTS_00063);
        this.addTexture(MediaAsset.GL_VHEARTS_00064);
        this.addTexture(MediaAsset.GL_VHEARTS_00065);
        this.addTexture(MediaAsset.GL_VHEARTS_00066);
        this.addTexture(MediaAsset.GL_VHEARTS_00067);
        this.addTexture(MediaAsset.GL_VHEARTS_00068);
        this.addTexture(MediaAsset.GL_VHEARTS_00069);
        this.addTexture(MediaAsset.GL_VHEARTS_00070);
        this.addTexture(MediaAsset.GL_VHEARTS_00071);
        this.addTexture(MediaAsset.GL_VHEARTS_00072);
        this.addTexture(MediaAsset.GL_VHEARTS_00073);
        this.addTexture(MediaAsset.GL_VHEARTS_00074);
        this.addTexture(MediaAsset.GL_VHEARTS_00075);
        this.addTexture(MediaAsset.GL_VHEARTS_00076);
        this.addTexture(MediaAsset.GL_VHEARTS_00077);
        this.addTexture(MediaAsset.GL_VHEARTS_00078);
        this.addTexture(MediaAsset.GL_VHEARTS_00079);
        this.addTexture(MediaAsset.GL_VHEARTS_00080);
        this.addTexture(MediaAsset.GL_VHEARTS_00081);
        this.addTexture(MediaAsset.GL_VHEARTS_00082);
        this.addTexture(MediaAsset.GL_VHEARTS_00083);
        this.addTexture(MediaAsset.GL_VHEARTS_00084);
        this.addTexture(MediaAsset.GL_VHEARTS_00085);
        this.addTexture(MediaAsset.GL_VHEARTS_00086);
        this.addTexture(MediaAsset.GL_VHEARTS_00087);
        this.addTexture(MediaAsset.GL_VHEARTS_00088);
        this.addTexture(MediaAsset.GL_VHEARTS_00089);
        this.addTexture(MediaAsset.GL_VHEARTS_00090);
        this.addTexture(MediaAsset.GL_VHEARTS_00091);
        this.addTexture(MediaAsset.GL_VHEARTS_00092);
        this.addTexture(MediaAsset.GL_VHEARTS_00093);
        this.addTexture(MediaAsset.GL_VHEARTS_00094);
        this.addTexture(MediaAsset.GL_VHEARTS_00095);
        this.addTexture(MediaAsset.GL_VHEARTS_00096);
        this.addTexture(MediaAsset.GL_VHEARTS_00097);
        this.addTexture(MediaAsset.GL_VHEARTS_00098);
        this.addTexture(MediaAsset.GL_VHEARTS_00099);
        this.addTexture(MediaAsset.GL_VHEARTS_00100);
        this.addTexture(MediaAsset.GL_VHEARTS_00101);
        this.addTexture(MediaAsset.GL_VHEARTS_00102);
        this.addTexture(MediaAsset.GL_VHEARTS_00103);
        this.addTexture(MediaAsset.GL_VHEARTS_00104);
        this.addTexture(MediaAsset.GL_VHEARTS_00105);
        this.addTexture(MediaAsset.GL_VHEARTS_00106);
        this.addTexture(MediaAsset.GL_VHEARTS_00107);
        this.addTexture(MediaAsset.GL_VHEARTS_00108);
        this.addTexture(MediaAsset.GL_VHEARTS_00109);
        this.addTexture(MediaAsset.GL_VHEARTS_00110);
        this.addTexture(MediaAsset.GL_VHEARTS_00111);
        this.addTexture(MediaAsset.GL_VHEARTS_00112);
        this.addTexture(MediaAsset.GL_VHEARTS_00113);
        // GL_VHEARTS_00114 is the last texture registered, and the same constant also serves as
        // the second argument of the scale lookup below.
        this.addTexture(MediaAsset.GL_VHEARTS_00114);
        // Assigned only after all textures are registered; false replaces whatever value
        // FrameEffect held for loop before this method ran.
        this.loop = false;
        // The float comes from FilePaths.loadFloatValue with the themes directory and
        // GL_VHEARTS_00114 as arguments, so changing the last texture constant also changes the
        // lookup that fills scale; the result when nothing is stored there depends on FilePaths.
        this.scale = FilePaths.loadFloatValue(FilePaths.getThemesDirectory(), MediaAsset.GL_VHEARTS_00114);
    }
}
