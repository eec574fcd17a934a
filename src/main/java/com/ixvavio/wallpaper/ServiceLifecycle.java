package com.ixvavio.wallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * the class that mimics Service's life cycle, but for WallpaperService.
 */
public abstract class ServiceLifecycle {

    //the referenced service object.
    public WallpaperService service;

    /**
     * The service may be null until the subclass passes it in; subclasses cast it to their own
     * service type.
     */
    public ServiceLifecycle(final WallpaperService service) {
        this.service = service;
    }

    /**
     * Called by the owning service from its own onCreate, not by the system.
     */
    public void onCreate() {}

    /**
     * Called by the owning service from its own onDestroy, so cleanup here runs while the service
     * still exists.
     */
    public void onDestroy() {}

}
