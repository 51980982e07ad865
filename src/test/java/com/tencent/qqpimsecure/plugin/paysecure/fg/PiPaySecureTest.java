package com.tencent.qqpimsecure.plugin.paysecure.fg;

import static com.tencent.qqpimsecure.plugin.paysecure.Settle.await;
import static com.tencent.qqpimsecure.plugin.paysecure.Settle.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.background.PiPaySecureUD;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.outer.PayRiskScanShowerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.HostPlugins;
import meri.pluginsdk.PluginActivity;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;
import meri.pluginsdk.PluginMessageHandler;
import meri.service.scan.ScanEngine;
import pay.safety.ui.AnimPopup;
import pay.safety.ui.AppEntry;
import pay.safety.ui.PaySettings;
import pay.safety.ui.PluginHolder;
import pay.safety.ui.ProgressCalculator;
import pay.safety.ui.ResourceHelper;

/** The foreground plug-in's entries as the host calls them: start, commands, requests, events, desktop views, app launch. */
@RunWith(RobolectricTestRunner.class)
public class PiPaySecureTest {
    /**
     * The plug-in id under which registerCaller stores the fake caller; scanRequest names it under
     * "LrLV/A".
     */
    private static final int CALLER = 9001;

    private Application app;
    private PluginContext host;
    private PiPaySecure fg;
    /**
     * Every bundle dispatched to the fake caller, in arrival order.
     */
    private final List<Bundle> received = new ArrayList<Bundle>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        load(true);
    }

    @After
    public void tearDown() throws Exception {
        // Skipped once a test has unloaded and not reloaded, as the install test can.
        if (PiPaySecure.getInstance() != null) {
            host.unload();
        }
    }

    private void load(boolean install) throws Exception {
        host = new PluginContext(app);
        // The install flag decides whether settings are reset on load, as
        // installResetsSettingsCreateReadiesAndDestroyReleases checks.
        host.load(new PiPaySecureUD(), new PiPaySecure(), install);
        fg = (PiPaySecure) host.getForeground();
        // Lets the startup work on pool threads and the main looper finish before the test runs.
        settle();
    }

    /** A caller plug-in that keeps what reaches it, as the host's plug-in CALLER. */
    @SuppressWarnings("unchecked")
    private void registerCaller() throws Exception {
        // The host keeps its plug-ins in a private map, so the fake is added by reflection.
        Field plugins = PluginContext.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((Map<Integer, BasePlugin>) plugins.get(host)).put(CALLER, new BasePlugin() {
            public int dispatch(int action, Bundle request, Bundle response) {
                // add always returns true here, so the caller always answers 0.
                return received.add(request) ? 0 : -1;
            }
        });
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for a pool thread alone, the main looper left as it is, at most 10 s. */
    private static void poll(Callable<Boolean> condition) throws Exception {
        // Up to 1000 × 10 ms, about 10 s, without running the looper, so the strip's timed posts
        // stay queued; a timeout does not fail here, the next assertion does.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
        }
    }

    private void waitScan() throws Exception {
        await(() -> !ScanEngine.get(host).isScanning());
    }

    private Bundle request(int todo) {
        Bundle bundle = new Bundle();
        bundle.putInt("todo", todo);
        return bundle;
    }

    private Bundle scanRequest(boolean scanNow) {
        Bundle bundle = request(11862021);
        bundle.putInt("LrLV/A", CALLER);
        // "LrKVpw" picks between scanning now and only registering the caller for a full scan.
        bundle.putBoolean("LrKVpw", scanNow);
        return bundle;
    }

    private List<Integer> events() {
        List<Integer> types = new ArrayList<Integer>();
        for (Bundle bundle : received) {
            assertEquals(11862020, bundle.getInt("todo"));
            types.add(bundle.getInt("yhT3vw"));
        }
        return types;
    }

    private Activity desktop(int id) throws Exception {
        Intent intent = new Intent(app, PluginActivity.class);
        // Desktop pages are opened as PluginActivity with the page id under EXTRA_DESKTOP_ID.
        intent.putExtra(PluginActivity.EXTRA_DESKTOP_ID, id);
        Activity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches, or null when none does.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String str(int id) {
        return ResourceHelper.getInstance().getString(id);
    }

    private List<View> overlays() {
        // The strip is added straight to the window manager, so it is found in the shadow's view
        // list rather than in an activity.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void installResetsSettingsCreateReadiesAndDestroyReleases() throws Exception {
        // An installing load pins a shortcut with id "pay_box".
        assertEquals("pay_box", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        PaySettings.getInstance().setPayIndemnityOpen(true);
        PaySettings.getInstance().setShortcutCreated(true);
        host.unload();
        assertNull(PiPaySecure.getInstance());

        // A load without install keeps the flags set before unload and sets PluginHolder.pluginEnv
        // to the new host.
        load(false);
        assertTrue(PaySettings.getInstance().isPayIndemnityOpen());
        assertEquals(host, PluginHolder.pluginEnv);
        host.unload();

        // An installing load resets both flags.
        load(true);
        assertFalse(PaySettings.getInstance().isPayIndemnityOpen());
        assertFalse(PaySettings.getInstance().isShortcutCreated());
    }

    @Test
    public void summaryComesFromResultsOrProtectCount() throws Exception {
        Bundle out = new Bundle();
        assertEquals(0, fg.dispatch(0, request(7799048), out));
        assertEquals(str(R.string.summary_protection_on), out.getString("6y2phw"));
        assertEquals(str(R.string.summary_nothing_protected), out.getString("VEaCBQ"));

        // A protect count fills the second line's format, here with 3.
        PaySettings.getInstance().setProtectCount(3);
        out = new Bundle();
        fg.dispatch(0, request(7799048), out);
        assertEquals(String.format(str(R.string.summary_protected_count), 3), out.getString("VEaCBQ"));

        ScanEngine.get(host).markRisky(app.getPackageName());
        // After a scan that finds the one marked package, the summary shows the risk count and a
        // fix prompt, and "jrYWgg" holds 2.
        fg.dispatch(0, scanRequest(true), new Bundle());
        waitScan();
        out = new Bundle();
        fg.dispatch(0, request(7799048), out);
        assertEquals(String.format(str(R.string.summary_risks_found), 1), out.getString("6y2phw"));
        assertEquals(str(R.string.summary_tap_to_fix), out.getString("VEaCBQ"));
        assertEquals(2, out.getInt("jrYWgg"));
    }

    @Test
    public void scanRequestsReachTheCallerPlugin() throws Exception {
        registerCaller();
        // Without "LrKVpw" the caller is registered and a full scan starts with it.
        ScanEngine engine = ScanEngine.get(host);
        engine.markRisky(app.getPackageName());
        // The events start with 1 and end with 2, and the last bundle carries 1 under "554M5g".
        fg.dispatch(0, scanRequest(false), new Bundle());
        waitScan();
        List<Integer> types = events();
        assertEquals(1, (int) types.get(0));
        assertEquals(2, (int) types.get(types.size() - 1));
        assertEquals(1, received.get(received.size() - 1).getInt("554M5g"));
        // Progress values come from type-4 events under "jMshrw"; they include the calculated
        // values for 3 and 0 out of 100 and end at 100.
        List<Integer> progress = received.stream().filter(b -> b.getInt("yhT3vw") == 4).map(b -> b.getInt("jMshrw")).collect(Collectors.toList());
        assertTrue(progress.contains(ProgressCalculator.calculateProgress(3, 100)));
        assertTrue(progress.contains(ProgressCalculator.calculateProgress(0, 100)));
        assertEquals(100, (int) progress.get(progress.size() - 1));

        // A second caller joins a running scan; 11862022 cancels it for both.
        received.clear();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The three dispatches run while the test holds the engine's own lock; afterwards both
        // callers expect one start and one cancel each, and no finish.
        synchronized (engine) {
            fg.dispatch(0, scanRequest(true), new Bundle());
            fg.dispatch(0, scanRequest(false), new Bundle());
            assertEquals(0, fg.dispatch(0, request(11862022), new Bundle()));
        }
        waitScan();
        types = events();
        assertEquals(2, Collections.frequency(types, 1));
        assertEquals(2, Collections.frequency(types, 3));
        assertFalse(types.contains(2));
    }

    @Test
    public void scanPageShowsTheResultCount() throws Exception {
        ScanEngine.get(host).markRisky(app.getPackageName());
        // Page 11862021 opened as an activity runs the scan and shows the same risk text the
        // summary uses.
        Intent intent = new PluginIntent(11862021);
        intent.setClass(app, PluginActivity.class);
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class, intent).setup();
        waitScan();
        assertNotNull(withText(controller.get().getWindow().getDecorView(), String.format(str(R.string.summary_risks_found), 1)));
        // Drives the activity through pause, stop and destroy so its scan page is torn down before
        // the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void smsRequestOpensItsPageAsSingleTask() throws Exception {
        assertEquals(0, fg.dispatch(0, request(11862028), new Bundle()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(11862022, started.getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
        assertEquals(2, started.getIntExtra(PluginIntent.EXTRA_LAUNCH_MODE, 0));
    }

    @Test
    public void riskStripTipsMitmCheckAndClose() throws Exception {
        HostPlugins.WifiSecurity wifiSecurity = (HostPlugins.WifiSecurity) host.getPlugin(183);
        // A scan result of 3 from plug-in 183 makes the strip show the danger view.
        wifiSecurity.scanResult = 3;
        fg.handleCommand(request(11863020), null);
        // Running the looper once posts the strip, and its broadcast goes only to this app's
        // package.
        shadowOf(Looper.getMainLooper()).idle();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("a.p.s.b.a", broadcast.getAction());
        assertEquals(app.getPackageName(), broadcast.getPackage());
        PayRiskScanShowerView strip = (PayRiskScanShowerView) overlays().get(0);
        TextView tip = (TextView) strip.findViewById(R.id.risk_strip_tip_text);
        View danger = ((ViewGroup) strip.getChildAt(0)).getChildAt(1);
        // The pool task asks 183 for its check, then counts the launch.
        poll(() -> PaySettings.getInstance().getProtectCount() == 1);
        assertTrue(PaySettings.getInstance().getLastLaunchTime() > 0);
        // After 3500 ms the tip reads the checking-system text.
        idle(3500);
        assertEquals(str(R.string.risk_strip_checking_system), tip.getText().toString());
        // The window is drawn while the danger view slides into sight, then the strip closes itself.
        for (int i = 0; i < 10; i++) {
            strip.draw(new Canvas(Bitmap.createBitmap(320, 96, Bitmap.Config.ARGB_8888)));
            Thread.sleep(60);
            idle(16);
        }
        assertEquals(View.VISIBLE, danger.getVisibility());
        // The danger view must be laid out, at least half of it below the strip's top and its top
        // inside the strip.
        assertTrue(danger.getHeight() > 0 && danger.getBottom() > danger.getHeight() / 2 && danger.getTop() < strip.getHeight());
        // the slide ends with the danger view at its place
        assertEquals(0, ((ViewGroup.MarginLayoutParams) danger.getLayoutParams()).topMargin);
        // 12 s more closes the strip and removes it from the window manager.
        idle(12000);
        assertTrue(overlays().isEmpty());

        // No attack: the last tip, and the strip closes sooner.
        wifiSecurity.scanResult = 0;
        fg.handleCommand(request(11863020), null);
        shadowOf(Looper.getMainLooper()).idle();
        strip = (PayRiskScanShowerView) overlays().get(0);
        poll(() -> PaySettings.getInstance().getProtectCount() == 2);
        idle(3500);
        assertEquals(str(R.string.risk_strip_env_safe), ((TextView) strip.findViewById(R.id.risk_strip_tip_text)).getText().toString());
        idle(3000);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void riskStripShownAgainStaysUp() throws Exception {
        fg.handleCommand(request(11863020), null);
        shadowOf(Looper.getMainLooper()).idle();
        PayRiskScanShowerView strip = (PayRiskScanShowerView) overlays().get(0);
        // Showing the strip while it is already up leaves it attached a second later.
        strip.show();
        idle(1000);
        assertTrue(strip.isAttachedToWindow());
    }

    @Test
    public void payBoxGuideShowsAndOpensThePayBox() throws Exception {
        final List<Bundle> results = new ArrayList<Bundle>();
        fg.handleCommand(request(11863026), results::add);
        assertTrue(results.get(0).isEmpty());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(11863020, started.getIntExtra(PluginActivity.EXTRA_DESKTOP_ID, 0));
        Activity activity = Robolectric.buildActivity(PluginActivity.class, started).setup().get();
        assertEquals(str(R.string.pay_box_shortcut_added), ShadowToast.getTextOfLatestToast());
        // The open button starts page 11862019 and finishes the guide.
        activity.findViewById(R.id.pay_box_guide_open_button).performClick();
        assertEquals(11862019, shadowOf(app).getNextStartedActivity().getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiRiskDialogNegativeTurnsWifiOff() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Activity activity = desktop(11863019);
        View root = activity.getWindow().getDecorView();
        assertNotNull(withText(root, str(R.string.wifi_risk_message)));
        // Keep-on finishes the dialog and leaves Wi-Fi on; turn-off, on a second dialog, disables
        // it.
        withText(root, str(R.string.wifi_risk_keep_on)).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(wifi.isWifiEnabled());

        activity = desktop(11863019);
        withText(activity.getWindow().getDecorView(), str(R.string.wifi_risk_turn_off)).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void antivirusEventOpensThePageForItsHandlerTypeOnly() throws Exception {
        final List<Message> messages = new ArrayList<Message>();
        PluginMessageHandler handler = new PluginMessageHandler() {
            public boolean handleMessage(Message msg) {
                messages.add(msg);
                return true;
            }
        };
        handler.setData(request(11862018));
        assertEquals(0, fg.handleEvent(0, 65537, handler));
        assertEquals(11862018, shadowOf(app).getNextStartedActivity().getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
        assertEquals(1, messages.size());
        assertEquals(0, fg.handleEvent(0, 65538, handler));

        handler.setData(request(7));
        assertEquals(-9, fg.handleEvent(0, 65537, handler));
        assertEquals(-9, fg.handleEvent(0, 65538, handler));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, messages.size());
    }

    @Test
    public void launchAppTellsTheHostStartsTheAppAndCounts() throws Exception {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.pay";
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName("com.example.pay", "com.example.pay.Main");
        // The launch intent can resolve only because the main activity is given a MAIN/LAUNCHER
        // filter.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        AppEntry entry = new AppEntry();
        entry.packageName = "com.example.pay";
        final Intent[] started = new Intent[1];
        PiPaySecure.launchApp(app, entry);
        // While the launch animation plays, AnimPopup keeps a static instance.
        assertNotNull(field(AnimPopup.class, null, "instance"));
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(main, app.getPackageManager().resolveActivity(started[0], 0).activityInfo.getComponentName());
        Object guard = field(PiPaySecureUD.class, host.getBackground(), "payGuard");
        assertEquals(true, field(guard.getClass(), guard, "pendingBlock"));
        assertEquals(1, PaySettings.getInstance().getProtectCount());
        assertTrue(PaySettings.getInstance().getLastLaunchTime() > 0);
        // Two 500 ms steps let the popup finish, close and clear its instance.
        idle(500);
        idle(500);
        // The popup played its animation, went away and was released.
        assertNull(field(AnimPopup.class, null, "instance"));

        entry.packageName = "com.example.missing";
        // A package that is not installed shows the failure toast, but the launch is still
        // counted, bringing the count to 2.
        PiPaySecure.launchApp(app, entry);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.launch_app_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, PaySettings.getInstance().getProtectCount());
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // Reads a private field; owner is null for a static one.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void nullAndUnknownRequestsAreRefused() throws Exception {
        final List<Bundle> results = new ArrayList<Bundle>();
        PluginCallbacks.ResultCallback callback = results::add;
        assertEquals(-3, fg.dispatch(0, null, new Bundle()));
        assertEquals(-3, fg.dispatch(0, request(7799048), null));
        assertEquals(-9, fg.dispatch(0, request(42), new Bundle()));
        // Null requests through handleCommand and handleRequest are never answered.
        fg.handleCommand(null, callback);
        fg.handleRequest(0, null, callback);
        assertTrue(results.isEmpty());
        fg.handleRequest(0, request(42), callback);
        assertTrue(results.get(0).isEmpty());
        // Unknown view ids give null rather than a view.
        assertNull(fg.createView(42, null));
        assertNull(fg.createDesktopView(42, null, null));
    }
}
