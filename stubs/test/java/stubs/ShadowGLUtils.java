/*
 * Stand-in for GLUtils' native upload under Robolectric: hands the bitmap to the Gpu stand-in.
 */
package stubs;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.standin.Gpu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        // Ignores target, level and border.
        Gpu.current.upload(bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }
}
