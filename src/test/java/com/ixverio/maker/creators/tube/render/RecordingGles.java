/*
 * Replaces GLES20 calls so that each draw can be traced back to its shader sources. glCreateShader
 * hands out increasing ids, glShaderSource and glAttachShader fill the id-to-source and
 * program-to-shaders maps, glUseProgram remembers the current program, and glDrawElements appends
 * the sources of that program's shaders to drawnSources. All state is static and shared by every
 * thread. reset clears only the drawn sources and the matrices, so shaders compiled before a reset
 * still resolve.
 */
package com.ixverio.maker.creators.tube.render;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Records the shader sources of each drawn program and the matrices set, as GL would see them. */
@Implements(GLES20.class)
public class RecordingGles extends ShadowGLES20 {
    static final HashMap<Integer, String> shaderSources = new HashMap<>();
    static final HashMap<Integer, List<Integer>> programShaders = new HashMap<>();
    public static final List<String> drawnSources = new ArrayList<>();
    static final List<float[]> matrices = new ArrayList<>();
    /**
     * Starts at 0, so the first shader id is 1; reset never rewinds it.
     */
    private static int shaders;
    private static int current;

    public static void reset() {
        drawnSources.clear();
        matrices.clear();
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++shaders;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.put(shader, source);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        programShaders.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
    }

    @Implementation
    protected static void glUseProgram(int program) {
        current = program;
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        // The array is copied so that later changes by the caller do not alter the record.
        matrices.add(value.clone());
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        // A program with no attached shaders, such as 0, adds nothing.
        for (int shader : programShaders.getOrDefault(current, new ArrayList<>())) {
            drawnSources.add(shaderSources.get(shader));
        }
    }
}
