package com.ixverio.maker.creators.tube.opengl;

/**
 * Thrown when a shader does not compile or link, glGetError reports an error, or EGL fails.
 */
public class GlException extends RuntimeException {

    public GlException() {
        super();
    }

    public GlException(String message) {
        super(message);
    }

    public GlException(String message, Throwable cause) {
        super(message, cause);
    }
}
