package com.ixvavio.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * the base of renderers that draw with GLES10 on a wallpaper engine.
 * all callbacks except for onCreate and onDestroy are triggered by the engine.
 */
public abstract class RendererBase {

    //the referenced service lifecycle object.
    final ServiceLifecycle host;

    //the referenced Engine object.
    protected WallpaperService.Engine engine;

    /**
     * The host outlives the engine: one host may serve renderers for several engines.
     */
    public RendererBase(final ServiceLifecycle host, final WallpaperService.Engine engine) {
        this.host = host;
        this.engine = engine;
    }

    //the callback on the service object is created.
    public void onCreate() {
    }

    //the callback on engine.
    public void onOffsetsChanged(final float xOffset, final float yOffset,
                                 final float xOffsetStep, final float yOffsetStep,
                                 final int xPxOffset, final int yPxOffset) {
    }

    /**
     * Engine callback for touch input; the default ignores it.
     */
    public void onTouchEvent(MotionEvent event) {
    }

    //the callback on engine.
    public void onSurfaceCreated(final GL10 gl) {
    }

    //the callback on engine.
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
    }

    /**
     * Host callback, called when the service is destroyed, not when the engine is.
     */
    public void onDestroy() {
    }

    /**
     * Engine callback that loads the renderer's texture into the current context.
     */
    public void onLoadTexture(final GL10 gl) {
    }

    /**
     * Engine callback; GL resources tied to the surface should be released here.
     */
    public void onReleaseSurface(final GL10 gl) {
    }

    public void onUpdate(final GL10 gl) {
    }

    /**
     * Engine callback that draws one frame, after onUpdate.
     */
    public void onDrawFrame(final GL10 gl) {
    }

}
