package com.egl.surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Holds the EGL display and the one context that the windows of all engines share.
 */
public class EglManager {

    EGL10 egl;
    EGLDisplay display;
    EGLContext context;
    //the window whose surface holds the context current; null while the context is free.
    EglWindow owner;

    public boolean initialize(final Object displayId) {
        egl = (EGL10)EGLContext.getEGL();
        display = egl.eglGetDisplay(displayId);
        // eglInitialize writes the major and minor version into the array, which is not read.
        if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
            return false;
        }
        // The context is created from a 565 config with no alpha. Each window picks its own config
        // in EglWindow.create.
        final EGLConfig config = chooseConfig(5, 6, 5, 0);
        if (config == null) {
            return false;
        }
        // EGL_NO_CONTEXT means this context shares with no other one. The null attribute list
        // takes EGL's defaults.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
        return context != null && context != EGL10.EGL_NO_CONTEXT;
    }

    public void terminate() {
        if (context != null) {
            // Releases the context from any surface before destroying it. The owner is cleared
            // because no window holds it any more.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(display, context);
            context = null;
            owner = null;
        }
        // Runs even when no context was made, so a failed initialize can still be terminated.
        egl.eglTerminate(display);
    }

    //true while a window holds the context current.
    public boolean isBusy() {
        return owner != null;
    }

    /**
     * A window config with exactly these red and alpha sizes, as EGL may list deeper ones first;
     * null when there is none.
     */
    EGLConfig chooseConfig(final int red, final int green, final int blue, final int alpha) {
        final int[] attributes = {EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green,
                EGL10.EGL_BLUE_SIZE, blue, EGL10.EGL_ALPHA_SIZE, alpha,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE};
        // At most 16 matching configs are looked at. Any further matches are ignored.
        final EGLConfig[] configs = new EGLConfig[16];
        final int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attributes, configs, configs.length, count)) {
            return null;
        }
        final int[] redSize = new int[1];
        final int[] alphaSize = new int[1];
        for (int i = 0; i < count[0]; i++) {
            // EGL treats the requested sizes as minimums, so the exact red and alpha sizes are
            // checked here. Green and blue are not compared.
            if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, redSize)
                    && egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, alphaSize)
                    && redSize[0] == red && alphaSize[0] == alpha) {
                return configs[i];
            }
        }
        return null;
    }
}
