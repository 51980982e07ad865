// Stand-in for the host's SMS permission helper: the grant the host keeps for a plug-in, set only by setGranted.
package tcs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import meri.pluginsdk.BasePlugin;

public class PermissionHelper {
    protected final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isGranted() {
        return context.getSharedPreferences("host_permission", Context.MODE_PRIVATE).getBoolean("sms_granted", false);
    }

    public void setGranted(BasePlugin plugin, boolean granted) {
        context.getSharedPreferences("host_permission", Context.MODE_PRIVATE).edit().putBoolean("sms_granted", granted).apply();
    }

    /** Opens the app's settings page, where the user grants; the grant is recorded by setGranted. */
    public void requestGrant(BasePlugin plugin, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
