/*
 * Runs a two-step claim form: the first section collects payment details, partly through picker
 * dialogs and partly by typing, and a second section is inflated on first use to collect further
 * fields before submission. Text watchers and focus listeners registered during inflation feed
 * updateSubmitItemState and checkFieldValid, so the title button style and each field's error
 * styling follow the input as it changes. The title button runs validatePage for the current page,
 * then either switches pages or builds a FraudRecord, sends it through a plugin network service
 * and posts the outcome to a main-looper Handler. On success the record is stored through
 * IndemnityProofDao and the activity finishes. Back navigation returns to the first page, or asks
 * before discarding typed input.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;
import com.tencent.qqpimsecure.plugin.paysecure.fg.widget.timepicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import meri.pluginsdk.PluginIntent;

import pay.safety.ui.FieldValidator;
import pay.safety.ui.FraudRecord;
import pay.safety.ui.IndemnityProofDao;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.ReportRecord;
import pay.safety.ui.ResultCode;
import pay.safety.ui.SecureHelper;

import tcs.BaseItemModel;
import tcs.DataStruct;
import tcs.NetworkService;
import tcs.NetworkUtil;
import tcs.RequestCallback;
import tcs.ResultCallback;
import tcs.StatReporter;
import tcs.TextItemModel;
import tcs.TitleButtonModel;

import uilib.components.ConfirmDialog;
import uilib.components.ListDialog;
import uilib.components.LoadingDialog;
import uilib.components.QComplexEditextTable;
import uilib.components.QEditText;
import uilib.components.QLinearLayout;
import uilib.components.QTextView;
import uilib.components.QViewStub;
import uilib.components.ToastHelper;
import uilib.components.item.ItemClickListener;
import uilib.frame.BaseFrame;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleBarTemplate;

/**
 * Two-page report form hosted in a title bar. MODE_FRAUD shows the first section and MODE_VICTIM
 * shows the extra section, which is inflated on first use. The title button advances from the
 * first page and submits from the second. Field errors are tracked per page in invalidFieldsByMode,
 * and the button style follows whether that page's required fields are filled.
 */
public class PayIndemnityView extends BaseFrame implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {
    /**
     * Message codes posted to mHandler from the submit callback. The handler maps the first to the
     * success toast plus finishing the activity, and the second to the failure toast.
     */
    private static final int MSG_SEND_SUCCESS = 1;
    private static final int MSG_SEND_ERROR = 2;

    /**
     * Page keys, also used as the keys of invalidFieldsByMode, so each page keeps its own list of
     * fields with errors.
     */
    private static final int MODE_FRAUD = 0;
    private static final int MODE_VICTIM = 1;

    /**
     * markFieldInvalid, clearFieldInvalid, checkFieldValid and updateSubmitItemState read this
     * field rather than taking a parameter, so it must already hold the page being checked when
     * they run.
     */
    private int pageMode = MODE_FRAUD;

    private ResourceHelper resources;

    private View firstPageView;
    /**
     * Stays null until the first switch to the second page. hasUnsavedInput uses this null check
     * to skip the extra fields, and refreshModeState dereferences it without any check.
     */
    private View extraSectionView;

    private QTextView leftTabText;
    private QTextView rightTabText;
    private ImageView tabArrowImage;

    /**
     * The date, payment-type and fraud-type tables are filled only through pickers. The two list
     * pickers also put the chosen item's integer tag on their table, and buildRequestParams reads
     * that tag later.
     */
    private QComplexEditextTable dateTable;
    private QEditText amountEdit;
    private QLinearLayout amountLayout;
    private QComplexEditextTable payTypeTable;
    private QComplexEditextTable fraudTypeTable;
    private QEditText fraudInfoEdit;
    private QComplexEditextTable bankNameTable;
    private QComplexEditextTable criminalNameTable;

    /**
     * Both fields are optional: on focus loss and on submit they fail only when non-empty and
     * malformed.
     */
    private QComplexEditextTable criminalAccountTable;
    private QComplexEditextTable phoneTable;

    private QEditText memoEdit;

    /**
     * The first three tables are required and checked on the second page. extraFieldFourTable and
     * extraRemarkEdit get no listeners, so they never affect validation or the button style.
     */
    private QComplexEditextTable extraFieldOneTable;
    private QComplexEditextTable extraFieldTwoTable;
    private QComplexEditextTable extraFieldThreeTable;
    private QComplexEditextTable extraFieldFourTable;
    private QEditText extraRemarkEdit;

    /**
     * A new dialog is built on each open unless the current one is still showing.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * One dialog instance is shared by the payment-type and fraud-type pickers, and each open
     * replaces its title and items.
     */
    private ListDialog itemListDialog;

    /**
     * Holds, per page, the edits currently styled as invalid. It stops an edit being added twice
     * and stops the focus highlight from overwriting an error background.
     */
    private SparseArray<ArrayList<QEditText>> invalidFieldsByMode;

    private TitleBarTemplate titleBarTemplate;
    private TitleButtonModel submitItem;

    /**
     * Created fresh on each online submit and dismissed by the handler on either outcome.
     */
    private LoadingDialog loadingDialog;
    /**
     * Bound to the main looper, so network results posted here run their dialog and toast work on
     * the UI thread.
     */
    private Handler mHandler;
    /**
     * Created lazily on the first successful submit and reused afterwards.
     */
    private IndemnityProofDao proofDao;

    private Activity mActivity;

    public PayIndemnityView(Activity activity) {
        super(activity, R.layout.claim_form);
        // Capacity two, one slot per page. The lists themselves are added in onCreate, and the
        // helpers that read them skip their work when a page has no list.
        invalidFieldsByMode = new SparseArray<ArrayList<QEditText>>(2);
        mActivity = activity;
    }

    public BaseTemplate createContentView() {
        resources = ResourceHelper.getInstance();

        ArrayList<TitleButtonModel> menuItems = new ArrayList<>();
        // The button is created with style 17, the value updateSubmitItemState uses for an
        // incomplete page, so its look changes only once the required fields are filled.
        submitItem = new TitleButtonModel(resources.getString(R.string.claim_next), 17);
        submitItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // First page: validate, then switch to the extra section. The extra section is
                // always inflated before pageMode becomes MODE_VICTIM, which refreshModeState
                // relies on.
                if (pageMode == MODE_FRAUD) {
                    // The keyboard is hidden before validation, because validatePage may then move
                    // focus to the first bad field.
                    SecureHelper.hideKeyboard(mContext, amountEdit);

                    // validatePage marks every failing field and focuses the first one, so the
                    // page advances only when every first-page check passes.
                    if (validatePage(pageMode)) {
                        pageMode = MODE_VICTIM;

                        inflateExtraSection();
                        refreshModeState();
                    }
                } else if (pageMode == MODE_VICTIM) {
                    // The second page is validated in full again on submit, even though its fields
                    // were already checked on focus loss.
                    SecureHelper.hideKeyboard(mContext, extraFieldOneTable.getEditText());

                    if (validatePage(pageMode)) {

                        // Connectivity is checked again here even though onResume prompts when
                        // offline, because the network can drop while the form is open.
                        if (NetworkUtil.isNetworkAvailable() == true) {
                            // An outside touch cannot cancel the dialog, so the user waits until
                            // the handler dismisses it on success or failure.
                            loadingDialog = new LoadingDialog(mContext);
                            loadingDialog.show();
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setMessage(resources.getString(R.string.claim_submitting));

                            // The record is built once and captured as final, so the object that
                            // was sent is the same one stored locally on success.
                            final FraudRecord fraudRecord = buildRequestParams();

                            sendSubmitRequest(fraudRecord, new ResultCallback<Boolean>() {
                                @Override
                                public void onResult(Object result) {
                                    // sendSubmitRequest passes only true or false here, so the
                                    // cast to Boolean always has a value.
                                    handleResult((Boolean) result);
                                }

                                public void handleResult(Boolean result) {
                                    // Only a confirmed success is saved locally. A failure still
                                    // reaches the handler, so the loading dialog is dismissed
                                    // either way.
                                    if (result) {
                                        if (proofDao == null) {
                                            proofDao = new IndemnityProofDao();
                                        }

                                        proofDao.insert(fraudRecord);
                                    }

                                    // Posting through mHandler moves the UI work onto the main
                                    // looper, whichever thread the network callback runs on.
                                    if (mHandler != null) {
                                        mHandler.obtainMessage(result ? MSG_SEND_SUCCESS : MSG_SEND_ERROR)
                                                .sendToTarget();
                                    }
                                }
                            });

                            // Reported once for each submit attempt that reaches the network,
                            // whatever the outcome.
                            StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 264568, 4);

                        } else {
                            // When offline, only a toast appears, and the form stays on the second
                            // page with all input kept.
                            ToastHelper.show(mContext, R.string.submit_failed);
                        }
                    }
                }
            }
        });
        menuItems.add(submitItem);

        titleBarTemplate = new TitleBarTemplate(mContext, resources.getString(R.string.indemnity_apply_claim), menuItems);
        // The title-bar back arrow behaves like onBackPressed, except that on an empty first page
        // it finishes the activity directly instead of deferring to the superclass.
        titleBarTemplate.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageMode == MODE_VICTIM) {
                    SecureHelper.hideKeyboard(mContext, dateTable.getEditText());

                    pageMode = MODE_FRAUD;
                    refreshModeState();
                } else {
                    SecureHelper.hideKeyboard(mContext, dateTable.getEditText());

                    // When anything is filled, hasUnsavedInput shows the exit confirmation itself,
                    // and that dialog decides whether to finish.
                    if (!hasUnsavedInput()) {
                        mActivity.finish();
                    }
                }

            }
        });

        return titleBarTemplate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form always opens on the first page.
        pageMode = MODE_FRAUD;
        mActivity.getWindow().setSoftInputMode(3);

        LinearLayout tabLayout = ResourceHelper.findView(this, R.id.claim_tab_bar);

        leftTabText = ResourceHelper.findView(tabLayout, R.id.claim_tab_fraud);
        rightTabText = ResourceHelper.findView(tabLayout, R.id.claim_tab_victim);
        tabArrowImage = ResourceHelper.findView(tabLayout, R.id.claim_tab_arrow);

        // Inflating the first section registers this frame as text, focus and touch listener on
        // its fields before any input arrives.
        inflateMainSection();

        // The lists must exist before any focus change or validation, because markFieldInvalid
        // does nothing when its page has no list.
        invalidFieldsByMode.append(MODE_FRAUD, new ArrayList<QEditText>(3));
        invalidFieldsByMode.append(MODE_VICTIM, new ArrayList<QEditText>(3));

        initHandler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so returning from the settings screen while still offline
        // shows the prompt again.
        boolean hasNetwork = NetworkUtil.isNetworkAvailable();

        if (hasNetwork == false) {
            showSettingsPrompt();
        }
    }

    private void initHandler() {

        // The guard keeps a single handler and message queue if this is called more than once.
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    // Messages that arrive after the activity has started finishing are ignored,
                    // so no dialog or toast is touched on a closing screen.
                    if (mActivity == null || mActivity.isFinishing()) {
                        return false;
                    }

                    switch (msg.what) {
                        case MSG_SEND_SUCCESS:
                            loadingDialog.dismiss();

                            ToastHelper.show(mContext, R.string.claim_submitted);

                            // Runs only on success, after the toast and before the activity
                            // finishes.
                            SecureHelper.notifySubmitted();

                            if (mActivity != null) {
                                mActivity.finish();

                            }
                            break;

                        case MSG_SEND_ERROR:
                            loadingDialog.dismiss();
                            ToastHelper.show(mContext, R.string.submit_failed);
                            break;
                    }

                    // Returning false also lets Handler.handleMessage run, which does nothing for
                    // a plain Handler.
                    return false;
                }
            });
        }

    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        // On the second page, back returns to the first page with all input kept, rather than
        // leaving.
        if (pageMode == MODE_VICTIM) {
            handled = true;

            pageMode = MODE_FRAUD;
            refreshModeState();
        } else if (hasUnsavedInput() == true) {
            handled = true;
        } else {
            handled = super.onBackPressed();
        }

        return handled;
    }

    private boolean hasUnsavedInput() {
        boolean result = false;

        // Every first-section field counts, including optional ones without listeners, so any
        // typed text triggers the confirmation.
        boolean allEmpty = TextUtils.isEmpty(dateTable.getEditTextValue())
                && TextUtils.isEmpty(amountEdit.getText().toString())
                && TextUtils.isEmpty(payTypeTable.getEditTextValue())
                && TextUtils.isEmpty(fraudTypeTable.getEditTextValue())
                && TextUtils.isEmpty(fraudInfoEdit.getText().toString())
                && TextUtils.isEmpty(criminalNameTable.getEditTextValue())
                && TextUtils.isEmpty(bankNameTable.getEditTextValue())
                && TextUtils.isEmpty(criminalAccountTable.getEditTextValue())
                && TextUtils.isEmpty(phoneTable.getEditTextValue())
                && TextUtils.isEmpty(memoEdit.getText().toString());

        // The extra fields exist only after the second page has been opened once. From then on
        // they count even while the first page is shown.
        if (extraSectionView != null) {
            allEmpty = allEmpty
                    && TextUtils.isEmpty(extraFieldOneTable.getEditTextValue())
                    && TextUtils.isEmpty(extraFieldTwoTable.getEditTextValue())
                    && TextUtils.isEmpty(extraFieldThreeTable.getEditTextValue())
                    && TextUtils.isEmpty(extraFieldFourTable.getEditTextValue())
                    && TextUtils.isEmpty(extraRemarkEdit.getText().toString());
        }

        // Showing the dialog is a side effect of this check, so callers must not show their own
        // confirmation as well.
        if (allEmpty == false) {
            showExitConfirm();

            result = true;
        }

        return result;
    }

    private void refreshModeState() {
        boolean isVictimPage = pageMode == MODE_VICTIM;

        // extraSectionView must already be inflated. The first switch to the second page inflates
        // it just before calling here, and returning to the first page can only start from the
        // second.
        firstPageView.setVisibility(isVictimPage ? View.GONE : View.VISIBLE);
        extraSectionView.setVisibility(isVictimPage ? View.VISIBLE : View.GONE);

        submitItem.setText(resources.getString(isVictimPage ? R.string.claim_submit : R.string.claim_next));

        // updateSubmitItemState refreshes the title bar only when the style changes, so otherwise
        // the refresh happens here to show the new label. For example, moving to an empty second
        // page keeps style 17, returns false and takes this branch.
        if (updateSubmitItemState() == false) {
            titleBarTemplate.refreshButtons();
        }

        // The active tab gets the opaque text style and active background, and the arrow drawable
        // follows the current step.
        if (isVictimPage) {
            leftTabText.setTextStyleByName("e_white_translucent");
            leftTabText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_claim_tab_inactive));

            rightTabText.setTextStyleByName("e_white");
            rightTabText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_claim_tab_active));

            tabArrowImage.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_claim_tab_arrow_second));
        } else {
            leftTabText.setTextStyleByName("e_white");
            leftTabText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_claim_tab_active));

            rightTabText.setTextStyleByName("e_white_translucent");
            rightTabText.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_claim_tab_inactive));

            tabArrowImage.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_claim_tab_arrow_first));
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // A picker opens only on the finger-up event, so pressing or dragging across the field
        // does nothing until release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tags were set in inflateMainSection: 1 is the date, 2 the payment type and 3 the
            // fraud type. Only those three edits have this listener, so the cast always finds a
            // tag.
            switch ((Integer) v.getTag()) {

                case 1:
                    SecureHelper.hideKeyboard(mContext, dateTable.getEditText());

                    // When rootView is focusable, moving focus there takes it from any typed
                    // field, so that field's focus-loss validation runs before the dialog opens.
                    focusView(rootView);
                    showDatePicker();
                    break;
                case 2:
                    SecureHelper.hideKeyboard(mContext, payTypeTable.getEditText());

                    focusView(rootView);
                    showPayTypeDialog();
                    break;
                case 3:
                    SecureHelper.hideKeyboard(mContext, fraudTypeTable.getEditText());

                    focusView(rootView);
                    showFraudTypeDialog();
                    break;
            }
        }

        // Returning true consumes every touch on these fields, so their own touch handling never
        // runs. Their text changes only through the pickers.
        return true;
    }

    private void showDatePicker() {

        // An open picker is not stacked. Otherwise a new dialog replaces any earlier one.
        if (datePickerDialog == null || !datePickerDialog.isShowing()) {

            datePickerDialog = new DatePickerDialog(mContext,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(int year, int month, int day) {
                            // The parts are joined with hyphens and no zero padding, so month 3
                            // and day 5 end in -3-5. The month is written exactly as the picker
                            // reports it.
                            dateTable.setEditTextValue(year + "-" + month + "-" + day);
                        }
                    });

            // Preselects the current day. Calendar.MONTH is zero-based, so one is added before it
            // is passed to the picker.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            datePickerDialog.setSelection(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE));
            datePickerDialog.show();
        }

    }

    private void showFraudTypeDialog() {

        // Shares itemListDialog with the payment picker, so nothing happens while either list is
        // open.
        if (itemListDialog == null || !itemListDialog.isShowing()) {
            ItemClickListener itemListener = new ItemClickListener() {

                @Override
                public void onItemClick(BaseItemModel item, int position) {
                    // Shows the chosen title and stores its integer tag on the table, and
                    // buildRequestParams sends that tag as fraudType. For example, choosing the
                    // last entry stores 0.
                    fraudTypeTable.setEditTextValue(((TextItemModel) item).getTitle().toString());
                    fraudTypeTable.setTag(item.getTag());

                    itemListDialog.dismiss();
                }

            };

            // The dialog is reused between opens, and its title and items are overwritten below.
            itemListDialog = itemListDialog == null ? new ListDialog(mContext) : itemListDialog;

            itemListDialog.setTitle(resources.getString(R.string.claim_fraud_type_dialog_title));

            List<BaseItemModel> items;

            items = new ArrayList<BaseItemModel>();

            // The tags run from 1 to 6 in list order, and the final catch-all option takes 0.
            TextItemModel fraudIdCard = new TextItemModel((Drawable) null, resources.getString(R.string.claim_fraud_type_id_card));
            fraudIdCard.setOnItemClickListener(itemListener);
            fraudIdCard.setTag(1);
            items.add(fraudIdCard);

            TextItemModel fraudQQ = new TextItemModel((Drawable) null, resources.getString(R.string.claim_fraud_type_messenger));
            fraudQQ.setOnItemClickListener(itemListener);
            fraudQQ.setTag(2);
            items.add(fraudQQ);

            TextItemModel fraudBankAccount = new TextItemModel((Drawable) null, resources.getString(R.string.claim_fraud_type_bank_account));
            fraudBankAccount.setOnItemClickListener(itemListener);
            fraudBankAccount.setTag(3);
            items.add(fraudBankAccount);

            TextItemModel fraudBankCard = new TextItemModel((Drawable) null, resources.getString(R.string.claim_fraud_type_bank_card));
            fraudBankCard.setOnItemClickListener(itemListener);
            fraudBankCard.setTag(4);
            items.add(fraudBankCard);

            TextItemModel fraudWebsite = new TextItemModel((Drawable) null, resources.getString(R.string.claim_fraud_type_website));
            fraudWebsite.setOnItemClickListener(itemListener);
            fraudWebsite.setTag(5);
            items.add(fraudWebsite);

            TextItemModel fraudMail = new TextItemModel((Drawable) null, resources.getString(R.string.claim_fraud_type_email));
            fraudMail.setOnItemClickListener(itemListener);
            fraudMail.setTag(6);
            items.add(fraudMail);

            TextItemModel fraudOther = new TextItemModel((Drawable) null, resources.getString(R.string.claim_option_other));
            fraudOther.setOnItemClickListener(itemListener);
            fraudOther.setTag(0);
            items.add(fraudOther);

            // No buttons are shown, so picking an item is the only way to confirm and dismiss.
            itemListDialog.setShowButtons(false);
            itemListDialog.setItems(items);

            itemListDialog.show();
        }

    }

    private void showPayTypeDialog() {

        if (itemListDialog == null || !itemListDialog.isShowing()) {
            ItemClickListener itemListener = new ItemClickListener() {

                @Override
                public void onItemClick(BaseItemModel item, int position) {
                    // The chosen tag is stored on the table, and buildRequestParams sends it as
                    // victimType.
                    payTypeTable.setEditTextValue(((TextItemModel) item).getTitle().toString());
                    payTypeTable.setTag(item.getTag());

                    itemListDialog.dismiss();
                }

            };

            itemListDialog = itemListDialog == null ? new ListDialog(mContext) : itemListDialog;

            itemListDialog.setTitle(resources.getString(R.string.claim_pay_method_dialog_title));

            List<BaseItemModel> items = new ArrayList<BaseItemModel>();

            // The tags run from 1 to 4 in list order, and the final catch-all option takes 0.
            TextItemModel paypalPayType = new TextItemModel((Drawable) null, resources.getString(R.string.claim_pay_method_online));
            paypalPayType.setOnItemClickListener(itemListener);
            paypalPayType.setTag(1);
            items.add(paypalPayType);

            TextItemModel mobilePayType = new TextItemModel((Drawable) null, resources.getString(R.string.claim_pay_method_mobile));
            mobilePayType.setOnItemClickListener(itemListener);
            mobilePayType.setTag(2);
            items.add(mobilePayType);

            TextItemModel cashPayType = new TextItemModel((Drawable) null, resources.getString(R.string.claim_pay_method_cash));
            cashPayType.setOnItemClickListener(itemListener);
            cashPayType.setTag(3);
            items.add(cashPayType);

            TextItemModel bankPayType = new TextItemModel((Drawable) null, resources.getString(R.string.claim_pay_method_bank_transfer));
            bankPayType.setOnItemClickListener(itemListener);
            bankPayType.setTag(4);
            items.add(bankPayType);

            TextItemModel otherPayType = new TextItemModel((Drawable) null, resources.getString(R.string.claim_option_other));
            otherPayType.setOnItemClickListener(itemListener);
            otherPayType.setTag(0);
            items.add(otherPayType);

            itemListDialog.setShowButtons(false);
            itemListDialog.setItems(items);

            itemListDialog.show();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Every edit in a watched field rechecks the current page's required fields and restyles
        // the button only when needed.
        updateSubmitItemState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onDestroy() {

        if (invalidFieldsByMode != null) {
            invalidFieldsByMode.clear();
        }

        if (mHandler != null) {
            // Dropping queued messages stops a late success or failure from dismissing dialogs or
            // finishing the activity after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }


    /**
     * Adds the table's edit to the current page's list. The error icon and background are applied
     * only when it is first added, so repeated failures do not redo the styling. When the page has
     * no list, nothing happens.
     */
    private void markFieldInvalid(QComplexEditextTable complexTable) {
        QEditText editText = complexTable.getEditText();

        ArrayList<QEditText> views = invalidFieldsByMode.get(pageMode);

        if (views != null && views.contains(editText) == false) {
            views.add(editText);

            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_claim_field_error), null);

            ViewParent parent = editText.getParent();

            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).setBackgroundDrawable(resources.getDrawable(R.drawable.bg_claim_field_error));
            }
        }
    }

    /**
     * Removes the edit from the current page's list and restores the given right icon and the
     * normal background. It restyles even if the edit was not listed. Every caller here passes
     * null, which clears the icon.
     */
    private void clearFieldInvalid(QComplexEditextTable complexTable, Drawable rightIcon) {
        QEditText editText = complexTable.getEditText();

        ArrayList<QEditText> views = invalidFieldsByMode.get(pageMode);

        if (views != null) {
            views.remove(editText);

            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightIcon, null);

            ViewParent parent = editText.getParent();

            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).setBackgroundDrawable(resources.getDrawable(R.drawable.bg_claim_field_normal));
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
            ArrayList<QEditText> views = invalidFieldsByMode.get(pageMode);

            // A field that carries an error keeps its error background while focused; only other
            // fields get the focused highlight.
            if (views == null || views.contains(v) == false) {

                // The amount edit sits inside amountLayout, so the layout is restyled instead of
                // the edit's direct parent.
                if (v == amountEdit) {
                    amountLayout.setBackgroundResource(
                            amountEdit.isFocusable() ? R.drawable.bg_claim_field_focused : R.drawable.bg_claim_field_normal);

                } else {
                    ViewParent parent = v.getParent();

                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).setBackgroundDrawable(v.isFocusable()
                                ? resources.getDrawable(R.drawable.bg_claim_field_focused)
                                : resources.getDrawable(R.drawable.bg_claim_field_normal));
                    }
                }
            }
        } else {
            // Losing focus validates the field at once, so errors show before submit.
            checkFieldValid(v);
        }
    }

    /**
     * Checks one edit against the current page's rules, updates its error styling and returns the
     * result. An edit matching no branch is valid. On the second page, name, ID and phone are
     * required, so an empty phone fails just like a malformed one. On the first page, amount must
     * be non-empty and positive, while account and phone fail only when non-empty and malformed.
     */
    private boolean checkFieldValid(View v) {
        boolean valid = true;

        if (pageMode == MODE_VICTIM) {

            if (v == extraFieldThreeTable.getEditText()) {
                String phoneNumber = extraFieldThreeTable.getEditTextValue().toString();

                // An empty value fails before isMobileNumber is reached.
                if (TextUtils.isEmpty(phoneNumber) == false && SecureHelper.isMobileNumber(phoneNumber)) {
                    clearFieldInvalid(extraFieldThreeTable, null);
                } else {
                    markFieldInvalid(extraFieldThreeTable);

                    valid = false;
                }
            } else if (v == extraFieldTwoTable.getEditText()) {
                String cardIdValue = extraFieldTwoTable.getEditTextValue().toString();

                if (TextUtils.isEmpty(cardIdValue) == false && FieldValidator.isIdCardNumber(cardIdValue)) {
                    clearFieldInvalid(extraFieldTwoTable, null);
                } else {
                    markFieldInvalid(extraFieldTwoTable);

                    valid = false;
                }
            } else if (v == extraFieldOneTable.getEditText()) {

                if (TextUtils.isEmpty(extraFieldOneTable.getEditTextValue())) {
                    markFieldInvalid(extraFieldOneTable);

                    valid = false;
                } else {
                    clearFieldInvalid(extraFieldOneTable, null);
                }
            }

        } else {

            if (v == phoneTable.getEditText()) {
                String phoneNumber = phoneTable.getEditTextValue().toString();

                // An empty value passes here, unlike the second page's phone field.
                if (TextUtils.isEmpty(phoneNumber) == false && SecureHelper.isMobileNumber(phoneNumber) == false) {
                    markFieldInvalid(phoneTable);

                    valid = false;
                } else {
                    clearFieldInvalid(phoneTable, null);
                }

            } else if (v == criminalAccountTable.getEditText()) {
                String bankCard = criminalAccountTable.getEditTextValue().toString();

                if (TextUtils.isEmpty(bankCard) == false && SecureHelper.isBankCard(bankCard) == false) {
                    markFieldInvalid(criminalAccountTable);

                    valid = false;
                } else {
                    clearFieldInvalid(criminalAccountTable, null);
                }
            } else if (v == amountEdit) {
                String amountValue = amountEdit.getText().toString();

                // The amount is styled directly rather than through markFieldInvalid because it is
                // a plain edit inside amountLayout, not a table.
                if (TextUtils.isEmpty(amountValue) == false && SecureHelper.isPositiveAmount(amountValue)) {
                    // The amount's styling is cleared only when its page has a list.
                    ArrayList<QEditText> views = invalidFieldsByMode.get(pageMode);

                    if (views != null) {
                        views.remove(amountEdit);

                        amountEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        amountLayout.setBackgroundResource(R.drawable.bg_claim_field_normal);
                    }

                } else {
                    ArrayList<QEditText> views = invalidFieldsByMode.get(pageMode);

                    if (views != null && views.contains(amountEdit) == false) {
                        views.add(amountEdit);

                        Drawable errorDrawable = resources.getDrawable(R.drawable.ic_claim_field_error);

                        amountEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, errorDrawable, null);
                        amountLayout.setBackgroundResource(R.drawable.bg_claim_field_error);
                    }

                    // valid becomes false even when the amount was already listed, so each submit
                    // keeps failing until the amount is fixed.
                    valid = false;
                }
            }
        }

        return valid;
    }

    /**
     * Focus is requested only for a non-null, focusable view that is not already focused. Anything
     * else is left alone.
     */
    private void focusView(View v) {

        if (v != null) {
            if (v.isFocusable() == true && v.isFocused() == false) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
            }
        }
    }

    /**
     * Returns true only when it changed the style and refreshed the title bar, which lets
     * refreshModeState skip a second refresh. Style 17 means incomplete and 19 complete. For
     * example, filling the last of the four required first-page fields turns 17 into 19.
     */
    private boolean updateSubmitItemState() {
        boolean incomplete = isPageInputIncomplete(pageMode);
        int requiredStyle = incomplete ? 17 : 19;
        int currentLabel = submitItem.getStyle();
        boolean result = false;

        if (currentLabel != requiredStyle) {
            submitItem.setStyle(requiredStyle);
            titleBarTemplate.refreshButtons();

            result = true;
        }

        return result;
    }

    /**
     * Checks emptiness only, not format. The second page needs its first three tables; the first
     * page needs amount, date, payment type and fraud type. MODE_VICTIM requires the extra section
     * to be inflated already.
     */
    private boolean isPageInputIncomplete(int mode) {
        boolean incomplete = false;

        if (mode == MODE_VICTIM) {
            incomplete = TextUtils.isEmpty(extraFieldOneTable.getEditTextValue())
                    || TextUtils.isEmpty(extraFieldThreeTable.getEditTextValue())
                    || TextUtils.isEmpty(extraFieldTwoTable.getEditTextValue());
        } else {
            incomplete = TextUtils.isEmpty(amountEdit.getText().toString())
                    || TextUtils.isEmpty(dateTable.getEditTextValue())
                    || TextUtils.isEmpty(payTypeTable.getEditTextValue())
                    || TextUtils.isEmpty(fraudTypeTable.getEditTextValue());
        }

        return incomplete;
    }

    /**
     * Runs every check for the page instead of stopping at the first failure, so all bad fields
     * get styled. errorField keeps only the first failure, which is then focused.
     */
    private boolean validatePage(int mode) {
        boolean valid = true;
        View errorField = null;

        if (mode == MODE_VICTIM) {
            if (checkFieldValid(extraFieldOneTable.getEditText()) == false) {
                errorField = extraFieldOneTable.getEditText();
            }

            if (checkFieldValid(extraFieldTwoTable.getEditText()) == false && errorField == null) {
                errorField = extraFieldTwoTable.getEditText();
            }

            if (checkFieldValid(extraFieldThreeTable.getEditText()) == false && errorField == null) {
                errorField = extraFieldThreeTable.getEditText();
            }
        } else {
            // Picker fields have no edit worth focusing, so rootView becomes the focus target and
            // the first section scrolls to its top. Each missing picker shows its own toast, so up
            // to three can appear.
            if (TextUtils.isEmpty(dateTable.getEditTextValue())) {

                if (errorField == null) {
                    errorField = rootView;
                }

                firstPageView.scrollTo(0, 0);

                // The please-choose template is formatted with the label of the missing field.
                ToastHelper.show(mContext, String.format(resources.getString(R.string.claim_please_choose), resources.getString(R.string.claim_date_label)));
            }

            if (TextUtils.isEmpty(payTypeTable.getEditTextValue())) {

                if (errorField == null) {
                    errorField = rootView;
                }

                firstPageView.scrollTo(0, 0);

                ToastHelper.show(mContext, String.format(resources.getString(R.string.claim_please_choose), resources.getString(R.string.claim_pay_method_label)));
            }

            if (TextUtils.isEmpty(fraudTypeTable.getEditTextValue())) {

                if (errorField == null) {
                    errorField = rootView;
                }

                firstPageView.scrollTo(0, 0);

                ToastHelper.show(mContext, String.format(resources.getString(R.string.claim_please_choose), resources.getString(R.string.claim_fraud_type_label)));
            }

            // Checked after the pickers, so a missing picker wins focus over a bad amount, but
            // checkFieldValid still runs and marks the amount.
            if (checkFieldValid(amountEdit) == false && errorField == null) {
                errorField = amountEdit;
            }

            if (checkFieldValid(criminalAccountTable.getEditText()) == false && errorField == null) {
                errorField = criminalAccountTable.getEditText();
            }

            if (checkFieldValid(phoneTable.getEditText()) == false && errorField == null) {
                errorField = phoneTable.getEditText();
            }
        }

        // With any failure, focus moves to the first failing target and the page does not advance.
        if (errorField != null) {
            focusView(errorField);

            valid = false;
        }

        return valid;
    }

    /**
     * Copies every field of both pages into a new record, with the optional fields taken as their
     * current text.
     */
    private FraudRecord buildRequestParams() {
        FraudRecord fraudRecord;

        fraudRecord = new FraudRecord();

        fraudRecord.date = dateTable.getEditTextValue();

        try {
            // Parsing and the two tag casts share one try block. If the amount fails to parse, the
            // tags are not read, the exception is printed, and the later fields are still filled.
            fraudRecord.amount = Float.parseFloat(amountEdit.getText().toString());

            fraudRecord.victimType = (Integer) payTypeTable.getTag();
            fraudRecord.fraudType = (Integer) fraudTypeTable.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fraudRecord.fraudInfo = fraudInfoEdit.getText().toString();
        fraudRecord.criminalName = criminalNameTable.getEditTextValue();
        fraudRecord.bankName = bankNameTable.getEditTextValue();
        fraudRecord.criminalAccount = criminalAccountTable.getEditTextValue();
        fraudRecord.criminalPhone = phoneTable.getEditTextValue();
        fraudRecord.criminalExtra = memoEdit.getText().toString();

        // The extra section is inflated by now, since submitting happens only from the second
        // page.
        fraudRecord.victimName = extraFieldOneTable.getEditTextValue();
        fraudRecord.victimIdCard = extraFieldTwoTable.getEditTextValue();
        fraudRecord.victimPhone = extraFieldThreeTable.getEditTextValue();
        fraudRecord.victimQq = extraFieldFourTable.getEditTextValue();
        fraudRecord.extraInfo = extraRemarkEdit.getText().toString();

        return fraudRecord;
    }

    /**
     * Does nothing, and never calls back, when fraudRecord is null. Otherwise it splits the record
     * into the summary, criminal, victim and extra parts of a ReportRecord and sends it with a new
     * ResultCode to hold the reply.
     */
    private void sendSubmitRequest(final FraudRecord fraudRecord, final ResultCallback<Boolean> callback) {

        if (fraudRecord != null) {
            NetworkService reqManager = (NetworkService) PiPaySecure.getInstance().getPluginContext()
                    .getService(5);

            ReportRecord reportRecord = new ReportRecord();
            reportRecord.summary = fraudRecord.toFraudSummary();
            reportRecord.criminal = fraudRecord.toCriminalInfo();
            reportRecord.victim = fraudRecord.toVictimInfo();
            reportRecord.extraInfo = fraudRecord.extraInfo;

            reqManager.sendRequest(2003, reportRecord, new ResultCode(), 0, new RequestCallback() {

                public void onFinish(int actionId, int statusCode, int msgId, int param2, DataStruct content) {

                    // Success needs msgId 0, statusCode 12003, a non-null reply and a reply status
                    // of 0. Any other combination reports false, and a null callback drops the
                    // result.
                    if (msgId != 0 || statusCode != 12003 || content == null) {
                        if (callback != null) {
                            callback.onResult(false);
                        }

                        return;
                    }

                    // The reply is cast to the ResultCode type that was passed in for the
                    // response.
                    int status = ((ResultCode) content).status;

                    if (status == 0) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shown from onResume when offline. Cancel finishes the activity. The other button opens the
     * system settings through the plugin host and leaves the form open, so onResume checks again
     * on return.
     */
    private void showSettingsPrompt() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle(resources.getString(R.string.claim_notice_title));
        dialog.setMessage(resources.getString(R.string.claim_no_network_message));
        dialog.setNegativeButton(resources.getString(R.string.common_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mActivity.finish();
            }
        });
        dialog.setPositiveButton(resources.getString(R.string.claim_open_settings), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                PluginIntent intent = new PluginIntent();
                intent.setAction(Settings.ACTION_SETTINGS);

                PiPaySecure plugin = PiPaySecure.getInstance();
                plugin.startPluginActivity(intent, true);
            }

        });

        dialog.show();
    }

    /**
     * Leave finishes the activity and discards all input; stay only dismisses the dialog.
     */
    private void showExitConfirm() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle(resources.getString(R.string.claim_notice_title));
        dialog.setMessage(resources.getString(R.string.claim_exit_message));
        dialog.setNegativeButton(resources.getString(R.string.claim_exit_leave), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mActivity.finish();
            }
        });
        dialog.setPositiveButton(resources.getString(R.string.claim_exit_stay), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Inflates the stub only once, and later calls do nothing, so listeners are never registered
     * twice.
     */
    private void inflateExtraSection() {

        if (extraSectionView == null) {
            QViewStub extraSectionStub = ResourceHelper.findView(this, R.id.claim_victim_section_stub);
            extraSectionView = extraSectionStub.inflate();

            extraFieldOneTable = ResourceHelper.findView(extraSectionView, R.id.claim_victim_name_table);
            // The text watcher ties this field to the button style, and the focus listener
            // validates it on focus loss.
            extraFieldOneTable.getEditText().addTextChangedListener(this);
            extraFieldOneTable.getEditText().setOnFocusChangeListener(this);
            extraFieldOneTable.getEditText().setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

            extraFieldTwoTable = ResourceHelper.findView(extraSectionView, R.id.claim_victim_id_table);
            extraFieldTwoTable.getEditText().addTextChangedListener(this);
            extraFieldTwoTable.getEditText().setOnFocusChangeListener(this);
            extraFieldTwoTable.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);

            extraFieldThreeTable = ResourceHelper.findView(extraSectionView, R.id.claim_victim_phone_table);
            extraFieldThreeTable.getEditText().addTextChangedListener(this);
            extraFieldThreeTable.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
            extraFieldThreeTable.getEditText().setOnFocusChangeListener(this);

            extraFieldFourTable = ResourceHelper.findView(extraSectionView, R.id.claim_victim_messenger_table);
            // Only the input type is set here, so this field is optional and never validated.
            extraFieldFourTable.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

            extraRemarkEdit = ResourceHelper.findView(extraSectionView, R.id.claim_remarks_edit);
        }

    }

    private void inflateMainSection() {

        // Inflates only once, because the view references below are kept for the life of the
        // frame.
        if (firstPageView == null) {
            QViewStub formStub = ResourceHelper.findView(this, R.id.claim_fraud_section_stub);
            firstPageView = formStub.inflate();

            dateTable = ResourceHelper.findView(firstPageView, R.id.claim_date_table);
            QEditText dateEdit = dateTable.getEditText();
            dateEdit.addTextChangedListener(this);
            // Tags 1, 2 and 3 must match the cases in onTouch, which opens the matching picker.
            dateEdit.setTag(1);
            dateEdit.setOnTouchListener(this);

            amountLayout = ResourceHelper.findView(firstPageView, R.id.claim_amount_layout);
            amountEdit = ResourceHelper.findView(amountLayout, R.id.claim_amount_edit);
            amountEdit.addTextChangedListener(this);
            // Decimal input is allowed, so the amount can be parsed with Float.parseFloat in
            // buildRequestParams.
            amountEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            amountEdit.setOnFocusChangeListener(this);

            payTypeTable = ResourceHelper.findView(firstPageView, R.id.claim_pay_method_table);
            QEditText payTypeEdit = payTypeTable.getEditText();
            payTypeEdit.addTextChangedListener(this);
            payTypeEdit.setTag(2);
            payTypeEdit.setOnTouchListener(this);

            fraudTypeTable = ResourceHelper.findView(firstPageView, R.id.claim_fraud_type_table);
            QEditText editText = fraudTypeTable.getEditText();
            editText.addTextChangedListener(this);
            editText.setTag(3);
            editText.setOnTouchListener(this);

            // These optional fields get no listener, so they reach the request only through
            // buildRequestParams and are checked only by hasUnsavedInput.
            fraudInfoEdit = ResourceHelper.findView(firstPageView, R.id.claim_fraud_account_edit);

            criminalNameTable = ResourceHelper.findView(firstPageView, R.id.claim_fraudster_name_table);
            criminalNameTable.getEditText().setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

            bankNameTable = ResourceHelper.findView(firstPageView, R.id.claim_fraudster_bank_table);
            bankNameTable.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);

            criminalAccountTable = ResourceHelper.findView(firstPageView, R.id.claim_fraudster_card_table);
            criminalAccountTable.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // Account and phone are validated on focus loss but have no text watcher, so they
            // never change the button style.
            criminalAccountTable.getEditText().setOnFocusChangeListener(this);

            phoneTable = ResourceHelper.findView(firstPageView, R.id.claim_fraudster_phone_table);
            phoneTable.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
            phoneTable.getEditText().setOnFocusChangeListener(this);

            memoEdit = ResourceHelper.findView(firstPageView, R.id.claim_description_edit);
        }

    }
}
