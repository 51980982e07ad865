/*
 * Robolectric tests that drive the plugin's pages by page id and check their views, dialogs and
 * started intents. Each test first calls start, which installs fake packages through the shadow
 * package manager, clears two static singletons and loads both plugin halves into a PluginContext.
 * The test then calls open or build to launch a PluginActivity for a page id, and settle to run
 * posted work. Every controller is kept in opened, so tearDown can destroy those still alive and
 * then unload the host. next drains the started-activity queue: tests call it once to discard
 * older intents, then again after an action to read the one that action started.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view;

import static com.tencent.qqpimsecure.plugin.paysecure.Settle.await;
import static com.tencent.qqpimsecure.plugin.paysecure.Settle.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.background.PiPaySecureUD;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.software.ProtectedSoftwareListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import meri.pluginsdk.PluginActivity;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;
import meri.service.aresengine.model.SmsEntity;
import pay.safety.ui.AppEntry;
import pay.safety.ui.AppListLoader;
import pay.safety.ui.ListItem;
import pay.safety.ui.PaySettings;
import pay.safety.ui.PaySmsDao;
import pay.safety.ui.ScanManager;
import pay.safety.ui.WorkThreadHolder;
import tcs.BaseListItem;
import tcs.DebugConfig;
import tcs.IconTitleItem;
import tcs.SdcardUtil;
import uilib.components.BackgroundView;

/** Main page, protected apps page and pay box: pages of the host's page activity, app list from the background. */
@RunWith(RobolectricTestRunner.class)
public class PayPagesTest {
    /**
     * Package names used both to install fake apps in start and to check which entries the pages
     * list or launch.
     */
    private static final String MM = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String TENPAY = "com.tenpay.android";
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final String UNIONPAY = "com.unionpay";
    private static final String TAOBAO = "com.taobao.taobao";
    private static final String JD = "com.jingdong.app.mall";

    /**
     * Robolectric application that every helper reads its package manager, connectivity and
     * activity manager shadows from.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start; it stays null in a test that never calls start, such as the sort test,
     * which is why tearDown checks it.
     */
    private PluginContext host;
    /**
     * Holds every controller made by build, plus the one the pay box offline test builds directly,
     * so tearDown can close each of them.
     */
    private final List<ActivityController<PluginActivity>> opened = new ArrayList<ActivityController<PluginActivity>>();

    @After
    public void tearDown() throws Exception {
        for (ActivityController<PluginActivity> controller : opened) {
            // Tests that destroy their own controller leave it in this list, so this check keeps
            // it from going through pause, stop and destroy a second time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        if (host != null) {
            // Runs only after the loop has torn down the activities.
            host.unload();
        }
    }

    /** Installs the apps (launcher activity unless the name ends in "!"), then loads both halves. */
    private void start(String... packages) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String name : packages) {
            // The "!" only marks a package without a launcher and is stripped off. For example,
            // TAOBAO + "!" installs TAOBAO as a package but leaves it unlaunchable.
            String pkg = name.replace("!", "");
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            pm.installPackage(info);
            // A launchable app gets the component pkg + ".Main" with a MAIN/LAUNCHER filter. Later
            // asserts compare the started intent's component against that same name.
            if (!name.endsWith("!")) {
                ComponentName main = new ComponentName(pkg, pkg + ".Main");
                pm.addActivityIfNotPresent(main);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                pm.addIntentFilterForActivity(main, filter);
            }
        }
        // a fresh process: the shared work thread and the scan state are statics that outlive a test
        for (Class<?> type : new Class<?>[] {WorkThreadHolder.class, ScanManager.class}) {
            // Reflection requires both classes to keep a static field named instance. Nulling it
            // makes the next getInstance build a fresh object.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Packages are installed before the halves load, so they are already present when loading
        // runs. settle then lets the load work finish before any page opens.
        host = new PluginContext(app);
        host.load(new PiPaySecureUD(), new PiPaySecure(), true);
        settle();
    }

    private void offline() {
        // A null active network is how these tests make the pages take their offline branches. It
        // is applied after start and before the page opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Returns the controller with no lifecycle run, so a test can act between create and start, or
     * check finishing right after create.
     */
    private ActivityController<PluginActivity> build(int page) {
        Intent intent = new PluginIntent(page);
        intent.setClass(app, PluginActivity.class);
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class, intent);
        opened.add(controller);
        return controller;
    }

    private Activity open(int page) {
        // setup runs create, start, resume and visible. The settle that follows runs posted work,
        // so the views hold loaded data before asserts.
        Activity activity = build(page).setup().get();
        settle();
        return activity;
    }

    /** The first intent started since the last call. */
    private static Intent next() {
        Intent first = null;
        Intent intent;
        // Keeps polling until the queue is empty but returns the first intent. The result is null
        // when nothing was started.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            first = first == null ? intent : first;
        }
        return first;
    }

    private static int pageOf(Intent intent) {
        // Gives 0 when the intent carries no page id.
        return intent.getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0);
    }

    private static TextView text(Activity activity, CharSequence text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the query, ignoring case. The
        // equality check below keeps only exact matches, and the method returns null if none is
        // found.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // The cast assumes every matched view is a TextView.
            if (((TextView) view).getText().toString().equals(text.toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: a view of the wanted type wins over its own children, and the
        // first match in child order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Set<Thread> workThreads() {
        // Finds work threads by their name. Tests take a snapshot before and after an action to
        // isolate a thread started in between.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("PaySecureWorkHandler")).collect(Collectors.toSet());
    }

    private static void layout(View view) {
        // A fixed, exact 480x1600 size makes the list and grid lay out their child views. Before
        // layout, getChildAt on them has nothing to return.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    @Test
    public void mainPageShowsCountsRowsFooterAndDialogOnce() throws Exception {
        // Seven packages are installed, but TAOBAO has no launcher, so six are launchable; the
        // apps row expects 6.
        start(MM, QQ, TENPAY, ALIPAY, UNIONPAY, TAOBAO + "!", JD);
        PaySettings.getInstance().setProtectCount(42);
        // Two messages from one address are stored, and the SMS row title expects the count 2.
        for (String body : new String[] {"\u9a8c\u8bc1\u7801 123456", "\u9a8c\u8bc1\u7801 7788"}) {
            SmsEntity sms = new SmsEntity();
            sms.address = "95588";
            sms.body = body;
            PaySmsDao.getInstance().insert(sms);
        }
        Activity activity = open(11862017);
        assertFalse(activity.isFinishing());
        // The protect count of 42 set above is expected in the header formatted as the string
        // "42".
        assertNotNull(text(activity, String.format(activity.getString(R.string.main_protected_count), "42")));
        assertNotNull(text(activity, activity.getString(R.string.main_protection_summary)));

        // the shortcut dialog, once per stored setting
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        ListView list = (ListView) activity.findViewById(R.id.main_list);
        IconTitleItem smsRow = (IconTitleItem) list.getAdapter().getItem(0);
        assertEquals(String.format(activity.getString(R.string.pay_safety_alert_count), 2), smsRow.getTitle().toString());
        // Style 3 is expected here with stored messages; the zero-state test expects style 1 when
        // there are none.
        assertEquals(3, smsRow.getStyle());
        // six launchable pay apps (the one without a launcher is left out): four icons, marked selected
        ListItem appsRow = (ListItem) list.getAdapter().getItem(1);
        assertEquals(String.format(activity.getString(R.string.main_protected_apps_count), 6), appsRow.primaryText.toString());
        assertTrue(appsRow.selected);
        assertNotNull(appsRow.bottomIcon);
        // Lays out the list before calling getChildAt(1), which needs child views.
        layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.pay_app_item_badge).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.pay_app_item_app_icon_4).getVisibility());
        // Discards intents started while the page opened, so the click below is read alone.
        next();

        // the protected-apps row opens page 11863023, the footer the pay box, the title button the indemnity entrance
        list.getChildAt(1).performClick();
        assertEquals(11863023, pageOf(next()));
        View footer = activity.findViewById(R.id.main_footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        assertEquals(11862019, pageOf(next()));
        // The title bar is found as the parent of the app-name text; its last child is the
        // right-hand button.
        ViewGroup bar = (ViewGroup) text(activity, activity.getString(R.string.app_name)).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Intent entrance = next();
        assertEquals(11862020, pageOf(entrance));
        assertEquals(2, entrance.getIntExtra("entrance_id", 0));

        // Reopening the page must leave the latest dialog as the same object, showing that no
        // second shortcut dialog was created.
        Dialog shown = ShadowDialog.getLatestDialog();
        open(11862017);
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    @Test
    public void protectedAppsPageListsByTypeAndLaunches() throws Exception {
        // Only ALIPAY, TENPAY and MM are launchable, since TAOBAO has no launcher.
        start(ALIPAY, TENPAY, MM, TAOBAO + "!");
        // Snapshot taken before the page opens, so the thread it starts can be picked out
        // afterwards.
        Set<Thread> earlier = workThreads();
        Activity activity = open(11863023);
        ProtectedSoftwareListView list = find(activity, ProtectedSoftwareListView.class);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.app_label_chat_app), ((BaseListItem) list.getAdapter().getItem(0)).getTitle().toString());
        // With apps listed, no BackgroundView intro is in the tree; the empty offline test expects
        // one.
        assertTrue(find(activity, BackgroundView.class) == null);
        layout(list);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The launch button is the row's last child, and its tag carries the AppEntry of the app
        // it starts.
        View button = row.getChildAt(row.getChildCount() - 1);
        assertEquals(MM, ((AppEntry) button.getTag()).packageName);
        next();
        // Each launch is expected to raise the stored protect count by exactly one.
        int count = PaySettings.getInstance().getProtectCount();
        button.performClick();
        settle();
        assertEquals(new ComponentName(MM, MM + ".Main"), next().getComponent());
        assertEquals(count + 1, PaySettings.getInstance().getProtectCount());

        // the page gives its work thread back, which quits once it has been idle for 10 s
        Set<Thread> worker = workThreads();
        worker.removeAll(earlier);
        assertEquals(1, worker.size());
        opened.get(0).pause().stop().destroy();
        // Advancing the main looper clock by 11 s passes the 10 s idle time. The join is bounded
        // at 2000 ms, so a thread that stays alive fails the assert instead of hanging the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread thread = worker.iterator().next();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void payBoxShowsGridLaunchesCleansAndCloses() throws Exception {
        // Two running processes are set up before start: one for an unlisted package and one for
        // the listed TENPAY.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 11, new String[] {"com.other"});
        ActivityManager.RunningAppProcessInfo pay = new ActivityManager.RunningAppProcessInfo(TENPAY, 12, new String[] {TENPAY});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other, pay));
        start(TENPAY, MM);
        Activity activity = open(11862019);
        GridView grid = find(activity, GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        // MM comes first although TENPAY was installed first; the sort test shows the same type
        // order.
        assertEquals(MM, ((AppEntry) grid.getAdapter().getItem(0)).packageName);
        // processes of other apps went to plug-in 147, the listed pay app's were spared
        assertEquals("com.other", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());

        layout(grid);
        next();
        // Child 1 is TENPAY, whose launcher component the next assert expects.
        grid.getChildAt(1).performClick();
        settle();
        assertEquals(new ComponentName(TENPAY, TENPAY + ".Main"), next().getComponent());
        activity.findViewById(R.id.pay_box_footer).performClick();
        assertEquals(11862017, pageOf(next()));

        // Tapping the root finishes the page; the settle lets any posted finish run before the
        // check.
        activity.findViewById(R.id.pay_box_root).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    // ---- rules and branches the pages rest on

    @Test
    public void mainPageHeaderZeroTextAndCapAndDebugExport() throws Exception {
        // No packages are installed, so both rows show their zero state.
        start();
        Activity activity = open(11862017);
        assertNotNull(text(activity, activity.getString(R.string.main_protection_on)));
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        IconTitleItem smsRow = (IconTitleItem) list.getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.pay_safety_title), smsRow.getTitle().toString());
        assertEquals(1, smsRow.getStyle());
        ListItem appsRow = (ListItem) list.getAdapter().getItem(1);
        assertEquals(String.format(activity.getString(R.string.main_protected_apps_count), 0), appsRow.primaryText.toString());
        assertFalse(appsRow.selected);

        // the pay-app list goes to pay_apps.txt in debug mode only
        File export = new File(SdcardUtil.getExternalStorageDirectory(), "pay_apps.txt");
        assertFalse(export.exists());
        // 1500 is above the header's cap, so the header is expected to show "999+".
        PaySettings.getInstance().setProtectCount(1500);
        DebugConfig.debugMode = true;
        try {
            activity = open(11862017);
        } finally {
            DebugConfig.debugMode = false;
        }
        assertNotNull(text(activity, String.format(activity.getString(R.string.main_protected_count), "999+")));
        // The file starts with pkg= lines for MM and QQ even though this test installed no
        // packages.
        assertTrue(new String(Files.readAllBytes(export.toPath())).startsWith("pkg=" + MM + "\npkg=" + QQ + "\n"));
    }

    @Test
    public void mainPageHeaderWithoutRingWidthStillDraws() throws Exception {
        start();
        // Only create runs before the satellite view is set to GONE, so the header lays out
        // without it.
        ActivityController<PluginActivity> controller = build(11862017).create();
        controller.get().findViewById(R.id.main_header_satellite).setVisibility(View.GONE);
        controller.start().resume().visible();
        settle();
        // dispatchOnPreDraw returns true when a listener cancels the draw; false means the header
        // still lets the frame draw.
        assertFalse(controller.get().getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    public void mainPageDestroyedDropsItsQueuedWork() throws Exception {
        start(QQ);
        PaySettings.getInstance().setShortcutCreated(true);
        // the work thread is kept busy until the page is gone
        CountDownLatch destroyed = new CountDownLatch(1);
        // A task that blocks on the latch holds the shared work thread, so anything the page
        // queues waits behind it until after destroy.
        new Handler(WorkThreadHolder.getInstance().acquireWorkThread().getLooper()).post(() -> {
            try {
                destroyed.await();
            } catch (InterruptedException e) {
            }
        });
        ActivityController<PluginActivity> controller = build(11862017).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.main_list);
        controller.pause().stop().destroy();
        destroyed.countDown();
        settle();
        settle();
        // Even after two settles, the apps row still shows 0 with QQ installed: the work queued
        // before destroy did not update the list.
        assertEquals(String.format(app.getString(R.string.main_protected_apps_count), 0), ((ListItem) list.getAdapter().getItem(1)).primaryText.toString());
        // Balances the acquire above, so the holder's count of users ends where it began.
        WorkThreadHolder.getInstance().releaseWorkThread();
    }

    @Test
    public void mainPageFirstCreateOfflineOpensTheEntranceAndFinishes() throws Exception {
        start();
        offline();
        ActivityController<PluginActivity> controller = build(11862017).create();
        // The first offline create finishes during create itself and starts the entrance page with
        // entrance_id 1; the title button in the main test sends 2.
        assertTrue(controller.get().isFinishing());
        Intent entrance = next();
        assertEquals(11862020, pageOf(entrance));
        assertEquals(1, entrance.getIntExtra("entrance_id", 0));
        // Only create ran on this controller, so it is destroyed directly.
        controller.destroy();

        // the next create stays, with the title's right button shown offline
        Activity activity = open(11862017);
        assertFalse(activity.isFinishing());
        ViewGroup bar = (ViewGroup) text(activity, activity.getString(R.string.app_name)).getParent();
        assertEquals(View.VISIBLE, bar.getChildAt(bar.getChildCount() - 1).getVisibility());
    }

    @Test
    public void mainPageWithoutScanningOpensTheResultPageAndFinishes() throws Exception {
        start(QQ);
        // With the root inject switch on, the page finishes, hides its footer and opens page
        // 11862018 with a risk entity array extra.
        PaySettings.getInstance().setRootInjectSwitch(true);
        Activity activity = open(11862017);
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.main_footer).getVisibility());
        Intent result = next();
        assertEquals(11862018, pageOf(result));
        assertNotNull(result.getParcelableArrayListExtra("key_risk_entity_array"));
    }

    @Test
    public void protectedAppsPageEmptyOfflineShowsIntroAndSettingsButton() throws Exception {
        // The only installed app has no launcher, so the list is empty.
        start(TAOBAO + "!");
        offline();
        Activity activity = open(11863023);
        BackgroundView intro = find(activity, BackgroundView.class);
        assertTrue(intro.isShown());
        assertNotNull(text(activity, activity.getString(R.string.protected_apps_empty)));
        // The settings text is expected to start the wireless settings action.
        text(activity, activity.getString(R.string.protected_apps_open_network_settings)).performClick();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
    }

    @Test
    public void protectedAppsPageLoadsOnceWhenTheBackgroundAnswersLate() throws Exception {
        start(MM, TENPAY);
        // The loaded background half is saved and replaced with null via reflection, then put back
        // after the retries have run.
        java.lang.reflect.Field background = PluginContext.class.getDeclaredField("background");
        background.setAccessible(true);
        Object running = background.get(host);
        background.set(host, null);
        Activity activity = open(11863023);
        // the first requests find no background half and are sent again, 500 ms apart
        Thread.sleep(1200);
        background.set(host, running);
        ProtectedSoftwareListView list = find(activity, ProtectedSoftwareListView.class);
        // After the first entries arrive, the extra settles give any repeated answers time to
        // land; the count must still be 2 and not doubled.
        await(() -> list.getAdapter().getCount() > 0);
        settle();
        settle();
        settle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void sortByTypeKeepsTheOrderOfEqualTypes() {
        ArrayList<AppEntry> items = new ArrayList<AppEntry>();
        for (String pkg : new String[] {ALIPAY, QQ, UNIONPAY, MM, TENPAY}) {
            AppEntry entry = new AppEntry();
            entry.packageName = pkg;
            items.add(entry);
        }
        // Input order is ALIPAY, QQ, UNIONPAY, MM, TENPAY; the expected output puts MM first and
        // UNIONPAY last. No host is loaded for this call.
        AppListLoader.sortItems(items);
        List<String> order = new ArrayList<String>();
        for (AppEntry entry : items) {
            order.add(entry.packageName);
        }
        assertEquals(Arrays.asList(MM, QQ, TENPAY, ALIPAY, UNIONPAY), order);
    }

    @Test
    public void payBoxOfflineMoreItemAndBackWithFinishWayOpenTheMainPage() throws Exception {
        start(MM);
        offline();
        Intent intent = new PluginIntent(11862019);
        intent.setClass(app, PluginActivity.class);
        intent.putExtra("finish_way", true);
        // Built directly to add the finish_way extra, so the controller is added to opened by
        // hand.
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class, intent).setup();
        opened.add(controller);
        Activity activity = controller.get();
        settle();
        GridView grid = find(activity, GridView.class);
        // One installed app plus a coming-soon item makes 2 entries.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.pay_box_coming_soon), ((AppEntry) grid.getAdapter().getItem(1)).label);
        layout(grid);
        next();
        // Tapping the coming-soon item opens the main page.
        grid.getChildAt(1).performClick();
        assertEquals(11862017, pageOf(next()));

        // With finish_way set, back both finishes the page and starts the main page.
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(11862017, pageOf(next()));
    }

    @Test
    public void payBoxWithoutScanningOpensTheMainPageWithThePackage() throws Exception {
        start(QQ);
        PaySettings.getInstance().setRootInjectSwitch(true);
        // refreshConfig is called after the switch is set, before the pay box opens.
        ScanManager.getInstance().refreshConfig();
        Activity activity = open(11862019);
        GridView grid = find(activity, GridView.class);
        layout(grid);
        next();
        grid.getChildAt(0).performClick();
        Intent main = next();
        assertEquals(11862017, pageOf(main));
        // The tapped package is passed to the main page under this extra key.
        assertEquals(QQ, main.getStringExtra("G/6TBA"));
        assertTrue(activity.isFinishing());
    }
}
