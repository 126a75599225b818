/*
 * A lazily created single provider that builds a new shader program object from ShaderSource text
 * on every request; nothing is cached except the provider itself. Both builders can strip the
 * samplerExternalOES keyword from the fragment source, so one source can serve different texture
 * types.
 */
package com.ixverio.maker.creators.tube_framework.render2;

import com.globaldelight.multimedia.glrenderer.ShaderSource;
import com.ixverio.maker.creators.tube_framework.render.ExternalShaderProgram;
import com.ixverio.maker.creators.tube_framework.render.ShaderProgram;

public class ShaderProvider
{
    private static final String TAG = ShaderProvider.class.getSimpleName();

    private static ShaderProvider instance;

    private ShaderProvider()
    {
        ShaderSource.a();
    }

    public static ShaderProvider getInstance()
    {
        if(instance == null)
            instance = new ShaderProvider();
        return instance;
    }

    private ExternalShaderProgram buildExternalProgram(int shaderLabelId, boolean preDraw, boolean externalRenderer)
    {
        final String vertexShader = ShaderSource.c(shaderLabelId);
        String fragmentShader = ShaderSource.a(shaderLabelId);

        // The keyword stays only for PRE_DRAW effects or when the renderer is not external. A
        // POST_DRAW effect on an external renderer loses every occurrence of it, since
        // String.replace removes all matches.
        if(!preDraw && externalRenderer)
            fragmentShader = fragmentShader.replace("samplerExternalOES", "");

        return new ExternalShaderProgram(vertexShader, fragmentShader);
    }

    private ShaderProgram buildProgram(int shaderLabelId, boolean externalTexture)
    {
        final String vertexShader = ShaderSource.d(shaderLabelId);
        String fragmentShader = ShaderSource.b(shaderLabelId);

        // Here the keyword is removed whenever externalTexture is true, whatever the draw phase.
        if(externalTexture)
            fragmentShader = fragmentShader.replace("samplerExternalOES", "");

        return new ShaderProgram(vertexShader, fragmentShader);
    }

    public ExternalShaderProgram getExternalProgram(int shaderLabelId, boolean preDraw, boolean externalRenderer)
    {
        return buildExternalProgram(shaderLabelId, preDraw, externalRenderer);
    }

    public ShaderProgram getProgram(int shaderLabelId, boolean externalTexture)
    {
        return buildProgram(shaderLabelId, externalTexture);
    }
}
