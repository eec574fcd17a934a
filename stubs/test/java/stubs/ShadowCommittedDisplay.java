/*
 * Stand-in for the display's committed power state under Robolectric, which reports it UNKNOWN:
 * it answers with the display's state, so that wallpapers can turn visible.
 */
package stubs;

import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

@Implements(Display.class)
public class ShadowCommittedDisplay extends ShadowDisplay {
    @RealObject
    private Display display;

    @Implementation
    protected int getCommittedState() {
        return display.getState();
    }
}
