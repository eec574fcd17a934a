package com.ixvavio.res;

import com.ixvavio.wallpaper.braincandyfree.R;

/**
 * The layout resources that the launcher screen inflates.
 */
public final class LayoutIds {
    public static final int LIVE_WALLPAPER_INFO = R.layout.live_wallpaper_info;
}
