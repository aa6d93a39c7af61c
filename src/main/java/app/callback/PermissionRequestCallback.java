package app.callback;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * Result of a permission request: the granted ones (all = every one asked for) and the denied ones
 * (never = the user can only grant them in the system settings page).
 */
public interface PermissionRequestCallback extends OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
