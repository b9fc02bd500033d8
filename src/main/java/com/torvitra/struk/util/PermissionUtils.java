package com.torvitra.struk.util;

import android.content.Context;

import com.gun0912.tedpermission.PermissionBuilder;
import com.gun0912.tedpermission.PermissionListener;

/**
 * Asks for runtime permissions through TedPermission 3.3.0 (its TedPermissionActivity asks and calls the
 * listener back with onPermissionGranted / onPermissionDenied).
 */
public class PermissionUtils {

    public static void requestPermission(Context context, String[] permissions, PermissionListener listener) {
        new Request().setPermissionListener(listener).setPermissions(permissions).check();
    }

    /** TedPermission 3.3.0 serves only the abstract builder (its TedPermission entry class is not served). */
    private static class Request extends PermissionBuilder<Request> {
        void check() {
            checkPermissions();
        }
    }
}
