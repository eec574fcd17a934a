/*
 * Renders one frame on the engine's GL context. It sets a pixel-space projection, lets the
 * renderer draw, presents the buffer and then schedules the next update tick, so update and draw
 * alternate through the engine's handler.
 */
package com.ixvavio.wallpaper.braincandyfree;

import javax.microedition.khronos.opengles.GL10;

final class DrawRunnable implements Runnable {
    final RippleWallpaperEngine engine;

    DrawRunnable(RippleWallpaperEngine wallpaperEngine) {
        engine = wallpaperEngine;
    }

    @Override
    public final void run() {
        GL10 gl = RippleWallpaperEngine.acquireGl(engine);
        // With no usable context the frame is skipped, but the update loop stays alive because
        // updateTask is rescheduled.
        if (gl == null) {
            engine.handler.postDelayed(engine.updateTask,
                engine.frameTimer.getNextDelay
                    (System.currentTimeMillis()));
            return;
        }

        gl.glViewport(0, 0, engine.surfaceWidth, engine.surfaceHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // ピクセル座標を左上原点のクリップ座標へ変換する。
        gl.glTranslatef(-1, +1, 0);
        // For a 1080×1920 surface, pixel (0,0) ends at clip (-1,1) and pixel (1080,1920) at
        // (1,-1).
        gl.glScalef(2.0f / engine.surfaceWidth, -2.0f / engine.surfaceHeight, 1);

        engine.renderer.onDrawFrame(gl);
        gl.glFlush();
        // glFinish blocks until every queued command has completed, before the buffers are
        // swapped.
        gl.glFinish();
        engine.eglHelper.swapBuffers();

        engine.handler.postDelayed(engine.updateTask,
            engine.frameTimer.getNextDelay
                (System.currentTimeMillis()));
    }
}
