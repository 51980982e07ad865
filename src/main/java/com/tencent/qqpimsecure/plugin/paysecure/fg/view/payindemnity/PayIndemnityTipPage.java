/*
 * Shows a page with a header image, one apply button that reports and opens the privacy page, a
 * link that reports and opens the claim records page, and a hotline line whose phone number can be
 * tapped. Building the content always leaves the indemnity-open setting on. createContentView sets
 * resources and entranceId, and onCreate reads resources, so createContentView must run before
 * onCreate. Back handling depends on entranceId: value 1 reopens the anti-virus page and finishes,
 * and any other value falls back to the base behaviour.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.CallURLSpan;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.util.ArrayList;
import java.util.List;

import pay.safety.ui.PaySettings;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.SecureHelper;

import tcs.StatReporter;
import tcs.ButtonItemModel;

import uilib.frame.BasePage;
import uilib.frame.PageTemplate;
import uilib.templates.ButtonListTemplate;

/**
 * 支付安全险的说明页面
 *
 */

public class PayIndemnityTipPage extends BasePage {
    /**
     * Taken from the intent's "entrance_id" extra, or -1 when it is absent; only the value 1
     * changes the back behaviour.
     */
    private int entranceId;

    private ResourceHelper resources;

    public PayIndemnityTipPage(Context context) {
        super(context);

    }

    @Override
    public PageTemplate createContentView() {
        resources = ResourceHelper.getInstance();
        List<ButtonItemModel> buttons = new ArrayList<ButtonItemModel>();
        ButtonItemModel applyButton = new ButtonItemModel(resources.getString(R.string.indemnity_apply_claim),
                19);
        entranceId = getActivity().getIntent()
                .getIntExtra("entrance_id", -1);

        // The check only skips a redundant write; after this block the setting is true every time
        // the content is built.
        if (!PaySettings.getInstance().isPayIndemnityOpen()) {
            PaySettings.getInstance().setPayIndemnityOpen(true);
        }

        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatReporter.report(PiPaySecure.getInstance().getPluginContext(),
                        264566, 4);

                SecureHelper.openPrivacyPage();
            }
        });
        buttons.add(applyButton);

        ButtonListTemplate contentView = new ButtonListTemplate(mContext,
                resources.getString(R.string.indemnity_title),
                buttons);
        contentView.setHeaderImage(R.drawable.img_indemnity_tip_header);
        contentView.setHeaderImageShown(true);

        contentView.setLinkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatReporter.report(PiPaySecure.getInstance().getPluginContext(),
                        264567, 4);

                SecureHelper.openIndemnityRecordsPage();
            }
        });

        // The template's back arrow matches onBackPressed for entrance 1, but for any other
        // entrance it finishes the activity directly instead of using the base back handling.
        contentView.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entranceId == 1) {
                    SecureHelper.openAntiVirusPage();
                }
                getActivity().finish();
            }
        });


        return contentView;
    }

    protected View getContentView() {
        // Inflates the hotline layout with no parent. It uses resources, so createContentView must
        // have run first.
        return resources.inflate(mContext, R.layout.indemnity_tip_service, null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 电话客服部分, 设置可点击的电话链接
        TextView serviceView = ResourceHelper.findView(this, R.id.indemnity_tip_service_text);
        String serviceTel = resources.getString(R.string.indemnity_service_phone);
        String labelText = resources.getString(R.string.indemnity_hotline_label);
        // The number is appended directly after the label, so the span starts at the label's
        // length. For example, a 6-character label and an 8-digit number give the range [6, 14).
        String fullText = labelText + serviceTel;
        SpannableString span = new SpannableString(fullText);
        int clickStartIndex = labelText.length();
        int clickEndIndex = labelText.length() + serviceTel.length();
        // Besides dialling the number, the callback reports event 261613 each time the number is
        // tapped.
        CallURLSpan callURLSpan = new CallURLSpan("tel:" + serviceTel, new CallURLSpan.ClickCallback() {

            @Override
            public void onActionClicked() {
                StatReporter.report(PiPaySecure.getInstance().getPluginContext(),
                        261613, 4);
            }
        });
        span.setSpan(callURLSpan, clickStartIndex, clickEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new ForegroundColorSpan(resources
                        .getColor(R.color.indemnity_tip_phone_link)),
                clickStartIndex, clickEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceView.setText(span);
        // Without LinkMovementMethod, taps do not reach the call span.
        serviceView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onBackPressed() {
        // The entrance-1 path always reports the back press as handled after finishing the
        // activity.
        boolean handled = true;
        if (entranceId == 1) {
            SecureHelper.openAntiVirusPage();
            getActivity().finish();
        } else {
            handled = super.onBackPressed();
        }

        return handled;
    }
}
