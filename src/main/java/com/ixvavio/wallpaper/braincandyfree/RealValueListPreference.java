package com.ixvavio.wallpaper.braincandyfree;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list whose chosen value is stored as a float, as the wallpaper engine reads it.
 */
public final class RealValueListPreference extends ListPreference {

    public RealValueListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // The entry value is parsed as a float. A value that is not a number throws
        // NumberFormatException.
        return persistFloat(Float.parseFloat(value));
    }

    // Entry values are written as Float.toString gives them, e.g. "30.0", so the stored value finds its entry.
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // With nothing stored, the default is returned as given.
        return getSharedPreferences().contains(getKey()) ? String.valueOf(getPersistedFloat(0)) : defaultReturnValue;
    }
}
