/*
 * Stand-in for the framework's EGLContextImpl on the test classpath, as the EGLImpl stand-in is:
 * the framework's makes a native GL. Only EGL10's EGL_NO_CONTEXT is one, and it has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
