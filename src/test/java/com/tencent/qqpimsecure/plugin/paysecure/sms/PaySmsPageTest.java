package com.tencent.qqpimsecure.plugin.paysecure.sms;

import static com.tencent.qqpimsecure.plugin.paysecure.Settle.await;
import static com.tencent.qqpimsecure.plugin.paysecure.Settle.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.background.PiPaySecureUD;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import device.SmsProvider;
import meri.pluginsdk.PluginActivity;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;
import meri.service.aresengine.model.SmsEntity;
import pay.safety.ui.ImageLoader;
import pay.safety.ui.PaySmsDao;
import tcs.NumberMarkService;
import tcs.SmsHookService;
import uilib.components.QBatchOperationBar;

/** The pay SMS pages, the reboot question, the refresh callback and the pay SMS store (commands 11862026, 11862027, 11862023), through the host's entries. */
@RunWith(RobolectricTestRunner.class)
public class PaySmsPageTest {
    /**
     * Plugin container created in setUp after the SMS providers are registered, and unloaded in
     * tearDown.
     */
    private PluginContext host;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(SmsProvider.class, "mms-sms");
        host = new PluginContext(RuntimeEnvironment.getApplication());
        host.load(new PiPaySecureUD(), new PiPaySecure(), true);
        settle();
    }

    @After
    public void tearDown() throws Exception {
        host.unload();
    }

    /**
     * Inserts through PaySmsDao and returns the same entity; storeAnswersTheBackgroundCommands
     * reads its id afterwards to target commands at it.
     */
    private static SmsEntity sms(String address, String body, long date) {
        SmsEntity sms = new SmsEntity();
        sms.address = address;
        sms.body = body;
        sms.date = date;
        PaySmsDao.getInstance().insert(sms);
        return sms;
    }

    /** Starts a page in the host's page activity; a list page is waited for until its load arrives. */
    private ActivityController<PluginActivity> start(int page) {
        Intent intent = new PluginIntent(page);
        intent.setClass(RuntimeEnvironment.getApplication(), PluginActivity.class);
        ActivityController<PluginActivity> controller = Robolectric.buildActivity(PluginActivity.class, intent).setup();
        settle();
        ListView list = (ListView) controller.get().findViewById(R.id.pay_sms_list);
        await(() -> list == null || list.getAdapter() != null);
        return controller;
    }

    private Activity open(int page) {
        return start(page).get();
    }

    private int inboxCount() {
        // Counts rows in the system inbox; the finally block closes the cursor even if getCount
        // throws.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void storeAnswersTheBackgroundCommands() {
        SmsEntity first = sms("95588", "Your code 123456 (\u9a8c\u8bc1\u7801)", 1000L);
        sms("95599", "\u9a8c\u8bc1\u7801 7788 for login", 2000L);
        // Rows are inserted oldest first, yet queryAll puts the 2000 ms row first, so it returns
        // newest first.
        assertEquals(2000L, PaySmsDao.getInstance().queryAll().get(0).date);
        android.os.Bundle request = new android.os.Bundle();
        android.os.Bundle response = new android.os.Bundle();
        request.putInt("todo", 11862023);
        host.getBackground().handleCommand(0, request, response);
        // Command 11862023 answers with the number of stored rows, 2 here, under this key.
        assertEquals(2, response.getInt("/FDgfA"));
        request.putInt("todo", 11862027);
        request.putLong("78VRgg", first.id);
        host.getBackground().handleCommand(0, request, response);
        // Marking the first message read leaves 1 of 2 unread.
        assertEquals(1, PaySmsDao.getInstance().countUnread());
        request.putInt("todo", 11862026);
        request.putLong("SQ3XzQ", first.id);
        host.getBackground().handleCommand(0, request, response);
        // Command 11862026 with first's id removes it, leaving 1 row.
        assertEquals(1, PaySmsDao.getInstance().queryAll().size());
    }

    /** A contacts provider that knows one contact, 10086 "My Bank", with a photo. */
    public static class OneContactProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Builds a cursor with exactly the requested columns, so projection must not be null. Only
         * a lookup whose last path segment is 10086 gets a row: _id 7, the display name, the
         * number and a photo thumb uri, with any other column null. Any other number gets an empty
         * cursor.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("10086".equals(uri.getLastPathSegment())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals("_id") ? (Object) 7L : projection[i].equals("display_name") ? "My Bank" : projection[i].equals("number") ? "10086"
                            : projection[i].equals("photo_thumb_uri") ? "content://com.android.contacts/photo/7" : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Returns a fresh three-byte temp file for any uri; an IOException is rethrown as
         * FileNotFoundException, which the method signature allows.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File photo = File.createTempFile("photo", ".png");
                Files.write(photo.toPath(), new byte[] {1, 2, 3});
                return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listShowsExpandsCopiesRestoresAndDeletes() {
        Robolectric.setupContentProvider(OneContactProvider.class, "com.android.contacts");
        sms("95588", "\u9a8c\u8bc1\u7801 123456, do not share", 1000L);
        sms("95599", "\u9a8c\u8bc1\u7801 7788 for login", 2000L);
        // Three stored messages at 1000, 2000 and 3000 ms; only 10086 is known to
        // OneContactProvider.
        sms("10086", "\u9a8c\u8bc1\u7801 4321 again", 3000L);
        // without an address the name comes from the conversation's recipients
        ContentValues values = new ContentValues();
        values.put("address", "10086");
        // Inserting one inbox row creates a conversation whose thread_id is read back from the
        // returned uri; the inbox now holds 1 row, which is why it holds 2 after the restore
        // below.
        Cursor thread = RuntimeEnvironment.getApplication().getContentResolver().query(RuntimeEnvironment.getApplication()
                .getContentResolver().insert(Uri.parse("content://sms/inbox"), values), new String[] {"thread_id"}, null, null, null);
        thread.moveToFirst();
        SmsEntity noAddress = new SmsEntity();
        noAddress.setBody("\u9a8c\u8bc1\u7801 5555");
        noAddress.setDate(2500L);
        noAddress.setThreadId(thread.getLong(0));
        thread.close();
        PaySmsDao.getInstance().insert(noAddress);
        Activity activity = open(11862022);
        ListView list = (ListView) activity.findViewById(R.id.pay_sms_list);
        // Three addressed messages plus the one without an address give 4 rows.
        assertEquals(4, list.getAdapter().getCount());
        TextView count = (TextView) activity.findViewById(R.id.pay_sms_count_text);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertTrue(count.getText().toString().contains("4"));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // Newest first: row 0 is the 3000 ms message from 10086, named from the contact; row 1 is
        // the 2500 ms message with no address, named through its thread's 10086 recipient; row 2
        // is 95599, which has no contact and shows its raw address.
        assertEquals("My Bank", ((TextView) row.findViewById(R.id.pay_sms_item_sender)).getText().toString());
        assertEquals("My Bank", ((TextView) list.getChildAt(1).findViewById(R.id.pay_sms_item_sender)).getText().toString());
        assertEquals("95599", ((TextView) list.getChildAt(2).findViewById(R.id.pay_sms_item_sender)).getText().toString());
        Spanned body = (Spanned) ((TextView) row.findViewById(R.id.pay_sms_item_body)).getText();
        ForegroundColorSpan[] spans = body.getSpans(0, body.length(), ForegroundColorSpan.class);
        // The first foreground colour span covers exactly the digits 4321 in the body.
        assertEquals("4321", body.subSequence(body.getSpanStart(spans[0]), body.getSpanEnd(spans[0])).toString());

        // tap: expands, opens the actions and marks read
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        settle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.pay_sms_item_actions).getVisibility());
        // Opening the row marks it read, so 4 unread become 3.
        assertEquals(3, PaySmsDao.getInstance().countUnread());

        // copy the code
        row.findViewById(R.id.pay_sms_item_copy_code).performClick();
        settle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4321", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // restore: out of the store, into the system inbox
        list.layout(0, 0, 480, 800);
        row = list.getChildAt(0);
        row.findViewById(R.id.pay_sms_item_restore).performClick();
        settle();
        assertEquals(3, PaySmsDao.getInstance().queryAll().size());
        assertEquals(2, inboxCount());
        // Restore removes the message from the store (4 to 3), adds it to the inbox (1 to 2) and
        // leaves a report, beginning with the sender 10086, in service 30's reports list.
        assertTrue(((NumberMarkService) host.getService(30)).reports.get(0).startsWith("10086@"));

        // delete
        list.layout(0, 0, 480, 800);
        row = list.getChildAt(0);
        row.findViewById(R.id.pay_sms_item_delete).performClick();
        settle();
        assertEquals(2, PaySmsDao.getInstance().queryAll().size());
        // Delete only removes from the store (3 to 2); the inbox stays at 2, and both the adapter
        // and the count text follow the store.
        assertEquals(2, inboxCount());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(count.getText().toString().contains("2"));
    }

    /**
     * Depth-first search that checks the root first and returns the first view of the given type,
     * or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Set<Thread> photoLoaders() {
        // Selects live threads with the photo loader's name; a thread that has ended is dropped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("YellowPagePhotoLoader") && t.isAlive()).collect(Collectors.toSet());
    }

    @Test
    public void senderPhotosStopLoadingOnAMissingFileAndWithThePage() throws Exception {
        // a photo whose file is gone shows the default image, and the loader stops asking for it
        ImageLoader photos = ImageLoader.create(R.drawable.ic_pay_sms_default_avatar);
        photos.show(new ImageView(RuntimeEnvironment.getApplication()), "/no/such/photo", 0, null);
        settle();
        Thread.sleep(100);
        // After the failed load, settling and a 100 ms pause, an idle main looper shows nothing
        // further was posted for the missing file.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        photos.release();

        // the page's photo loader thread ends with the page
        Robolectric.setupContentProvider(OneContactProvider.class, "com.android.contacts");
        sms("10086", "\u9a8c\u8bc1\u7801 4321 again", 3000L);
        // Snapshot of loader threads that already exist, so only threads started by this page are
        // checked.
        Set<Thread> earlier = photoLoaders();
        ActivityController<PluginActivity> controller = start(11862022);
        ListView list = (ListView) controller.get().findViewById(R.id.pay_sms_list);
        Set<Thread> started = new HashSet<Thread>();
        // Each poll measures and lays out again so rows bind and request the contact photo, which
        // starts a loader thread; waits until one new loader appears.
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            started.addAll(photoLoaders());
            started.removeAll(earlier);
            return !started.isEmpty();
        });
        // Destroying the page must end every new loader within the 2000 ms join.
        controller.pause().stop().destroy();
        for (Thread loader : started) {
            loader.join(2000);
            assertFalse(loader.isAlive());
        }
    }

    @Test
    public void batchModeRestoresAllSelected() {
        sms("95588", "\u9a8c\u8bc1\u7801 123456", 1000L);
        sms("95599", "\u9a8c\u8bc1\u7801 7788", 2000L);
        sms("95555", "\u9a8c\u8bc1\u7801 9911", 3000L);
        Activity activity = open(11862022);
        ListView list = (ListView) activity.findViewById(R.id.pay_sms_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        QBatchOperationBar bar = (QBatchOperationBar) find(activity.getWindow().getDecorView(), QBatchOperationBar.class);
        assertEquals(View.GONE, bar.getVisibility());

        // long press enters batch mode with that row checked
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The restore button is taken as the bar's third child; its label ends with the selected
        // count in parentheses, "(1)" after the long press.
        Button restore = (Button) bar.getChildAt(2);
        assertTrue(restore.isEnabled());
        assertTrue(restore.getText().toString().endsWith("(1)"));

        // select all, then restore with progress
        bar.getCheckBoxContainer().performClick();
        settle();
        assertTrue(bar.getCheckBox().isChecked());
        restore.performClick();
        await(() -> bar.getVisibility() == View.GONE);
        assertEquals(0, PaySmsDao.getInstance().queryAll().size());
        // Batch restore empties the store (3 to 0) and moves all 3 into the inbox, which started
        // empty.
        assertEquals(3, inboxCount());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, list.getAdapter().getCount());
        activity.onBackPressed();
        // Batch mode has ended, so back finishes the page instead of leaving a mode.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyStoreHidesTheCountAndPauseMarksAllRead() {
        Activity activity = open(11862022);
        assertEquals(0, ((ListView) activity.findViewById(R.id.pay_sms_list)).getAdapter().getCount());
        // With no stored messages the count text is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pay_sms_count_text).getVisibility());
        activity.finish();

        sms("95588", "\u9a8c\u8bc1\u7801 123456", 1000L);
        ActivityController<PluginActivity> controller = start(11862022);
        assertEquals(1, PaySmsDao.getInstance().countUnread());
        controller.pause();
        // Pausing the page marks every stored message read, so the unread count drops from 1 to 0.
        assertEquals(0, PaySmsDao.getInstance().countUnread());
    }

    @Test
    public void smsPageShowsTitleOverLayoutV() {
        Activity activity = open(11863026);
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.pay_sms_protection_title), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view shows the protection title on page 11863026.
        assertEquals(1, found.size());
    }

    @Test
    public void openListShowsStoredPaySmsAndReloadsOnRefreshCommand() {
        Activity activity = open(11862022);
        ListView list = (ListView) activity.findViewById(R.id.pay_sms_list);
        sms("95588", "\u9a8c\u8bc1\u7801 123456", 1000L);
        // A message inserted after the page opened reaches the list without reopening it.
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(((TextView) activity.findViewById(R.id.pay_sms_count_text)).getText().toString().contains("1"));

        // command 11863034 runs the callback the page set
        PaySmsDao.getInstance().setListener(null);
        sms("95599", "\u9a8c\u8bc1\u7801 7788", 2000L);
        Bundle refresh = new Bundle();
        refresh.putInt("todo", 11863034);
        host.getForeground().handleCommand(refresh, null);
        await(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void rebootNeededShowsTheRebootQuestion() {
        open(11862022);
        // Makes the injection report that a reboot is needed; the finally block puts back
        // INJECT_OK so later tests get the normal result.
        SmsHookService.getInstance().setInjectResult(SmsHookService.INJECT_NEEDS_REBOOT);
        Intent[] asked = new Intent[1];
        try {
            Bundle inject = new Bundle();
            inject.putInt("todo", 11863025);
            PiPaySecure.getInstance().sendRequest(inject, null);
            // Drains started activities until one carries desktop id 11863021, keeping that intent
            // for the dialog page built below.
            await(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getIntExtra(PluginActivity.EXTRA_DESKTOP_ID, 0) == 11863021) {
                    asked[0] = next;
                }
                return asked[0] != null;
            });
        } finally {
            SmsHookService.getInstance().setInjectResult(SmsHookService.INJECT_OK);
        }
        Activity dialog = Robolectric.buildActivity(PluginActivity.class, asked[0]).setup().get();
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getString(R.string.reboot_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getString(R.string.reboot_later), View.FIND_VIEWS_WITH_TEXT);
        // found keeps the title view from the first search at index 0, so index 1 is the first
        // view from the second search, the reboot-later text; clicking it finishes the dialog
        // page.
        found.get(1).performClick();
        assertTrue(dialog.isFinishing());
    }
}
