/*
 * Stand-in for Android's wallpaper system under Robolectric: it binds a wallpaper service and
 * attaches an engine through IWallpaperService as the system does, then shows, touches and
 * scrolls it through the engine's own entry points.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.BaseIWindow;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public final class WallpaperSystem extends IWallpaperConnection.Stub {
    public IWallpaperEngine engine;

    //attaches an engine of the service, as the home screen's wallpaper or as a preview.
    public static WallpaperSystem attach(WallpaperService service, boolean preview) throws RemoteException {
        final WallpaperSystem system = new WallpaperSystem();
        // A fixed 480x800 window with no padding, unlike the system, which passes the display's
        // size.
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
                .attach(system, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 480, 800,
                        new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        run(Duration.ZERO);
        return system;
    }

    //lets the service's main looper run for that long.
    public static void run(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public WallpaperService.Engine engine() {
        return ReflectionHelpers.getField(engine, "mEngine");
    }

    public void show(boolean visible) throws RemoteException {
        engine.setVisibility(visible);
        run(Duration.ZERO);
    }

    public void touch(int action, float x, float y) throws RemoteException {
        engine.dispatchPointer(MotionEvent.obtain(0, 0, action, x, y, 0));
        run(Duration.ZERO);
    }

    //the launcher scrolling its pages: 0 is the left end, 1 the right.
    public void scroll(float offset) throws RemoteException {
        final BaseIWindow window = ReflectionHelpers.getField(engine(), "mWindow");
        window.dispatchWallpaperOffsets(offset, 0.5f, 0.25f, 0, 1, false);
        run(Duration.ZERO);
    }

    @Override
    public void attachEngine(IWallpaperEngine engine, int displayId) {
        this.engine = engine;
    }

    @Override
    public void engineShown(IWallpaperEngine engine) {
    }

    @Override
    public ParcelFileDescriptor setWallpaper(String name) {
        return null;
    }

    @Override
    public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
    }

    @Override
    public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
    }
}
