/*
 * Drives the plugin's indemnity pages under Robolectric: the tip page, activation, the two-step
 * claim form and the claim records list. Each test loads the plugin into a fresh PluginContext and
 * opens a page id in PluginActivity with an "entrance_id" extra. It then acts on views found by
 * their string resources and checks the next started page intent, PaySettings,
 * ClaimsServer.accepted and the rows stored by IndemnityProofDao. setUp clears
 * ClaimsServer.accepted before each test, so checks on its size and its first entry only see
 * claims sent by that test; tearDown unloads the host.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity;

import static com.tencent.qqpimsecure.plugin.paysecure.Settle.await;
import static com.tencent.qqpimsecure.plugin.paysecure.Settle.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpimsecure.account.AccountInfo;
import com.tencent.qqpimsecure.account.MainAccountInfo;
import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.background.PiPaySecureUD;
import com.tencent.qqpimsecure.plugin.paysecure.fg.CallURLSpan;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meri.pluginsdk.HostPlugins;
import meri.pluginsdk.PluginActivity;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;
import pay.safety.ui.FraudRecord;
import pay.safety.ui.IndemnityProofDao;
import pay.safety.ui.PaySettings;
import tcs.ClaimsServer;
import uilib.components.QComplexEditextTable;

/** The indemnity pages (tip, activation, claim form, claim records), opened through the host's page activity. */
@RunWith(RobolectricTestRunner.class)
public class PayIndemnityPagesTest {
    /**
     * Plugin container rebuilt in setUp for every test; open needs the plugin loaded into it
     * before any page can be shown.
     */
    private PluginContext host;

    @Before
    public void setUp() {
        host = new PluginContext(RuntimeEnvironment.getApplication());
        host.load(new PiPaySecureUD(), new PiPaySecure(), true);
        // accepted is read statically and kept across tests, so it is emptied here; the claim
        // tests assert its size is 0 or read index 0.
        ClaimsServer.accepted.clear();
        settle();
    }

    @After
    public void tearDown() throws Exception {
        host.unload();
    }

    /**
     * Builds a PluginIntent for the page id, adds the entrance extra and points it at
     * PluginActivity, then runs the full Robolectric setup (create, start, resume). settle runs
     * before returning, so each test reads the page after that step.
     */
    private Activity open(int page, int entrance) {
        Intent intent = new PluginIntent(page);
        intent.putExtra("entrance_id", entrance);
        intent.setClass(RuntimeEnvironment.getApplication(), PluginActivity.class);
        Activity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains the query, ignoring case, so the
     * loop keeps only an exact match. For example, a search for "Next" could also return a "Next
     * step" label. Returns null when nothing matches exactly, and every match must be a TextView
     * or the cast throws.
     */
    private static View text(View root, CharSequence text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text.toString())) {
                return view;
            }
        }
        return null;
    }

    private static View text(Activity activity, int resId) {
        return text(activity.getWindow().getDecorView(), activity.getString(resId));
    }

    /**
     * Drains the queue of started activities and returns only the last intent, or null if none was
     * started. Because the queue is consumed, a later call only sees pages started after this one.
     */
    private static Intent nextPage() {
        Intent intent;
        Intent last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    private static void tap(View view) {
        // Sends a lone ACTION_UP at (0,0) with no preceding ACTION_DOWN, so it reaches touch
        // listeners on the field rather than the click path that performClick uses.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Clicks the option carrying the given string in the most recently shown dialog, so a picker
     * must already be open.
     */
    private void pick(int resId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        text(dialog.getWindow().getDecorView(), dialog.getContext().getString(resId)).performClick();
        settle();
    }

    /**
     * Throws ClassCastException unless the view's background is a ColorDrawable.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void tipPageSwitchesOnAndLinks() {
        // Starts with the flag off, so the assertion after open shows that opening the tip page
        // switches it on.
        PaySettings.getInstance().setPayIndemnityOpen(false);
        Activity activity = open(11863024, 1);
        assertTrue(PaySettings.getInstance().isPayIndemnityOpen());
        Spanned service = (Spanned) ((TextView) activity.findViewById(R.id.indemnity_tip_service_text)).getText();
        CallURLSpan[] spans = service.getSpans(0, service.length(), CallURLSpan.class);
        assertEquals("tel:" + activity.getString(R.string.indemnity_service_phone), spans[0].getURL());

        text(activity, R.string.indemnity_apply_claim).performClick();
        // The apply-claim text opens the claim form page.
        assertEquals(11863033, nextPage().getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
        activity.onBackPressed();
        // Back starts another page and also finishes this one.
        assertEquals(11862018, nextPage().getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activationAuthorisesThroughTheAccountPlugin() {
        Activity activity = open(11862020, 2);
        // With entrance 2 the close control is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.indemnity_activate_close).getVisibility());
        // nobody signed in: the authorisation fails and the page leaves
        activity.findViewById(R.id.indemnity_activate_button).performClick();
        settle();
        assertTrue(activity.isFinishing());
        // A null result means the failed authorisation started no page.
        assertEquals(null, nextPage());

        // signed in, not linked: the account authorisation succeeds and opens the entrance
        ((HostPlugins.Account) host.getPlugin(267)).setState(new MainAccountInfo(""), new AccountInfo("10001"), 0);
        activity = open(11862020, 2);
        activity.findViewById(R.id.indemnity_activate_button).performClick();
        settle();
        Intent next = nextPage();
        assertEquals(11863024, next.getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
        // The entrance id given to open is passed on to the page that activation starts.
        assertEquals(2, next.getIntExtra("entrance_id", 0));
        assertTrue(activity.isFinishing());
    }

    private static QComplexEditextTable table(Activity activity, int id) {
        return (QComplexEditextTable) activity.findViewById(id);
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
     * drawable; a field counts as marked once one is set there.
     */
    private static boolean marked(QComplexEditextTable table) {
        return table.getEditText().getCompoundDrawables()[2] != null;
    }

    /** Fills page one (date, amount, pay type, cert type), goes to page two and fills its required fields. */
    private void fillForm(Activity activity, String idCard) {
        QComplexEditextTable dateTable = table(activity, R.id.claim_date_table);
        tap(dateTable.getEditText());
        settle();
        // Confirms the picker without changing it, so the field gets the current date.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_confirm).performClick();
        Calendar now = Calendar.getInstance();
        // The expected text is year-month-day with no zero padding; one is added to the month
        // because Calendar.MONTH counts from zero.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE), dateTable.getEditTextValue());
        ((EditText) activity.findViewById(R.id.claim_amount_edit)).setText("120.5");
        tap(table(activity, R.id.claim_pay_method_table).getEditText());
        pick(R.string.claim_pay_method_online);
        tap(table(activity, R.id.claim_fraud_type_table).getEditText());
        pick(R.string.claim_fraud_type_id_card);
        View next = text(activity, R.string.claim_next);
        // Once all four page-one fields are filled, the next button has background 0xFF43A047;
        // before any input it is 0xFFBDBDBD.
        assertEquals(0xFF43A047, color(next));
        // The victim tables only exist after this click, so the three setters below depend on page
        // two being shown.
        next.performClick();
        table(activity, R.id.claim_victim_name_table).setEditTextValue("Li Lei");
        // The id card is a parameter so callers can pass a value that passes or fails the check.
        table(activity, R.id.claim_victim_id_table).setEditTextValue(idCard);
        table(activity, R.id.claim_victim_phone_table).setEditTextValue("13800138000");
    }

    @Test
    public void claimFormSubmitsAndStores() {
        Activity activity = open(11863033, 0);
        assertEquals(0xFFBDBDBD, color(text(activity, R.string.claim_next)));
        fillForm(activity, "110101199001011237");
        text(activity, R.string.claim_submit).performClick();
        // Waits with await until the page finishes instead of a single settle, because the server
        // and store checks below need the submission to be complete.
        await(() -> activity.isFinishing());
        assertEquals("Li Lei", ClaimsServer.accepted.get(0).victim.name);
        List<FraudRecord> stored = new IndemnityProofDao().queryAll();
        assertEquals(120.5f, stored.get(0).amount, 0.001f);
        assertEquals(1, stored.get(0).victimType);
        assertTrue(activity.isFinishing());
        // A successful claim ends on the records page.
        assertEquals(11863034, nextPage().getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
    }

    @Test
    public void claimFormMarksWrongFieldsAndKeepsARefusedClaim() {
        Activity activity = open(11863033, 0);
        // page one: a zero amount, a short card and a wrong phone keep the page
        EditText amount = (EditText) activity.findViewById(R.id.claim_amount_edit);
        // Amount 0, a three-digit card and a three-digit phone each fail the page-one checks.
        amount.setText("0");
        table(activity, R.id.claim_fraudster_card_table).setEditTextValue("123");
        table(activity, R.id.claim_fraudster_phone_table).setEditTextValue("555");
        text(activity, R.string.claim_next).performClick();
        // The victim name table is still absent, which shows the form stayed on page one.
        assertEquals(null, activity.findViewById(R.id.claim_victim_name_table));
        // The amount field is a plain EditText, so its mark is read directly rather than through
        // marked.
        assertNotNull(amount.getCompoundDrawables()[2]);
        assertTrue(marked(table(activity, R.id.claim_fraudster_card_table)) && marked(table(activity, R.id.claim_fraudster_phone_table)));
        table(activity, R.id.claim_fraudster_card_table).setEditTextValue("6222020200112233445");
        // Clearing the phone lets page one pass, so an empty fraudster phone is accepted where
        // "555" was not.
        table(activity, R.id.claim_fraudster_phone_table).setEditTextValue("");

        // page two: a wrong id card and phone are marked on submit and nothing is sent
        fillForm(activity, "123");
        // Overwrites the valid phone that fillForm entered, so both the id card and the phone are
        // wrong at submit.
        table(activity, R.id.claim_victim_phone_table).setEditTextValue("12345");
        View submit = text(activity, R.string.claim_submit);
        submit.performClick();
        settle();
        assertTrue(marked(table(activity, R.id.claim_victim_id_table)) && marked(table(activity, R.id.claim_victim_phone_table)));
        assertEquals(0, ClaimsServer.accepted.size());

        // the id card's check character is wrong: the server refuses, the form keeps its input
        table(activity, R.id.claim_victim_id_table).setEditTextValue("11010119900101123X");
        table(activity, R.id.claim_victim_phone_table).setEditTextValue("13800138000");
        submit.performClick();
        // The refusal comes back asynchronously, so the test waits for the failure toast before
        // checking that nothing was accepted or stored.
        await(() -> activity.getString(R.string.submit_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.submit_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ClaimsServer.accepted.size());
        assertEquals(0, new IndemnityProofDao().queryAll().size());
        assertFalse(activity.isFinishing());
        assertEquals("Li Lei", table(activity, R.id.claim_victim_name_table).getEditTextValue());
    }

    @Test
    public void claimFormOfflineAndExit() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set before open, the page shows its no-network prompt as soon as
        // it opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = open(11863033, 0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(text(prompt.getWindow().getDecorView(), activity.getString(R.string.claim_no_network_message)));
        prompt.dismiss();

        ((EditText) activity.findViewById(R.id.claim_amount_edit)).setText("5");
        // Because the amount field now has input, back shows the exit confirmation instead of
        // finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(text(confirm.getWindow().getDecorView(), activity.getString(R.string.claim_exit_message)));
        text(confirm.getWindow().getDecorView(), activity.getString(R.string.claim_exit_leave)).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes a record straight into IndemnityProofDao without going through the form, so the
     * records page can be tested on its own.
     */
    private static FraudRecord record(String date, float amount, int victimType) {
        FraudRecord record = new FraudRecord();
        record.date = date;
        record.amount = amount;
        record.victimType = victimType;
        new IndemnityProofDao().insert(record);
        return record;
    }

    @Test
    public void recordsListNewestFirst() {
        Activity empty = open(11863034, 0);
        // With no stored records the page shows the empty text.
        assertNotNull(text(empty, R.string.claim_records_empty));

        record("2026-1-2", 10f, 1);
        record("2026-3-4", 20f, 4);
        Activity activity = open(11863034, 0);
        ListView list = (ListView) activity.findViewById(R.id.claim_records_list);
        assertEquals(2, list.getAdapter().getCount());
        // The ListView creates child rows only after measure and layout, and getChildAt(0) would
        // be null without them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // Row 0 is the later-dated record added second, so the list is newest first; its victim
        // type 4 is shown with the bank-transfer title.
        assertEquals(activity.getString(R.string.claim_pay_method_bank_transfer), ((TextView) row.findViewById(R.id.claim_record_title)).getText().toString());
        // The stored year-month-day text is split into three strings for the date format:
        // "2026-3-4" becomes "2026", "3", "4".
        assertEquals(activity.getString(R.string.claim_record_date_format, "2026", "3", "4"), ((TextView) row.findViewById(R.id.claim_record_date)).getText().toString());
        assertEquals(String.format(activity.getString(R.string.claim_record_amount), 20f), ((TextView) row.findViewById(R.id.claim_record_amount)).getText().toString());
    }
}
