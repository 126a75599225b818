package com.globaldelight.multimedia.glrenderer;

import java.util.HashMap;

/**
 * Stands in for the app maker's GLSL library com.globaldelight.multimedia.glrenderer.ShaderSource,
 * which is not available: the shaders of the effects (by effect shader id: c vertex, a fragment)
 * and of the flavour passes (by pass id: d vertex, b fragment). Effect shaders read the input as
 * samplerExternalOES sTexture, through uMVPMatrix and uTexMatrix; pass shaders draw the quad as it
 * is. The GLSL is written for this replacement from what each effect is named and does.
 */
public class ShaderSource {

    private static final String EFFECT_VERTEX =
            "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\nvarying vec2 vOverlayCoord;\nvarying vec2 vOverlayCoord2;\n"
            + "uniform mat4 uOverlayMVPMatrix;\nuniform mat4 uOverlayMVPMatrix2;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "    vOverlayCoord = (uOverlayMVPMatrix * vec4(aPosition.xy, 0.0, 1.0)).xy * 0.5 + 0.5;\n"
            + "    vOverlayCoord2 = (uOverlayMVPMatrix2 * vec4(aPosition.xy, 0.0, 1.0)).xy * 0.5 + 0.5;\n"
            + "}\n";

    private static final String EFFECT_HEAD =
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec2 vTextureCoord;\nvarying vec2 vOverlayCoord;\nvarying vec2 vOverlayCoord2;\n"
            + "uniform samplerExternalOES sTexture;\nuniform float cValue;\n"
            + "vec4 src(vec2 t) { return texture2D(sTexture, t); }\n";

    /** Bodies by effect shader id; each sets gl_FragColor from t (the texture coordinate). */
    private static final String[] EFFECT_BODIES = {
            // 0 the text sprite: a 2D texture drawn as it is (see fragment 0)
            "gl_FragColor = src(t);",
            // 1 normal
            "gl_FragColor = src(t);",
            // 2 black and white
            "vec4 c = src(t); gl_FragColor = vec4(vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114))), c.a);",
            // 3 3x3 convolution
            "vec3 s = vec3(0.0); for (int i = 0; i < 9; i++) s += src(t + uTexOffset[i]).rgb * uKernel[i];"
                    + " gl_FragColor = vec4(s + uColorAdjust, 1.0);",
            // 4 colours flicker: channels rotate by cValue
            "vec4 c = src(t); gl_FragColor = vec4(mix(c.rgb, c.gbr, cValue), c.a);",
            // 5 invert
            "vec4 c = src(t); gl_FragColor = vec4(1.0 - c.rgb, c.a);",
            // 6 RGB split, the other way round for the front camera
            "float o = invert == 1 ? -0.015 : 0.015;"
                    + " gl_FragColor = vec4(src(t + vec2(o, 0.0)).r, src(t).g, src(t - vec2(o, 0.0)).b, 1.0);",
            // 7 colour matrix
            "gl_FragColor = colorMatrix * src(t);",
            // 8 jitter across or along the picture
            "vec2 o = cOrientation == 1 ? vec2(0.0, JitterAmount) : vec2(JitterAmount, 0.0);"
                    + " gl_FragColor = src(t + o * 0.1);",
            // 9 pulse: zoom by cValue
            "gl_FragColor = src((t - 0.5) / (1.0 + cValue * 0.2) + 0.5);",
            // 10 beats: brightness flash
            "vec4 c = src(t); gl_FragColor = vec4(c.rgb * (1.0 + cValue), c.a);",
            // 11 fluid: a travelling wave
            "gl_FragColor = src(t + vec2(sin(t.y * 20.0 + cValue * 6.2832) * 0.01, 0.0));",
            // 12 pixelate
            "gl_FragColor = src(floor(t * 64.0) / 64.0);",
            // 13
            "gl_FragColor = src(t);",
            // 14 mirror about the middle, across or along
            "vec2 m = cOrientation == 1 ? vec2(0.5 - abs(t.x - 0.5), t.y) : vec2(t.x, 0.5 - abs(t.y - 0.5));"
                    + " gl_FragColor = src(m);",
            // 15 zoom and pulse scale: the matrix does the work
            "gl_FragColor = src(t);",
            // 16 shake: the matrix does the work
            "gl_FragColor = src(t);",
            // 17 inset and lens: the mesh does the work
            "gl_FragColor = src(t);",
            // 18 image overlay at uOverlayMVPMatrix, cValue opaque
            "vec4 c = src(t); vec4 o = texture2D(sTexture0, vOverlayCoord);"
                    + " float k = inside(vOverlayCoord) * o.a * cValue; gl_FragColor = vec4(mix(c.rgb, o.rgb, k), c.a);",
            // 19 spin: two turned copies
            "gl_FragColor = mix(src(vOverlayCoord), src(vOverlayCoord2), 0.5);",
            // 20 flip panel: folds over by cValue
            "gl_FragColor = src(vec2(mix(t.x, 1.0 - t.x, cValue), t.y));",
            // 21 random flicker
            "vec4 c = src(t); gl_FragColor = vec4(c.rgb * (0.5 + cValue), c.a);",
            // 22 vignette pulse
            "vec4 c = src(t); gl_FragColor = vec4(c.rgb * (1.0 - cValue * length(t - 0.5)), c.a);",
            // 23
            "gl_FragColor = src(t);",
            // 24 line art
            "vec4 c = src(t); float e = length(c.rgb - src(t + vec2(0.002)).rgb) + length(c.rgb - src(t - vec2(0.002)).rgb);"
                    + " gl_FragColor = vec4(vec3(1.0 - clamp(e * 4.0, 0.0, 1.0)), 1.0);",
            // 25 flicker to white
            "vec4 c = src(t); gl_FragColor = vec4(mix(c.rgb, vec3(1.0), cValue), c.a);",
            // 26 moving shapes over the picture
            "vec4 c = src(t); vec4 o = texture2D(sTexture0, fract(t + vec2(cValueH, cValueV)));"
                    + " gl_FragColor = vec4(mix(c.rgb, o.rgb, o.a), c.a);",
            // 27 flicker dark
            "vec4 c = src(t); gl_FragColor = vec4(c.rgb * cValue, c.a);",
            // 28 a light bar sweeping across or along
            "float p = cOrientation == 1 ? t.x : t.y; vec4 c = src(t);"
                    + " gl_FragColor = vec4(c.rgb + smoothstep(0.1, 0.0, abs(p - cValue)) * 0.5, c.a);",
            // 29 flare: an added light at uOverlayMVPMatrix
            "vec4 c = src(t); vec4 o = texture2D(sTexture0, vOverlayCoord);"
                    + " gl_FragColor = vec4(c.rgb + o.rgb * o.a * inside(vOverlayCoord) * cValue, c.a);",
    };

    private static final String EFFECT_UNIFORMS =
            "uniform float uKernel[9];\nuniform vec2 uTexOffset[9];\nuniform vec3 uColorAdjust;\n"
            + "uniform int invert;\nuniform mat4 colorMatrix;\nuniform float JitterAmount;\nuniform int cOrientation;\n"
            + "uniform sampler2D sTexture0;\nuniform float cValueH;\nuniform float cValueV;\n"
            + "float inside(vec2 p) { return step(0.0, p.x) * step(p.x, 1.0) * step(0.0, p.y) * step(p.y, 1.0); }\n";

    private static final String PASS_VERTEX =
            "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec4 vTextureCoord;\n"
            + "void main() {\n    gl_Position = aPosition;\n    vTextureCoord = aTextureCoord;\n}\n";

    private static final String PASS_HEAD =
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec4 vTextureCoord;\nuniform samplerExternalOES sTexture;\n"
            + "uniform sampler2D sTextureTM;\nuniform sampler2D sTexture0;\nuniform sampler2D sTexture00;\n"
            + "vec3 tm(vec3 c) { return vec3(texture2D(sTextureTM, vec2(c.r, 0.5)).r,"
            + " texture2D(sTextureTM, vec2(c.g, 0.5)).g, texture2D(sTextureTM, vec2(c.b, 0.5)).b); }\n"
            + "vec2 at(mat4 m, vec2 p) { return (m * vec4(p - 0.5, 0.0, 1.0)).xy + 0.5; }\n"
            + "float gray(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "vec3 over(vec3 c, vec4 o) { return mix(c, o.rgb, o.a); }\n";

    private static final String OVERLAY_TM = "c.rgb = tm(c.rgb) * texture2D(sTexture0, t).rgb;";

    private static final HashMap<Integer, String> PASS_BODIES = new HashMap<>();

    private static void pass(String uniforms, String body, int... ids) {
        for (int id : ids) {
            PASS_BODIES.put(id, uniforms + "void main() { vec2 t = vTextureCoord.xy; vec4 c = texture2D(sTexture, t); "
                    + body + " gl_FragColor = c; }\n");
        }
    }

    /** Fills the pass table. */
    public static void a() {
        if (!PASS_BODIES.isEmpty()) {
            return;
        }
        pass("", "", 500);
        // filters with a colour map and an overlay
        pass("", OVERLAY_TM, 503, 506, 510, 511);
        pass("", OVERLAY_TM + " c.rgb = over(c.rgb, texture2D(sTexture00, t));", 502);
        pass("uniform int rotation;\n", "vec2 o = (rotation == 90 || rotation == 270) ? t.yx : t;"
                + " c.rgb = tm(c.rgb) * texture2D(sTexture0, o).rgb;", 514);
        pass("", "c.rgb = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)), dot(c.rgb, vec3(0.349, 0.686, 0.168)),"
                + " dot(c.rgb, vec3(0.272, 0.534, 0.131))) * texture2D(sTexture0, t).rgb;", 515);
        // filters with a colour map only; noir maps the gray
        pass("", "c.rgb = tm(vec3(gray(c.rgb)));", 509);
        pass("", "c.rgb = tm(c.rgb);", 512, 513, 516, 404);
        // themes
        pass("uniform float translateValue;\nuniform float noiseOpacity;\nuniform mat4 noiseOverlayMatrix;\n"
                + "uniform mat4 scaleOverlayMatrix;\nuniform sampler2D sTexture02;\nuniform sampler2D sTexture03;\n",
                "c.rgb = tm(vec3(gray(c.rgb)));"
                + " c.rgb *= mix(vec3(1.0), texture2D(sTexture0, at(noiseOverlayMatrix, t)).rgb, noiseOpacity);"
                + " vec2 s = at(scaleOverlayMatrix, t) + vec2(translateValue, 0.0);"
                + " c.rgb *= texture2D(sTexture00, s).rgb * texture2D(sTexture02, s).rgb * texture2D(sTexture03, t).rgb;", 401);
        pass("uniform float cOverlayOpacity;\n", "c.rgb = tm(c.rgb); vec4 a = texture2D(sTexture0, t); vec4 b = texture2D(sTexture00, t);"
                + " c.rgb = mix(c.rgb, a.rgb, a.a * cOverlayOpacity); c.rgb = mix(c.rgb, b.rgb, b.a * cOverlayOpacity);", 402);
        pass("uniform float cValueH;\nuniform float cValueV;\nuniform int noiseIndex;\nuniform float noiseOpacity;\n"
                + "uniform mat4 noiseOverlayMatrix;\nuniform sampler2D noiseTexture;\nuniform mat4 uOverlay1TextureMatrix;\n",
                "c.rgb = tm(c.rgb + vec3(cValueH, cValueV, 0.0) * 0.02);"
                + " c.rgb *= mix(vec3(1.0), texture2D(noiseTexture, at(noiseOverlayMatrix, t)).rgb, noiseOpacity);"
                + " c.rgb *= texture2D(sTexture0, at(uOverlay1TextureMatrix, t)).rgb * texture2D(sTexture00, t).rgb;", 403);
        pass("uniform int hasOverlay;\nuniform float translateX;\nuniform float translateY;\n",
                "c.rgb = tm(c.rgb); if (hasOverlay == 1) c.rgb = over(c.rgb, texture2D(sTexture0, fract(t + vec2(translateX, translateY))));", 405);
        pass("uniform int hasOverlay;\n", "c.rgb = tm(c.rgb); if (hasOverlay == 1) c.rgb += texture2D(sTexture0, t).rgb;", 407);
        pass("uniform sampler2D sTexture3;\nuniform mat4 uOverlay1TextureMatrix;\nuniform mat4 uOverlay3TextureMatrix;\n",
                "c.rgb = tm(c.rgb); c.rgb = over(c.rgb, texture2D(sTexture0, at(uOverlay1TextureMatrix, t)));"
                + " c.rgb = over(c.rgb, texture2D(sTexture3, at(uOverlay3TextureMatrix, t)));", 406);
        pass("uniform sampler2D sTexture1;\nuniform sampler2D sTexture2;\nuniform sampler2D sTexture3;\n"
                + "uniform mat4 uOverlayMatrix1;\nuniform mat4 uOverlayMatrix2;\nuniform mat4 uOverlayMatrix3;\n",
                "c.rgb = tm(c.rgb); c.rgb = over(c.rgb, texture2D(sTexture1, fract(at(uOverlayMatrix1, t))));"
                + " c.rgb = over(c.rgb, texture2D(sTexture2, fract(at(uOverlayMatrix2, t))));"
                + " c.rgb = over(c.rgb, texture2D(sTexture3, fract(at(uOverlayMatrix3, t))));", 408, 518);
    }

    /** The fragment shader of effect shader id. */
    public static String a(int shaderId) {
        String body = shaderId >= 0 && shaderId < EFFECT_BODIES.length ? EFFECT_BODIES[shaderId] : EFFECT_BODIES[1];
        String head = shaderId == 0 ? EFFECT_HEAD.replace("samplerExternalOES", "sampler2D") : EFFECT_HEAD;
        return head + EFFECT_UNIFORMS + "void main() {\n    vec2 t = vTextureCoord;\n    " + body + "\n}\n";
    }

    /** The fragment shader of pass id; an id without its own pass draws the picture as it is. */
    public static String b(int passId) {
        a();
        String body = PASS_BODIES.get(passId);
        return PASS_HEAD + (body != null ? body : PASS_BODIES.get(500));
    }

    /** The vertex shader of effect shader id. */
    public static String c(int shaderId) {
        return EFFECT_VERTEX;
    }

    /** The vertex shader of pass id. */
    public static String d(int passId) {
        return PASS_VERTEX;
    }
}
