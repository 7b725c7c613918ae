/*
 * Stand-in for XXPermissions (com.github.getActivity:XXPermissions), which no registry here serves: permission
 * names, the special ones (granted in a settings page, not by the runtime prompt) among them.
 */
package com.hjq.permissions;

public final class Permission {

    public static final String CAMERA = "android.permission.CAMERA";
    /** Special: notifications enabled for the app. */
    public static final String NOTIFICATION_SERVICE = "android.permission.NOTIFICATION_SERVICE";
    /** Special: the app may install packages. */
    public static final String REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";

    private Permission() {
    }
}
