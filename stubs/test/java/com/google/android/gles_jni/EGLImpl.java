/*
 * Stand-in for the native EGL under Robolectric, which loads javax.microedition classes outside its
 * sandbox, so no shadow reaches this class: on the test classpath it takes the place of the
 * framework's. Its display offers configs with exactly the asked channel sizes, and its contexts'
 * GL is a Gpu stand-in, which also counts the swapped frames.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.standin.Gpu;

/**
 * Imitates EGL10 with no GPU behind it: each context made becomes Gpu.current and hands out that
 * Gpu's GL proxy, each swap counts a frame on Gpu.current, and the other calls the wallpaper makes
 * succeed without effect.
 */
public class EGLImpl implements EGL10 {

    static final class Config extends EGLConfig {
        final int[] attributes;

        Config(int[] attributes) {
            this.attributes = attributes.clone();
        }
    }

    public EGLDisplay eglGetDisplay(Object displayId) {
        return new EGLDisplay() {};
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        // A real EGL may match several configs whose channels are at least the asked sizes; this
        // stub gives one config that echoes the asked attributes, so queries return exactly those
        // values.
        configs[0] = new Config(attributes);
        count[0] = 1;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        final int[] attributes = ((Config)config).attributes;
        for (int i = 0; attributes[i] != EGL_NONE; i += 2) {
            if (attributes[i] == attribute) {
                value[0] = attributes[i + 1];
                return true;
            }
        }
        return false;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
        final Gpu gpu = Gpu.current = new Gpu();
        return new EGLContext() {
            @Override
            public GL getGL() {
                return gpu.gl;
            }
        };
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        return new EGLSurface() {};
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Gpu.current.framesSwapped++;
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    // The rest of EGL10, which the wallpaper does not call.
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        throw new UnsupportedOperationException();
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        throw new UnsupportedOperationException();
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        throw new UnsupportedOperationException();
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        throw new UnsupportedOperationException();
    }

    public EGLContext eglGetCurrentContext() {
        throw new UnsupportedOperationException();
    }

    public EGLDisplay eglGetCurrentDisplay() {
        throw new UnsupportedOperationException();
    }

    public EGLSurface eglGetCurrentSurface(int readDraw) {
        throw new UnsupportedOperationException();
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    public String eglQueryString(EGLDisplay display, int name) {
        throw new UnsupportedOperationException();
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    public boolean eglReleaseThread() {
        throw new UnsupportedOperationException();
    }

    public boolean eglWaitGL() {
        throw new UnsupportedOperationException();
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        throw new UnsupportedOperationException();
    }
}
