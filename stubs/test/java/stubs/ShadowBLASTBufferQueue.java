/*
 * Stand-in for the compositor's buffer queue under Robolectric, whose native side is missing: the
 * window's surface comes from an image reader of Robolectric's native graphics. Nothing is
 * drawn into it: the EGL stand-in only takes it as its window.
 */
package stubs;

import android.graphics.BLASTBufferQueue;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BLASTBufferQueue.class, isInAndroidSdk = false)
public class ShadowBLASTBufferQueue {
    //kept while the queue lives, as its surface closes with it.
    private ImageReader reader;

    @Implementation
    protected Surface createSurface() {
        // A 1x1 buffer, whatever the window's size.
        reader = ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1);
        return reader.getSurface();
    }
}
