/*
 * Lazily created singleton that gets the vertex and fragment source for a shader id from
 * ShaderSource. It returns them either as a ShaderProgram, which Effect compiles afterwards, or as
 * a ShaderSourcePair. Every path may rewrite samplerExternalOES to sampler2D, which changes the
 * sampler type the fragment shader declares.
 */
package com.ixverio.maker.creators.tube.filters;

import com.globaldelight.multimedia.glrenderer.ShaderSource;
import com.ixverio.maker.creators.tube.opengl.ShaderProgram;
import com.ixverio.maker.creators.tube.opengl.ShaderSourcePair;

public class ShaderManager {

    private static final String TAG = ShaderManager.class.getSimpleName();
    private static ShaderManager instance;

    private ShaderManager() {
        ShaderSource.a();
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static ShaderManager getInstance() {
        if (instance == null) {
            instance = new ShaderManager();
        }
        return instance;
    }

    public static String getShaderSource(int shaderId) {
        return ShaderSource.d(shaderId);
    }

    private ShaderProgram buildProgram(int shaderId, boolean isPreDraw, boolean isTexExternal) {

        String vShader = ShaderSource.c(shaderId);
        String fShader = ShaderSource.a(shaderId);

        // Rewrites only for a post-draw external texture. isPreDraw true keeps the source as it
        // is, and so does isPreDraw false with isTexExternal false. String.replace swaps every
        // occurrence.
        if ((!isPreDraw) && isTexExternal)
            fShader = fShader.replace("samplerExternalOES", "sampler2D");

        return (new ShaderProgram(vShader, fShader));
    }

    /**
     * Unlike buildProgram, the rewrite here depends only on isTexExternal.
     */
    public static String getSourceForTexture(int shaderId, boolean isTexExternal) {
        String fShader = ShaderSource.b(shaderId);
        if (isTexExternal)
            fShader = fShader.replace("samplerExternalOES", "sampler2D");
        return fShader;
    }

    private ShaderSourcePair buildSourcePair(int shaderId, boolean isTexExternal) {
        String vShader = ShaderSource.d(shaderId);
        String fShader = ShaderSource.b(shaderId);
        if (isTexExternal)
            fShader = fShader.replace("samplerExternalOES", "sampler2D");
        return (new ShaderSourcePair(vShader, fShader));
    }
    public ShaderProgram createProgram(int shaderId, boolean isPreDraw, boolean isTexExternal) {
        return buildProgram(shaderId, isPreDraw, isTexExternal);
    }

    public ShaderSourcePair createSourcePair(int shaderId, boolean isTexExternal) {
        return buildSourcePair(shaderId, isTexExternal);
    }
}
