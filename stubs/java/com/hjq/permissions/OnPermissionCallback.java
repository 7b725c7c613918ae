/* Stand-in for XXPermissions (com.github.getActivity:XXPermissions), which no registry here serves: a request's answer. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The permissions granted; all is true when every requested one is. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions denied; never is true when one of them was denied for good (no prompt any more). */
    void onDenied(List<String> permissions, boolean never);
}
