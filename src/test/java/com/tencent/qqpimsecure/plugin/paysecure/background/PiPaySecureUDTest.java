package com.tencent.qqpimsecure.plugin.paysecure.background;

import static com.tencent.qqpimsecure.plugin.paysecure.Settle.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;

import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meri.pluginsdk.HostPlugins;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginMessageHandler;
import meri.service.conch.ConchService;
import meri.service.scan.ScanEngine;
import pay.safety.ui.PaySettings;
import pay.safety.ui.PaySmsDao;
import pay.safety.ui.PluginHolder;
import pay.safety.ui.SmsFilterConfig;
import pay.safety.ui.SmsNumberParser;
import tcs.BroadcastCenter;
import tcs.JceHelper;
import tcs.NumberMarkService;
import tcs.SmsHookService;
import tcs.StatReporter;
import tcs.SwitchConf;
import tcs.SyncService;

/** The background half as the host runs it (load, broadcasts, pushes, commands, todos). */
@RunWith(RobolectricTestRunner.class)
public class PiPaySecureUDTest {
    /**
     * The pay activity class name; a task whose top is this activity with 3 activities is what
     * launches the strip in these tests.
     */
    private static final String WALLET = "com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI";
    private static final String ALIPAY = "com.eg.android.AlipayGphone";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the foreground records commands on whatever thread delivers them while
     * the test thread counts them.
     */
    private final List<Integer> foregroundTodos = Collections.synchronizedList(new ArrayList<Integer>());
    private PluginContext host;

    @Before
    public void setUp() {
        // The hook test switches the inject result to a failure, so each test starts from a
        // successful inject.
        SmsHookService.getInstance().setInjectResult(SmsHookService.INJECT_OK);
        // The report list is static; clearing it lets contains checks see only this test's
        // reports.
        StatReporter.reports.clear();
        // SmsFilterConfig keeps the first host of this process: start each test as a fresh install
        if (SmsFilterConfig.getInstance() != null) {
            SmsFilterConfig.getInstance().setSwitchOn(true);
            SmsFilterConfig.getInstance().setCloudSwitch(true);
            SmsFilterConfig.getInstance().setHadTryInject(false);
        }
        host = start();
    }

    @After
    public void tearDown() throws Exception {
        // Unloads whatever `host` holds at the end, so a test that unloads must reload before it
        // returns.
        host.unload();
    }

    /** Loads both halves; the foreground records the commands the background sends it. */
    private PluginContext start() {
        PluginContext context = new PluginContext(app);
        context.load(new PiPaySecureUD(), new PiPaySecure() {
            @Override
            public void handleCommand(Bundle request, PluginCallbacks.ResultCallback callback) {
                foregroundTodos.add(request.getInt("todo"));
                super.handleCommand(request, callback);
            }
        }, true);
        // The SMS receiver is registered only once 1000 ms of main-looper time have passed;
        // startRegistersEverythingAndDestroyUndoesIt checks 999 and 1000.
        idle(1000);
        return context;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private BroadcastCenter broadcasts() {
        // Service id 8 is cast to BroadcastCenter, through which the tests send host broadcasts
        // such as 1006, 1008, 1026, 1028 and 1029.
        return (BroadcastCenter) host.getService(8);
    }

    private ConchService conch() {
        return (ConchService) host.getService(17);
    }

    private static Bundle todo(int todo) {
        Bundle bundle = new Bundle();
        bundle.putInt("todo", todo);
        return bundle;
    }

    private Bundle asyncTodo(Bundle request) {
        // A one-slot array lets the callback lambda hand its bundle back from any thread; await
        // then runs the looper until it is filled, or fails after 100 rounds.
        Bundle[] answer = new Bundle[1];
        host.getBackground().handleAsyncTodo(request, response -> answer[0] = response);
        await(() -> answer[0] != null);
        return answer[0];
    }

    private ArrayList<String> appList() {
        return asyncTodo(todo(11863021)).getStringArrayList("app_list");
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Installed through the shadow package manager so the background's package scans can find
        // it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningTaskInfo task(String packageName, String className, int activities) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        // numActivities is the count the proxy rule in payGuardRules compares against 2.
        task.numActivities = activities;
        return task;
    }

    private void taskChanged(String packageName, String className, int activities) {
        // Broadcast 1028 carries the new top task under "appinf"; the pay guard answers it on this
        // thread, since stripCount is checked right after with no waiting.
        broadcasts().broadcast(1028, new Intent().putExtra("appinf", task(packageName, className, activities)));
    }

    private int stripCount() {
        return Collections.frequency(foregroundTodos, 11863020);
    }

    private static byte[] switchConf(String value) {
        SwitchConf conf = new SwitchConf();
        conf.value = value;
        // Serialized with JceHelper, which is the payload form conch().push hands on.
        return JceHelper.toBytes(conf);
    }

    /** A 3GPP SMS-DELIVER PDU from an international number, body in UCS-2. */
    private static byte[] deliverPdu(String digits, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre, then SMS-DELIVER and the sender's digit count, international
        pdu.write(0x04);
        // The address length counts digits, not bytes, so a 13-digit number writes 13 here.
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits go as swapped semi-octets, padded with F when odd: "95599" becomes "95599F", then
        // 0x59, 0x95, 0xF9.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id, then UCS-2 and the time stamp
        pdu.write(0x08);
        byte[] time = { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00 };
        pdu.write(time, 0, time.length);
        // UCS-2 is written as UTF-16BE, two bytes per character.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length is one byte holding the octet count, so the body must stay at 127 characters
        // or fewer.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    private void receiveSms(String digits, String body) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // SMS_RECEIVED intents carry the PDUs as an Object array plus the "format" extra.
        intent.putExtra("pdus", new Object[] { deliverPdu(digits, body) });
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // A short idle delivers the broadcast to the receiver registered on the main looper.
        idle(10);
    }

    private boolean smsReceiverRegistered() {
        // Looks for the receiver by its filter action, since the test has no handle on the
        // receiver object.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
                return true;
            }
        }
        return false;
    }

    /** A handler like the SMS page's: todo 11862025, records the hook states it hears. */
    private static class StateHandler extends PluginMessageHandler {
        /**
         * Filled as hook states arrive while the test thread polls it.
         */
        final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());

        StateHandler() {
            setData(todo(11862025));
        }

        public boolean handleMessage(Message msg) {
            states.add(msg.what);
            return true;
        }
    }

    @Test
    public void subPluginsCreateBothTables() {
        // Both tables are created in PluginHolder's shared provider database during load.
        assertEquals(2, DatabaseUtils.longForQuery(PluginHolder.provider.getReadableDatabase(),
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN ('pay_sms', 'pay_indemnity_proof')", null));
    }

    @Test
    public void startRegistersEverythingAndDestroyUndoesIt() throws Exception {
        host.unload();
        host = new PluginContext(app);
        // Loaded by hand with a plain foreground so the timing checks below start from load
        // itself.
        host.load(new PiPaySecureUD(), new PiPaySecure(), true);
        idle(999);
        assertFalse(smsReceiverRegistered());
        idle(1);
        assertTrue(smsReceiverRegistered());
        await(() -> SmsHookService.getInstance().isRunning());
        // Push 1023 is accepted while the plug-in is loaded.
        assertTrue(conch().push(1023, switchConf("1")));
        host.unload();
        assertFalse(smsReceiverRegistered());
        assertFalse(SmsHookService.getInstance().isRunning());
        // After unload none of the five switch ids is accepted any more.
        for (int id : new int[] { 1010, 1022, 1023, 1041, 1051 }) {
            assertFalse(conch().push(id, switchConf("1")));
        }
        taskChanged("com.tencent.mm", WALLET, 3);
        // With the plug-in unloaded, a pay task launches nothing.
        assertEquals(0, stripCount());
        // Reloaded so tearDown has a loaded host to unload.
        host = start();
    }

    @Test
    public void packageEventsRescanAndDropAndThePackageListShowsThem() throws Exception {
        install(ALIPAY);
        install("com.icbc");
        install("org.example.notes");
        broadcasts().broadcast(1006, new Intent().putExtra("pkgnm", ALIPAY));
        // The rescan after broadcast 1006 runs off the test thread; of the three installed
        // packages only two end up guarded.
        await(() -> appList().size() == 2);
        assertEquals(Arrays.asList(ALIPAY, "com.icbc"), appList());
        // Broadcast 1008 drops the named package from the list.
        broadcasts().broadcast(1008, new Intent().putExtra("pkgnm", ALIPAY));
        assertEquals(Arrays.asList("com.icbc"), appList());
    }

    @Test
    public void payActivityLaunchesTheStripUnlessSkippedOrBlocked() throws Exception {
        install("com.tencent.mm");
        taskChanged("com.tencent.mm", WALLET, 3);
        assertEquals(1, stripCount());
        assertTrue(StatReporter.reports.contains("28806"));
        // The second report names the guarded package inside brackets, each one followed by ';'.
        assertTrue(StatReporter.reports.contains("29930:[com.tencent.mm;]"));
        idle(10);

        // a pending block from the foreground consumes one launch
        asyncTodo(todo(11863024));
        taskChanged("com.tencent.mm", WALLET, 3);
        assertEquals(1, stripCount());
        taskChanged("com.tencent.mm", WALLET, 3);
        assertEquals(2, stripCount());

        // a running backup (plug-in 325) skips it, reported with code 2
        ((HostPlugins.Backup) host.getPlugin(325)).backupRunning = true;
        taskChanged("com.tencent.mm", WALLET, 3);
        assertEquals(2, stripCount());
        assertTrue(StatReporter.reports.contains("261617:2"));
        ((HostPlugins.Backup) host.getPlugin(325)).backupRunning = false;

        // 1029: the top task is a guarded package that is also in the list
        install(ALIPAY);
        host.getBackground().handleAsyncRequest(0, todo(11862024), null);
        // The running tasks and the 1029 list both name the same guarded package; the launch comes
        // from a pool thread, hence the await.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task(ALIPAY, "com.alipay.Main", 1)));
        broadcasts().broadcast(1029, new Intent().putParcelableArrayListExtra("inflst", new ArrayList<>(Arrays.asList(task(ALIPAY, "com.alipay.Main", 1)))));
        await(() -> stripCount() == 3);
    }

    @Test
    public void payGuardRules() throws Exception {
        // plug-in 183 asks to skip: reported with code 3
        ((HostPlugins.WifiSecurity) host.getPlugin(183)).skipPay = true;
        taskChanged("com.tencent.mm", WALLET, 3);
        // Only the report is checked here; skipPay is reset before the next launch.
        assertTrue(StatReporter.reports.contains("261617:3"));
        ((HostPlugins.WifiSecurity) host.getPlugin(183)).skipPay = false;
        // the host's own desktop activity turns the guard off until another activity shows
        taskChanged("com.tencent.qqpimsecure", "com.tencent.server.fore.DeskTopActivity", 1);
        taskChanged("com.tencent.mm", WALLET, 3);
        assertEquals(0, stripCount());
        taskChanged("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", 1);
        taskChanged("com.tencent.mm", WALLET, 3);
        assertEquals(1, stripCount());
        // the wallet proxy triggers only when its task grew past 2, then not again within 30 s
        for (int count : new int[] { 2, 3, 3 }) {
            taskChanged("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", 2);
            taskChanged("com.tencent.mobileqq", "cooperation.qwallet.plugin.QWalletPluginProxyActivity", count);
        }
        assertEquals(2, stripCount());
        // a package the last scan found clean is skipped, reported with code 1
        install("com.tencent.mm");
        // A finished scan that finds the package clean makes the next wallet task skip the strip.
        ScanEngine.get(host).start();
        await(() -> ScanEngine.get(host).isScanned());
        taskChanged("com.tencent.mm", WALLET, 3);
        assertEquals(2, stripCount());
        assertTrue(StatReporter.reports.contains("261617:1"));
    }

    @Test
    public void paySmsAreKeptAndListenersHearOfThem() throws Exception {
        int[] changes = new int[1];
        PaySmsDao.getInstance().setListener(() -> changes[0]++);
        // The escaped keyword comes before the code here; broadcast 1026 is sent afterwards and
        // the store happens off the test thread.
        receiveSms("8613800138000", "\u9a8c\u8bc1\u7801 123456, do not share");
        broadcasts().broadcast(1026, new Intent());
        await(() -> PaySmsDao.getInstance().queryAll().size() == 1);
        // The stored address gains '+' because the PDU marks the sender as international.
        assertEquals("+8613800138000", PaySmsDao.getInstance().queryAll().get(0).address);
        assertTrue(PaySmsDao.getInstance().queryAll().get(0).body.contains("123456"));
        // The listener fires once for the one stored message.
        assertEquals(1, changes[0]);

        // a code that ends the text counts too, whichever way it is looked for
        String codeLast = "Order 5566, \u9a8c\u8bc1\u7801 7788";
        receiveSms("95599", codeLast);
        await(() -> PaySmsDao.getInstance().queryAll().size() == 2);
        // extractNumbersAfterCode returns only the digit run after the keyword, while
        // extractNumbers returns every run in order.
        assertEquals(Arrays.asList("7788"), SmsNumberParser.extractNumbersAfterCode(codeLast));
        assertEquals(Arrays.asList("5566", "7788"), SmsNumberParser.extractNumbers(codeLast));
    }

    @Test
    public void smsWithoutCodeOrWithSwitchOffIsNotKept() throws Exception {
        receiveSms("10086", "Your bill is ready");
        SmsFilterConfig.getInstance().setSwitchOn(false);
        receiveSms("95588", "\u9a8c\u8bc1\u7801 123456, do not share");
        SmsFilterConfig.getInstance().setSwitchOn(true);
        receiveSms("95599", "\u9a8c\u8bc1\u7801 7788 for login");
        // Waits for the first stored row, then checks that neither the message without a code nor
        // the one sent with the switch off was kept.
        await(() -> PaySmsDao.getInstance().queryAll().size() > 0);
        assertEquals(1, PaySmsDao.getInstance().queryAll().size());
        assertEquals("+95599", PaySmsDao.getInstance().queryAll().get(0).address);
    }

    @Test
    public void hookInjectsOncePerVersionAndReportsToAddedHandlers() throws Exception {
        StateHandler first = new StateHandler();
        // Event 65537 adds the handler and 65538 removes it.
        host.getBackground().onMessageEvent(65537, first);
        await(() -> first.states.contains(PaySmsHookController.STATE_RUNNING));
        // The first added handler triggers the one inject, which is recorded as tried and
        // successful.
        assertTrue(SmsFilterConfig.getInstance().hadTryInject());
        assertTrue(SmsFilterConfig.getInstance().lastInjectSuccess());

        // removed handlers hear nothing; the SMS page's request injects again
        host.getBackground().onMessageEvent(65538, first);
        int heard = first.states.size();
        SmsHookService.getInstance().setInjectResult(2);
        asyncTodo(todo(11863025));
        StateHandler second = new StateHandler();
        host.getBackground().onMessageEvent(65537, second);
        await(() -> second.states.contains(PaySmsHookController.STATE_INJECT_FAILED));
        // The removed handler's count is unchanged.
        assertEquals(heard, first.states.size());
        assertFalse(SmsFilterConfig.getInstance().lastInjectSuccess());

        // a restart under the same version does not inject again
        host.unload();
        SmsHookService.getInstance().setInjectResult(SmsHookService.INJECT_OK);
        // The failed result is kept across unload and reload, so the new host does not inject
        // although the result would now succeed.
        host = start();
        StateHandler third = new StateHandler();
        host.getBackground().onMessageEvent(65537, third);
        await(() -> !third.states.isEmpty());
        assertEquals(PaySmsHookController.STATE_INJECT_FAILED, (int) third.states.get(0));
        assertFalse(SmsHookService.getInstance().isRunning());
    }

    @Test
    public void pushedSwitchesAreAppliedAndReported() throws Exception {
        // The hook must be running before the pushes so that value "0" on 1023 can be seen
        // stopping it.
        await(() -> SmsHookService.getInstance().isRunning());
        int[] ids = { 1010, 1022, 1023, 1041, 1051 };
        // Value "0" turns all five switches off and "1" turns them back on, each id driving one of
        // the checked settings.
        for (String value : new String[] { "0", "1" }) {
            for (int id : ids) {
                assertTrue(conch().push(id, switchConf(value)));
            }
            boolean on = value.equals("1");
            PaySettings settings = PaySettings.getInstance();
            assertEquals(on, settings.getRootInjectSwitch());
            assertEquals(on, settings.isWxScanAnimationEnabled());
            assertEquals(on, settings.isMitmCheckEnabled());
            assertEquals(on, settings.isQqScanAnimationEnabled());
            assertEquals(on, SmsFilterConfig.getInstance().isCloudSwitchOn());
            assertEquals(on, SmsHookService.getInstance().isRunning());
        }
        // Every accepted push is reported with 3 and 1 in slots 1 and 2: 2 values × 5 ids gives 10
        // reports.
        for (int[] report : conch().reports) {
            assertEquals(3, report[1]);
            assertEquals(1, report[2]);
        }
        assertEquals(10, conch().reports.size());
    }

    @Test
    public void pushWithOtherValueOrNoPayloadIsRejected() {
        conch().push(1022, switchConf("2"));
        // Value "2", no payload and bytes that do not deserialize are each reported with 2 in slot
        // 2, and the settings stay on.
        conch().push(1051, null);
        conch().push(1010, new byte[] { 1, 2, 3 });
        assertEquals(3, conch().reports.size());
        for (int[] report : conch().reports) {
            assertEquals(2, report[2]);
        }
        assertTrue(PaySettings.getInstance().isWxScanAnimationEnabled());
        assertTrue(SmsFilterConfig.getInstance().isCloudSwitchOn());
    }

    @Test
    public void commandsAnswer() throws Exception {
        Bundle response = new Bundle();
        assertEquals(0, host.getBackground().handleCommand(0, todo(11862017), response));
        assertTrue(response.getBoolean("D7IgDg"));

        // pay state: no scan yet, then a forced scan whose result the next answer carries
        Bundle request = todo(11862019);
        host.getBackground().handleCommand(0, request, response);
        // Before any scan the pay-state flag is false and asking alone starts no scan.
        assertFalse(response.getBoolean("CIgIOw"));
        assertFalse(ScanEngine.get(host).isScanning());
        install("com.tencent.mm");
        ScanEngine.get(host).markRisky("com.tencent.mm");
        request.putBoolean("PfUSFg", true);
        host.getBackground().handleCommand(0, request, response);
        await(() -> ScanEngine.get(host).isScanned());
        // A fresh bundle so no key left over from the earlier answers can pass the check.
        response = new Bundle();
        host.getBackground().handleCommand(0, todo(11862019), response);
        assertTrue(response.getBoolean("CIgIOw"));
        assertEquals(1, response.getParcelableArrayList("6UDphA").size());
    }

    @Test
    public void recentlyUsedMeansALaunchWithinADay() {
        Bundle response = new Bundle();
        host.getBackground().handleCommand(0, todo(27), response);
        assertFalse(response.getBoolean("used_result"));
        PaySettings.getInstance().recordLaunchTime();
        host.getBackground().handleCommand(0, todo(27), response);
        assertTrue(response.getBoolean("used_result"));
    }

    @Test
    public void asyncTodosAndRequest() throws Exception {
        asyncTodo(todo(11863036));
        assertEquals(1, ((SyncService) host.getService(18)).getSyncCount());
        Bundle report = todo(11863035);
        report.putString("number", "+86 138-0013-8000");
        report.putLong("time", 123L);
        asyncTodo(report);
        // "+86 138-0013-8000" is stored as "13800138000@123": the country code, spaces and dashes
        // are dropped and the time is appended after '@'.
        assertEquals(Collections.singletonList("13800138000@123"), ((NumberMarkService) host.getService(30)).reports);

        // 11862024 rescans at once; 11863033 rescans only when a day has passed
        install(ALIPAY);
        Bundle[] answer = new Bundle[1];
        host.getBackground().handleAsyncRequest(0, todo(11862024), response -> answer[0] = response);
        // The request answers at once with an empty bundle, after the immediate rescan.
        assertTrue(answer[0].isEmpty());
        assertEquals(Collections.singletonList(ALIPAY), appList());
        install("com.icbc");
        asyncTodo(todo(11863033));
        Thread.sleep(200);
        assertEquals(Collections.singletonList(ALIPAY), appList());
    }

    @Test
    public void unknownAndNullBundlesAreRefusedOrAnsweredEmpty() throws Exception {
        assertEquals(-4, host.getBackground().handleCommand(0, todo(12345), new Bundle()));
        assertEquals(-3, host.getBackground().handleCommand(0, null, new Bundle()));
        assertEquals(-3, host.getBackground().handleCommand(0, todo(11862017), null));
        assertTrue(asyncTodo(todo(4242)).isEmpty());
        int[] calls = new int[1];
        host.getBackground().handleAsyncTodo(null, response -> calls[0]++);
        host.getBackground().handleAsyncRequest(0, null, response -> calls[0]++);
        // Null bundles are never answered on either async path.
        assertEquals(0, calls[0]);
        Bundle[] answer = new Bundle[1];
        host.getBackground().handleAsyncRequest(0, todo(11862017), response -> answer[0] = response);
        assertTrue(answer[0].getBoolean("D7IgDg"));
    }
}
