package pay.safety.ui;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import meri.pluginsdk.PluginApplication;

/**
 * Utility for waking the screen briefly and checking keyguard state.
 */
public class ScreenWaker {
    /**
     * Shared by all calls; each wakeScreen call replaces it with a new lock.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Looked up once from the application context, then reused.
     */
    private static KeyguardManager keyguardManager;

    /**
     * Check whether the keyguard (lockscreen) is currently active.
     */
    public static boolean isKeyguardLocked() {
        if (keyguardManager == null) {
            Context ctx = PluginApplication.getApplicationContext();
            keyguardManager = (KeyguardManager) ctx.getSystemService("keyguard");
        }
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Wake the screen for the duration of the system screen-off timeout.
     * Uses a dim screen wake lock that turns the screen on when acquired.
     */
    public static void wakeScreen(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            // Milliseconds. Without a default, a missing setting throws and the screen is not
            // woken.
            int screenOffTimeout = Settings.System.getInt(resolver, "screen_off_timeout");
            PowerManager pm = (PowerManager) context.getSystemService("power");
            wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "bright");
            // With reference counting off, one release frees the lock however many times it was
            // acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(screenOffTimeout);
        } catch (Exception e) {
        }
    }
}
