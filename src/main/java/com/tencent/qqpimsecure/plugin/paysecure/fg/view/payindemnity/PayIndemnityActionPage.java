/*
 * Shows a page that asks the user to switch on payment protection, offering a close link and an
 * activate button. Closing, pressing back, or an auth callback that reports 0 or 2 all leave
 * through exitPage. exitPage reopens the anti-virus page only when the launching intent carried
 * entrance_id 1. Activate reads the account status from AccountAuthHelper and, for 0 or 1, starts
 * an auth flow with this page as the callback; status 2 leaves through finishWithResult, which
 * hands entranceId to SecureHelper.openEntrance. entranceId is read in createContentView, so that
 * method must run before any click or callback arrives.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import pay.safety.ui.AccountAuthHelper;
import pay.safety.ui.PaySettings;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.SecureHelper;

import tcs.StatReporter;

import uilib.components.QButton;
import uilib.frame.BasePage;
import uilib.frame.PageTemplate;
import uilib.templates.ContentViewTemplate;

public class PayIndemnityActionPage extends BasePage implements
        View.OnClickListener, AccountAuthHelper.AccountAuthCallback {
    private ResourceHelper resources;
    /**
     * Taken from the intent's "entrance_id" extra, or -1 when it is absent. A value of 1 makes
     * exitPage reopen the anti-virus page, and a value of 2 hides the close link.
     */
    private int entranceId;

    private TextView closeView;
    private QButton actionButton;

    public PayIndemnityActionPage(Context context) {
        super(context, R.layout.indemnity_activate_page);
        resources = ResourceHelper.getInstance();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means the page does not survive being sent to the background;
        // returning to it starts over.
        getActivity().finish();
    }

    @Override
    public PageTemplate createContentView() {
        View view = resources.inflate(mContext,
                R.layout.indemnity_activate_content, null);

        closeView = ResourceHelper.findView(view, R.id.indemnity_activate_close);
        closeView.setOnClickListener(this);
        // Read here rather than in the constructor; exitPage and finishWithResult both depend on
        // this value, and they run only after the view exists.
        entranceId = getActivity().getIntent().getIntExtra(
                "entrance_id", -1);
        if (entranceId == 2) {
            // With entrance 2 the close link is gone, so back and activate are the only ways off
            // the page.
            closeView.setVisibility(View.GONE);
        }

        actionButton = ResourceHelper.findView(view, R.id.indemnity_activate_button);
        actionButton.setButtonByType(19);
        actionButton.setOnClickListener(this);

        ContentViewTemplate contentView = new ContentViewTemplate(mContext,
                resources.getString(R.string.indemnity_title),
                view);
        // The template's back arrow goes through onBackPressed, so it shares the exitPage path
        // with the hardware back key.
        contentView.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return contentView;
    }

    @Override
    public boolean onBackPressed() {
        exitPage();
        // exitPage has already finished the activity; the base handling still runs afterwards and
        // its result is returned.
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            // 点击取消, 不开支付保护直接干掉
            StatReporter.report(PiPaySecure.getInstance().getPluginContext(),
                    261607, 4);

            exitPage();
        } else if (v == actionButton) {
            // 点击激活，开启支付保护
            StatReporter.report(PiPaySecure.getInstance().getPluginContext(),
                    261606, 4);

            // Status 0 starts auth with policy argument 0, and status 1 starts plain account auth;
            // both clear the indemnity-open flag before the flow starts. Status 2 finishes at
            // once, and any other value does nothing, which leaves the page open.
            switch (AccountAuthHelper.getInstance().getAccountStatus()) {
                case 0:
                    PaySettings.getInstance().setPayIndemnityOpen(false);
                    AccountAuthHelper.getInstance().startAuthWithPolicy(this, 0);
                    break;
                case 1:
                    PaySettings.getInstance().setPayIndemnityOpen(false);
                    AccountAuthHelper.getInstance().startAccountAuth(this);
                    break;
                case 2:
                    finishWithResult();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onAuthStatus(int status) {
        // Status 0 or 2 exits. Status 1 re-reads the account status: if it is now 2, the page
        // reports, finishes with a result and sends a broadcast; otherwise it clears the flag and
        // starts account auth. A reply of 1 therefore chains into a second auth flow.
        switch (status) {
            case 0:
            case 2:
                exitPage();
                break;
            case 1:
                if (AccountAuthHelper.getInstance().getAccountStatus() == 2) {
                    StatReporter.reportString(PiPaySecure.getInstance().getPluginContext(),
                            261612, "boots_into",
                            4);

                    finishWithResult();
                    try {
                        Intent intent = new Intent("a.p.i.o");
                        // The broadcast is limited to this app's package, and receivers must hold
                        // the given permission.
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent, "com.belvatro.security.INNER_BROCAST");
                    } catch (Throwable e) {
                    }
                    // This break stops the status-2 case from falling through to the
                    // startAccountAuth call below.
                    break;
                }
                PaySettings.getInstance().setPayIndemnityOpen(false);
                AccountAuthHelper.getInstance().startAccountAuth(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAuthResult(int result) {
        // Result 1 reports and finishes with a result but, unlike onAuthStatus, sends no
        // broadcast; results 0 and 2 exit without one.
        switch (result) {
            case 0:
            case 2:
                exitPage();
                break;
            case 1:
                StatReporter.reportString(PiPaySecure.getInstance().getPluginContext(),
                        261612, "boots_into",
                        4);
                finishWithResult();
                break;
            default:
                break;
        }
    }

    private void exitPage() {
        if (entranceId == 1) {
            SecureHelper.openAntiVirusPage();
        }

        getActivity().finish();
    }

    /**
     * entranceId is passed on as read, including -1 when the intent had no extra.
     */
    private void finishWithResult() {
        SecureHelper.openEntrance(entranceId);

        getActivity().finish();
    }
}
