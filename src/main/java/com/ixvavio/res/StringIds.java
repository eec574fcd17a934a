package com.ixvavio.res;

import com.ixvavio.wallpaper.braincandyfree.R;

/**
 * The string resources that the launcher screen shows.
 */
public final class StringIds {
    public static final int CHOOSER_TITLE = R.string.chooser_title;
    public static final int TOAST_PREFIX = R.string.toast_prefix;
    public static final int TOAST_SUFFIX = R.string.toast_suffix;
    public static final int SET_BUTTON = R.string.set_button;
    public static final int CANCEL_BUTTON = R.string.cancel;
}
