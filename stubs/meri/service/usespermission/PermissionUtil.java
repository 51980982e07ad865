// Stand-in for the host's runtime-permission helper: checks, asks and guides through Android's own permission calls.
package meri.service.usespermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtil {
    private static final Set<String> asked = new HashSet<String>();

    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /** 1 when all are granted; otherwise 2, with the missing ones added to denied. */
    public static int checkPermissions(Context context, String[] permissions, List<String> denied) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.isEmpty() ? 1 : 2;
    }

    /** True when a permission was asked before and the system will not ask again. */
    public static boolean needsManualGrant(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (asked.contains(permission) && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** The result reaches the page's onActivityResult through the host's page activity. */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        asked.addAll(Arrays.asList(permissions));
        activity.requestPermissions(permissions, requestCode);
    }

    public static void openPermissionSettings(Activity activity, int requestCode, String[] permissions) {
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
    }

    public static void showGuideDialog(Context context, String message, boolean cancelable, final PermissionGuide.Callback callback) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onChoice(0);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onChoice(1);
                    }
                }).show();
    }

    public static void reportResults(int pluginId, int pageId, String[] permissions, int[] results) {
        Log.d("PermissionUtil", pluginId + "/" + pageId + " " + Arrays.toString(permissions) + " " + Arrays.toString(results));
    }
}
