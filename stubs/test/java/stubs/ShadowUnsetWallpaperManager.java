/*
 * Stand-in for WallpaperManager under Robolectric, whose own shadow needs a newer SDK: a system
 * where no desired wallpaper size was set.
 */
package stubs;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowUnsetWallpaperManager {

    @Implementation
    protected int getDesiredMinimumWidth() {
        return 0;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return 0;
    }
}
