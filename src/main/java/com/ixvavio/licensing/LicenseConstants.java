package com.ixvavio.licensing;

public final class LicenseConstants {
    /**
     * Ties the stored licence responses to this app, beside the package name and ByteTable.table.
     */
    public static final String SALT = "dynamical-ripples";
}
