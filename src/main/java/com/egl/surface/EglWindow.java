/*
 * Wraps one EGL window surface and binds it to the context its EglManager shares, so several
 * windows take turns with that one context. The manager's owner field records which window is
 * current: makeCurrent sets it, unbind and destroy clear it, and isCurrent compares against it.
 * create must succeed before makeCurrent or swapBuffers, and a failed EGL call is checked for
 * EGL_CONTEXT_LOST, kept until the next successful makeCurrent.
 */
package com.egl.surface;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The window surface of one engine, drawn with the context that its EglManager shares.
 */
public class EglWindow {

    private final EglManager manager;
    private EGLSurface surface;
    private boolean contextLost;

    public EglWindow(final EglManager manager) {
        this.manager = manager;
    }

    /**
     * Replaces the surface with one for the holder, in a config for RGBA_8888 or else RGB_565.
     */
    public boolean create(final SurfaceHolder holder, final int pixelFormat) {
        // The old surface is released first, so calling create again on a size or format change
        // does not leave one behind.
        destroy();
        final EGLConfig config = pixelFormat == PixelFormat.RGBA_8888
                ? manager.chooseConfig(8, 8, 8, 8) : manager.chooseConfig(5, 6, 5, 0);
        if (config == null) {
            return false;
        }
        surface = manager.egl.eglCreateWindowSurface(manager.display, config, holder, null);
        // EGL_NO_SURFACE becomes null, so every later check only tests for null.
        if (surface == EGL10.EGL_NO_SURFACE) {
            surface = null;
        }
        return surface != null;
    }

    public void destroy() {
        if (surface != null) {
            // Unbinding before the surface goes keeps manager.owner from pointing at a window
            // without a surface.
            if (isCurrent()) {
                unbind();
            }
            manager.egl.eglDestroySurface(manager.display, surface);
            surface = null;
        }
    }

    public boolean isCurrent() {
        return manager.owner == this;
    }

    public boolean makeCurrent() {
        if (surface == null) {
            return false;
        }
        // The same surface serves as draw and read surface.
        if (!manager.egl.eglMakeCurrent(manager.display, surface, surface, manager.context)) {
            contextLost = manager.egl.eglGetError() == EGL11.EGL_CONTEXT_LOST;
            return false;
        }
        contextLost = false;
        manager.owner = this;
        return true;
    }

    //frees the context for the other windows.
    public void unbind() {
        manager.egl.eglMakeCurrent(manager.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        manager.owner = null;
    }

    //true when EGL reported the context lost, until the next makeCurrent.
    public boolean isContextLost() {
        return contextLost;
    }

    public GL getGL() {
        // The GL comes from the shared context, so each window of one manager gets the same one.
        return manager.context.getGL();
    }

    public boolean swapBuffers() {
        if (manager.egl.eglSwapBuffers(manager.display, surface)) {
            return true;
        }
        contextLost = manager.egl.eglGetError() == EGL11.EGL_CONTEXT_LOST;
        return false;
    }
}
