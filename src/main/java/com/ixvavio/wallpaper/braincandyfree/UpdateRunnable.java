/*
 * Runs one simulation tick. It derives a speed ratio from the time since the previous tick,
 * advances the renderer, then posts the draw task when a substep ran or reschedules itself after
 * the frame timer's delay.
 */
package com.ixvavio.wallpaper.braincandyfree;

import javax.microedition.khronos.opengles.GL10;

final class UpdateRunnable implements Runnable {
    final RippleWallpaperEngine engine;

    UpdateRunnable(RippleWallpaperEngine wallpaperEngine) {
        engine = wallpaperEngine;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // Speed is the expected frame interval divided by the measured one. At 30 fps with 66 ms
        // elapsed, 1000 / (30 × 66) ≈ 0.51.
        double speed = 1000.0 / (engine.frameTimer.getFrameRate() * (now - engine.lastFrameTime));
        // The timestamp advances even when the tick is skipped below, so skipped time does not
        // enter the next speed.
        engine.lastFrameTime = now;
        GL10 gl = RippleWallpaperEngine.acquireGl(engine);
        if (gl == null) {
            engine.handler.postDelayed(engine.updateTask,
                engine.frameTimer.getNextDelay
                    (System.currentTimeMillis()));
            return;
        }

        final RippleRenderer2 r = engine.renderer;
        r.setSpeed(speed);
        r.onUpdate(gl);

        // Drawing follows only a tick that advanced the surface; otherwise the loop waits for the
        // next update.
        if (r.isSimulating()) {
            engine.handler.post(engine.drawTask);
        } else {
            engine.handler.postDelayed(engine.updateTask,
                engine.frameTimer.getNextDelay
                    (System.currentTimeMillis()));
        }
    }
}
