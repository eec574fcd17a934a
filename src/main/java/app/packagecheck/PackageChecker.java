package app.packagecheck;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageChecker {

    //throws NameNotFoundException as the package manager does.
    public static PackageInfo getPackageInfo(final PackageManager packageManager, final String packageName, final int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}
