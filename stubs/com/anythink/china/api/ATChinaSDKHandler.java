// Stand-in for the AnyThink ad SDK's China permission helper: asks the Activity for the
// manifest's dangerous permissions that are not granted yet.
package com.anythink.china.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

public class ATChinaSDKHandler {

    public static void requestPermissionIfNecessary(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> missing = new ArrayList<>();
        try {
            String[] requested = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                if (isDangerous(pm, permission) && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (!missing.isEmpty() && context instanceof Activity)
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0);
    }

    /** A permission that the platform does not define is not asked for. */
    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            return pm.getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
