/*
 * Wallpaper engine that owns an EGL window, a RippleRenderer2 and a handler-driven frame loop.
 * Preferences are read in onCreate and on each change, then pushed into the renderer. Becoming
 * visible runs UpdateRunnable, which posts DrawRunnable when a substep ran or otherwise re-posts
 * itself; DrawRunnable posts the next update in turn. Every task first calls acquireGl, which
 * makes the context current and reloads the texture whenever glInitialized has been cleared by a
 * surface change, context switch or loss.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.egl.surface.EglWindow;
import com.egl.timer.FrameTimer;

import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

/**
 * Represents a wallpaper of the openGL.
 */
public final class RippleWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The owning service; it supplies the preferences, the shared EGL helper and the host
     * renderer.
     */
    final DynamicalRipples ripples;

    private int mode;
    /**
     * The holder and format the EGL window was last created for. onSurfaceChanged compares them to
     * decide whether to recreate it.
     */
    private SurfaceHolder surfaceHolder;
    private int surfaceFormat;
    EglWindow eglHelper;
    /** true if the renderer has been set up for the current GL context */
    boolean glInitialized;
    /** true if wallpaper is currently visible */
    boolean visible;

    Runnable updateTask;
    Runnable drawTask;
    /**
     * -1 from onSurfaceCreated until onSurfaceChanged supplies real sizes.
     */
    int surfaceWidth;
    int surfaceHeight;
    RippleRenderer2 renderer;
    /** time of last frame */
    long lastFrameTime;
    /** frame rate control */
    FrameTimer frameTimer;
    /** handler for the frame tasks */
    Handler handler;

    public RippleWallpaperEngine(DynamicalRipples service, int mode) {
        // WallpaperService.Engine is an inner class, so it is constructed against the service
        // instance.
        service.super();
        updateTask = new UpdateRunnable(this);
        drawTask = new DrawRunnable(this);
        ripples = service;
        this.mode = mode;

        surfaceHolder = null;
        surfaceFormat = PixelFormat.UNKNOWN;
        // Throws NullPointerException if the service has not set up its EGL helper yet.
        eglHelper = new EglWindow(Objects.requireNonNull(ripples.eglHelper));
        glInitialized = true;
        visible = false;

        frameTimer = new FrameTimer((byte) 0);
        renderer = new RippleRenderer2(Objects.requireNonNull(ripples.renderer), this);
    }

    /**
     * 描画FPSの設定をフレームタイマーとRendererに適用する。
     */
    private void updateFps() {
        if (frameTimer == null || renderer == null) return;
        // The stored fps is divided by 20. For the default 30, r = 1.5, the timer gets 30, 22 and
        // 45, and the renderer gets 1.5.
        double r = ripples.preferences.getFloat("drawing_fps.real_value", 30) / 20.0;
        frameTimer.setFrameRates((int)(20 * r), (int)(15 * r), (int)(30 * r));
        renderer.setFrameRate(r);
        // Restarting the clock keeps the next speed measurement from spanning the old rate.
        resetFrameTime();
    }

    private void applyColorDepth(SurfaceHolder holder) {
        if (renderer == null) {
            return;
        }
        // Only the two recognised strings select a format; anything else falls back to RGB_565.
        String depth = ripples.preferences.getString("color_depth", "5:6:5:0");
        if ("5:6:5:0".equals(depth)) {
            holder.setFormat(PixelFormat.RGB_565);
        } else {
            if ("8:8:8:8".equals(depth)) {
                holder.setFormat(PixelFormat.RGBA_8888);
            } else {
                // default fallback.
                holder.setFormat(PixelFormat.RGB_565);
            }
        }
    }

    private void applyTextureType() {
        if (renderer == null) {
            return;
        }
        // The default "liner" selects GL_LINEAR; any unrecognised value falls back to GL_NEAREST.
        String type = ripples.preferences.getString("texture_type", "liner");
        int filter;
        if ("nearest".equals(type)) {
            filter = GL10.GL_NEAREST;
        } else if ("liner".equals(type)) {
            filter = GL10.GL_LINEAR;
        } else {
            filter = GL10.GL_NEAREST;
        }
        renderer.setTextureFilter(filter);
    }

	/*
	 * openGL描画の状態を開始する.
	 * コンテキストをカレントにし、必要であればレンダラを初期化する。
	 * これらに失敗した場合はnullを返す。
	 */
    static GL10 acquireGl(RippleWallpaperEngine engine) {
        // An invisible engine never draws, so tasks reschedule until visibility returns.
        if (!engine.visible) {
            return null;
        }
        if (!engine.eglHelper.isCurrent()) {
            // While the service's shared EGL helper reports busy, the engine does not take the
            // context.
            if (engine.ripples.eglHelper.isBusy()) {
                return null;
            }
            if (!engine.eglHelper.makeCurrent()) {
                return null;
            }
            // After switching the context to this engine, the renderer's texture is released, so
            // the block below uploads it again.
            engine.releaseSurface();
        }
        if (engine.eglHelper.isContextLost()) {
            engine.releaseSurface();
        }
        if (!engine.glInitialized) {
            // Initialising means uploading the texture through onLoadTexture; success alone sets
            // glInitialized.
            if (engine.eglHelper.isCurrent() || engine.eglHelper.makeCurrent()) {
                GL10 gl = (GL10)engine.eglHelper.getGL();
                // A null GL leaves glInitialized false, so this call returns null and the next
                // tick tries again.
                if (gl != null) {
                    engine.renderer.onLoadTexture(gl);
                    engine.glInitialized = true;
                }
            }
        }
        if (!engine.glInitialized) {
            return null;
        }
        return (GL10)engine.eglHelper.getGL();
    }

    final void releaseSurface() {
        // Cleared first, so the next acquireGl reinitialises even if making the context current
        // fails here.
        glInitialized = false;
        if (eglHelper.isCurrent() || eglHelper.makeCurrent()) {
            GL10 gl = (GL10)eglHelper.getGL();
            if (gl != null) {
                renderer.onReleaseSurface(gl);
                eglHelper.unbind();
            }
        }
    }

    private void resetFrameTime() {
        // UpdateRunnable measures its first interval from this time.
        lastFrameTime = System.currentTimeMillis();
        frameTimer.reset(lastFrameTime);
    }

    private void cancelFrames() {
        // Removing both tasks stops the update-draw chain; any later run starts it again.
        handler.removeCallbacks(updateTask);
        handler.removeCallbacks(drawTask);
    }

	/*
	 * WallpaperService.Engineのオーバーライド.
	 */
    @Override public final void onCreate(SurfaceHolder holder) {
        super.onCreate(holder);

        // The Handler binds to the looper of the thread calling onCreate, and all frame tasks run
        // there.
        handler = new Handler();
        // renderer.onCreate resets every parameter to its default, so it must run before the
        // setters below.
        renderer.onCreate();
        updateFps();
        applyColorDepth(holder);
        applyTextureType();
        // The stored value becomes a cell size of 20/√value; the default 2 gives about 14.14.
        double pointScale = Math.sqrt(ripples.preferences.getFloat("water_surface_type.real_value", 2.0f));
        float pointSize = ripples.preferences.getFloat("point_size.real_value", 100);
        float refraction = ripples.preferences.getFloat("refraction_intensity.real_value", 0.1f);
        float conductivity = ripples.preferences.getFloat("dynamic_conductivity.real_value", 0.25f);
        float damping = ripples.preferences.getFloat("damping_rate.real_value", 0.96f);
        renderer.setCellSize(20.0 / pointScale);
        renderer.setPointSize(pointSize);
        renderer.setRefraction(refraction);
        renderer.setConductivity(conductivity);
        renderer.setDamping(damping);
        setTouchEventsEnabled(true);
        ripples.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override public final void onDestroy() {
        // Unregistering first ensures no preference callback reaches the renderer after it is
        // destroyed.
        ripples.preferences.unregisterOnSharedPreferenceChangeListener(this);
        cancelFrames();
        setTouchEventsEnabled(false);
        renderer.onDestroy();
        super.onDestroy();
    }

    @Override public final void onOffsetsChanged(float offset_x, float offset_y, float step_x, float step_y, int pixels_x, int pixels_y) {
        super.onOffsetsChanged(offset_x, offset_y, step_x, step_y, pixels_x, pixels_y);
        renderer.onOffsetsChanged(offset_x, offset_y, step_x, step_y, pixels_x, pixels_y);
    }

    /**
     * Each recognised key re-reads its value and pushes it to the renderer; other keys are
     * ignored.
     */
    @Override public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("drawing_fps.real_value".equals(key)) {
            updateFps();
        } else if ("color_depth".equals(key)) {
            applyColorDepth(surfaceHolder);
        } else if ("texture_type".equals(key)) {
            applyTextureType();
        } else if ("water_surface_type.real_value".equals(key)) {
            float s = prefs.getFloat(key, 2.0f);
            double pointScale = Math.sqrt(s);
            // A new cell size rebuilds the mesh and clears the ripples.
            renderer.setCellSize(20.0 / pointScale);
        } else if ("point_size.real_value".equals(key)) {
            float pointSize = prefs.getFloat(key, 100);
            renderer.setPointSize(pointSize);
        } else if ("refraction_intensity.real_value".equals(key)) {
            float refraction = prefs.getFloat(key, 0.1f);
            renderer.setRefraction(refraction);
        } else if ("dynamic_conductivity.real_value".equals(key)) {
            float conductivity = prefs.getFloat(key, 0.25f);
            renderer.setConductivity(conductivity);
        } else if ("damping_rate.real_value".equals(key)) {
            float damping = prefs.getFloat(key, 0.96f);
            renderer.setDamping(damping);
        }
    }

	/*
	 * OpenGLのサーフェス寸法をレンダラーへ適用する。
	 */
    @Override public final void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        super.onSurfaceChanged(surfaceHolder, format, width, height);

        surfaceWidth = width;
        surfaceHeight = height;

        // The EGL window is recreated only when the holder or format changes; a size-only change
        // keeps it.
        if (this.surfaceHolder != surfaceHolder || surfaceFormat != format) {
            if (eglHelper.isCurrent()) {
                releaseSurface();
            }
            if (!eglHelper.create(surfaceHolder, format)) {
                // A failed window creation is fatal for the engine.
                throw new RuntimeException("failed changed the egl window surface.");
            }
            // A new window needs the texture uploaded again, so the next acquireGl reinitialises.
            glInitialized = false;
            this.surfaceHolder = surfaceHolder;
            this.surfaceFormat = format;
        }
        GL10 gl = (GL10)eglHelper.getGL();
        // The renderer recomputes its bitmap scale and rebuilds the grid for the new size.
        renderer.onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
    }

	/*
	 * サーフェス作成時に状態を初期化する。
	 */
    @Override public final void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);

        // Nothing draws until onVisibilityChanged reports true.
        visible = false;
        glInitialized = false;
        surfaceWidth = surfaceHeight = -1;
        // A null context is passed because the renderer only resets its texture flags here.
        renderer.onSurfaceCreated(null);
    }

    /**
     * Releases the resources of the engine and stop calculation of the
     * wallpaper frame.
     *
     * @see android.service.wallpaper.WallpaperService.Engine#onSurfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override public final void onSurfaceDestroyed(SurfaceHolder holder) {
        // Pending tasks are cancelled before the EGL window is destroyed so none runs against a
        // dead surface.
        cancelFrames();
        eglHelper.destroy();
        glInitialized = false;
        surfaceHolder = null;
        surfaceFormat = PixelFormat.UNKNOWN;
        super.onSurfaceDestroyed(holder);
    }

    @Override public final void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Touches reach the simulation even while no frame is drawn.
        renderer.onTouchEvent(event);
    }

	/*
	 * WallpaperService.Engineのオーバーライド.
	 */
    @Override public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        this.visible = visible;
        // 予約済みのフレームを取り消す。
        cancelFrames();

        if (visible) {
            resetFrameTime();
            // Runs the first tick immediately rather than waiting a frame delay.
            updateTask.run();
        } else if (eglHelper.isCurrent()) {
            // When hidden, GL resources are released only if this engine holds the current
            // context.
            releaseSurface();
        }
    }
}
