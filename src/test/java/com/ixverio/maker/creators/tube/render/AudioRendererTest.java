package com.ixverio.maker.creators.tube.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.globaldelight.multimedia.glrenderer.ShaderSource;
import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube.filters.ShaderManager;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * The renderer facade as the player drives it: each theme and filter id draws through its own pass
 * over the effect, frame sequences report their length, and overlay matrices follow the
 * orientation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGles.class)
public class AudioRendererTest {

    private static HashMap<String, Object> theme(int flavourId, int filterId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FLAVOUR_ID", flavourId);
        params.put("FILTER_VIDEO_EFFECT", filterId);
        return params;
    }

    private static void draw(AudioRenderer renderer) {
        renderer.setDisplaySize(1080, 1920);
        RecordingGles.reset();
        renderer.drawFrame(1, GlUtils.IDENTITY_MATRIX);
        renderer.drawFrame(1, GlUtils.IDENTITY_MATRIX);
    }

    @Test
    public void eachThemeAndFilterDrawsThroughItsOwnPassOverTheEffect() {
        int[][] idToPass = {{401, 0, 401}, {402, 0, 402}, {403, 0, 403}, {404, 0, 404}, {405, 0, 405},
                {406, 0, 406}, {407, 0, 407}, {408, 0, 518}, {400, 502, 502}, {400, 506, 506},
                {400, 509, 509}, {400, 512, 512}, {400, 513, 513}, {400, 514, 514}, {400, 516, 516}};
        for (int[] entry : idToPass) {
            AudioRenderer renderer = new AudioRenderer(0, null, 100);
            renderer.setParams(theme(entry[0], entry[1]));
            draw(renderer);
            String where = entry[0] + "/" + entry[1];
            // the pass reads the effect's 2D picture, so its sampler is swapped
            assertTrue(where, RecordingGles.drawnSources.contains(ShaderManager.getSourceForTexture(entry[2], true)));
            // the effect (id 0, shader 1) is drawn too
            assertTrue(where, RecordingGles.drawnSources.contains(ShaderSource.a(1)));
        }
    }

    @Test
    public void instantActionsDrawTheirOwnShaderAndSequencesReportTheirLength() {
        AudioRenderer renderer = new AudioRenderer(0, null, 100);
        assertTrue(renderer.setVideoEffect(8));
        draw(renderer);
        // 8 is the RGB split (shader 6), not the grayscale of 9
        assertTrue(RecordingGles.drawnSources.contains(ShaderSource.a(6)));
        assertEquals(-1, renderer.getDuration());

        // 71 Christmas frames at 20 a second: (70 + 4) / 20 whole seconds
        renderer.setVideoEffect(46);
        assertEquals(3_000_000, renderer.getDuration());
        // 114 heart frames
        renderer.setVideoEffect(45);
        assertEquals(5_000_000, renderer.getDuration());
    }

    @Test
    public void lightLeakOverlayTurnsAndKeepsItsShapeForTheOrientation() {
        AudioRenderer renderer = new AudioRenderer(34, null, 100);
        renderer.setDisplaySize(1920, 1080);
        renderer.setOrientation(Orientation.ANGLE_90);
        RecordingGles.reset();
        renderer.drawFrame(1, GlUtils.IDENTITY_MATRIX);
        float[] overlay = RecordingGles.matrices.get(RecordingGles.matrices.size() - 1);
        // landscape: turned by -90 degrees, x divided by the 16:9 aspect
        assertEquals(-0.5625f, overlay[1], 1e-4f);
        assertEquals(1f, overlay[4], 1e-4f);

        renderer.setOrientation(Orientation.ANGLE_0);
        RecordingGles.reset();
        renderer.drawFrame(1, GlUtils.IDENTITY_MATRIX);
        overlay = RecordingGles.matrices.get(RecordingGles.matrices.size() - 1);
        // portrait: turned by +90 degrees, y divided by the aspect
        assertEquals(1f, overlay[1], 1e-4f);
        assertEquals(-0.5625f, overlay[4], 1e-4f);
    }
}
