/*
 * Static helpers for the pay-security foreground. Page openers wrap a page id and optional extras
 * in a PluginIntent and start it through PiPaySecure or a given plug-in; the system-settings
 * openers wrap platform intents the same way. The other methods check input with regular
 * expressions and read device state such as network, airplane mode, installed packages and status
 * bar height. They also perform small actions: hiding the keyboard, toggling Wi-Fi and requesting
 * a pinned launcher shortcut.
 */
package pay.safety.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginApplication;
import meri.pluginsdk.PluginIntent;

import tcs.NetworkUtil;

/**
 * Static helpers of the foreground: page openers, input checks and small device actions.
 */
public class SecureHelper {
    /**
     * The host's antivirus page; it also shows a scan's risk entities.
     */
    private static final int PAGE_ANTIVIRUS = 11862018;
    private static final int PAGE_MAIN = 11862017;
    private static final int PAGE_PAY_BOX = 11862019;
    private static final int PAGE_INDEMNITY_ACTION = 11862020;
    private static final int PAGE_PROTECTED_SOFTWARE = 11863023;
    private static final int PAGE_INDEMNITY_TIP = 11863024;
    private static final int PAGE_INDEMNITY_FORM = 11863033;
    private static final int PAGE_INDEMNITY_RECORDS = 11863034;

    /**
     * Extras are attached only when given. Every opener in this class passes false to
     * startPluginActivity.
     */
    protected static void openPage(BasePlugin plugin, int pageId, Bundle extras) {
        PluginIntent intent = new PluginIntent(pageId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        plugin.startPluginActivity(intent, false);
    }

    /**
     * Targets the foreground singleton PiPaySecure, so callers need no plug-in reference.
     */
    protected static void openPage(int pageId, Bundle extras) {
        openPage(PiPaySecure.getInstance(), pageId, extras);
    }

    public static void openAntiVirusPage() {
        openPage(PAGE_ANTIVIRUS, null);
    }

    public static void openPageWithExtras(Bundle extras) {
        openPage(PAGE_ANTIVIRUS, extras);
    }

    public static void openMainActivity() {
        openPage(PAGE_MAIN, null);
    }

    /**
     * Unlike openMainActivity, this starts the main page through the given plug-in rather than
     * through PiPaySecure.
     */
    public static void openPaySecure(BasePlugin plugin) {
        openPage(plugin, PAGE_MAIN, null);
    }

    public static void openSecureHome() {
        openPage(PAGE_PAY_BOX, null);
    }

    public static void openProtectedSoftwarePage() {
        openPage(PAGE_PROTECTED_SOFTWARE, null);
    }

    public static void openPrivacyPage() {
        openPage(PAGE_INDEMNITY_FORM, null);
    }

    public static void openIndemnityRecordsPage() {
        openPage(PAGE_INDEMNITY_RECORDS, null);
    }

    /**
     * Shows the stored claim records once a claim has been sent.
     */
    public static void notifySubmitted() {
        openPage(PAGE_INDEMNITY_RECORDS, null);
    }

    /**
     * The indemnity tip page, told where it was opened from.
     */
    public static void openEntrance(int entranceId) {
        Bundle extras = new Bundle();
        // The target page reads the id under entrance_id; openEntranceWithStat uses the same key
        // for the activation page.
        extras.putInt("entrance_id", entranceId);
        openPage(PAGE_INDEMNITY_TIP, extras);
    }

    /**
     * The activation page, which reads the account status before the tip page.
     */
    public static void openEntranceWithStat(int entranceId) {
        Bundle extras = new Bundle();
        extras.putInt("entrance_id", entranceId);
        openPage(PAGE_INDEMNITY_ACTION, extras);
    }

    /**
     * The system settings of this app, where its permissions are granted.
     */
    public static void openSettingsPage() {
        // This intent has no page id; the action and the package data point it at the system
        // application-details screen.
        PluginIntent intent = new PluginIntent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", PluginApplication.getApplicationContext().getPackageName(), null));
        PiPaySecure.getInstance().startPluginActivity(intent, false);
    }

    /**
     * The system's network settings, for a page that needs the network.
     */
    public static void openWirelessSettings(BasePlugin plugin) {
        // The platform intent is wrapped in a PluginIntent so it takes the same
        // startPluginActivity path as the pages.
        plugin.startPluginActivity(new PluginIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS)), false);
    }

    /**
     * Asks the launcher to pin a shortcut that opens the pay box (page 11862019). Launchers that
     * cannot pin get no request.
     */
    public static void createShortcut(ResourceHelper res, Context context) {
        ShortcutManager manager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        // A null manager is treated the same as a launcher that cannot pin.
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        PluginIntent intent = new PluginIntent(PAGE_PAY_BOX);
        // A shortcut intent must carry an action, and setting the host package launches it into
        // the host app.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage(context.getPackageName());
        // The fixed id pay_box names the shortcut to the launcher, so repeated requests refer to
        // the same shortcut.
        ShortcutInfo info = new ShortcutInfo.Builder(context, "pay_box")
                .setShortLabel(res.getString(R.string.app_name))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_pay_secure_logo))
                .setIntent(intent)
                .build();
        manager.requestPinShortcut(info, null);
    }

    public static boolean isNetworkReady() {
        return NetworkUtil.isNetworkAvailable();
    }

    /**
     * False in airplane mode, where no network check can run.
     */
    public static boolean isAirplaneModeOff() {
        // AIRPLANE_MODE_ON is read with a default of 0, so an unset value counts as off.
        return Settings.Global.getInt(PluginApplication.getApplicationContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
    }

    public static boolean isQQInstalled() {
        return isInstalled("com.tencent.mobileqq");
    }

    public static boolean isKingRootInstalled() {
        return isInstalled("com.kingroot.kinguser");
    }

    protected static boolean isInstalled(String packageName) {
        try {
            PluginApplication.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An 11-digit mobile number starting with 1, optionally after +86 or 86.
     */
    public static boolean isMobileNumber(String number) {
        // The input is trimmed first. For example, +8613812345678 passes, while 12812345678 fails
        // because the second digit must be 3 to 9.
        return number != null && number.trim().matches("(\\+?86)?1[3-9][0-9]{9}");
    }

    /**
     * A card number of 12 to 19 digits.
     */
    public static boolean isBankCard(String number) {
        // Only digits are accepted, so spaces or dashes inside the number make it fail.
        return number != null && number.trim().matches("[0-9]{12,19}");
    }

    public static boolean isPositiveAmount(String amount) {
        try {
            // parseDouble also accepts forms such as 1e3 and Infinity, which pass; 0.00 fails, and
            // NaN parses but is not greater than zero.
            return Double.parseDouble(amount.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int getStatusBarHeight(Context context) {
        // The height is looked up by name in the platform's dimen resources; an id of 0 means it
        // was not found and gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // A null view is skipped because its window token is what identifies the window to
            // hide the keyboard from.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Failures (no Wi-Fi service, no permission) are ignored.
     */
    public static void trySetWifi(Context context, boolean enabled) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The boolean result of setWifiEnabled is dropped, so a refused change goes
            // unreported.
            wifi.setWifiEnabled(enabled);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
