/*
 * Lists the user's claim records. onCreate creates the DAO, sends an empty -1 message to the page
 * handler and covers the content with a loading overlay. getData returns every record from the
 * DAO, and onDataLoaded treats its argument as a list of FraudRecord. A non-empty list hides the
 * overlay, fills the contact tip once, shows the root view and turns each record into an
 * IconTextMessage row for the adapter. A null or empty list shows an empty-state overlay instead,
 * hides the root view and clears the adapter.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.payindemnity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.CallURLSpan;

import java.util.ArrayList;
import java.util.List;

import pay.safety.ui.FraudRecord;
import pay.safety.ui.IconTextMessage;
import pay.safety.ui.IndemnityProofDao;
import pay.safety.ui.ResourceHelper;

import tcs.ItemModel;

import uilib.components.BackgroundView;
import uilib.components.QLoadingView;
import uilib.components.QTextView;
import uilib.components.list.ItemViewFactory;
import uilib.components.list.QListAdapter;
import uilib.components.list.QListView;
import uilib.frame.BasePage;
import uilib.frame.PageTemplate;
import uilib.templates.StatusTemplate;

/**
 * 理赔的记录的列表
 *
 */
public class PayIndemnityProofListPage extends BasePage {
    /**
     * proofList and tipView are looked up lazily on the first non-empty load, and mAdapter is
     * created once and then reused on later loads.
     */
    private QListView proofList;
    private StatusTemplate contentTemplate;
    private IndemnityProofDao dataSource;

    private QListAdapter mAdapter;

    private QLoadingView loadingView;

    private ResourceHelper resources;

    private QTextView tipView;

    public PayIndemnityProofListPage(Context context) {
        super(context, R.layout.claim_records_page);
    }

    @Override
    public PageTemplate createContentView() {
        // resources is set here and used later by onDataLoaded. onCreate calls
        // contentTemplate.showOverlay, so contentTemplate must already exist when onCreate runs.
        resources = ResourceHelper.getInstance();
        contentTemplate = new StatusTemplate(
                mContext, resources.getString(R.string.claim_records_title));
        return contentTemplate;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // getData returns null until this DAO exists, so the DAO is created before the handler
        // message is sent.
        dataSource = new IndemnityProofDao();
        getHandler().sendEmptyMessage(-1);

        // The spinner stays as the overlay until onDataLoaded either hides it or replaces it with
        // the empty-state view.
        loadingView = new QLoadingView(mContext, 1);
        loadingView.startRotationAnimation();
        contentTemplate.showOverlay(loadingView);
    }



    @Override
    public Object getData() {
        return dataSource != null ? dataSource.queryAll() : null;
    }

    @Override
    public void onDataLoaded(Object data) {
        super.onDataLoaded(data);

        // This is an unchecked cast; a null argument is not cast-checked and goes to the empty
        // branch.
        List<FraudRecord> proofDataList = (List<FraudRecord>) data;

        if (proofDataList != null && proofDataList.size() > 0) {
            if (contentTemplate != null) {
                contentTemplate.hideOverlay();
            }

            // The null check means the span is built only once per page, and later reloads keep
            // the first tip text.
            if (tipView == null) {
                tipView = ResourceHelper.findView(this, R.id.claim_records_contact_tip);

                // 设置联系我们
                String serviceTel = resources.getString(R.string.indemnity_service_phone);
                String tipInfo = String.format(resources.getString(R.string.claim_records_contact_tip),
                        serviceTel);
                SpannableString span = new SpannableString(tipInfo);
                // R.string.claim_records_contact_tip must place serviceTel in the text: if indexOf returns -1, setSpan
                // throws. If the number of length 8 sits at index 5, the span is [5, 13).
                int startIndex = tipInfo.indexOf(serviceTel);
                int endIndex = startIndex + serviceTel.length();
                CallURLSpan callURLSpan = new CallURLSpan(
                        "tel:" + serviceTel, null);
                span.setSpan(
                        callURLSpan, startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // The colour span covers the same range as the call span, so the clickable part
                // stands out from the rest of the tip.
                span.setSpan(
                        new ForegroundColorSpan(resources.getColor(
                                R.color.claim_records_phone_link)),
                        startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                tipView.setText(span);
                // Without LinkMovementMethod, the TextView does not deliver taps to the
                // CallURLSpan.
                tipView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (rootView != null) {
                // The empty branch hides rootView, so a later non-empty load has to show it again.
                rootView.setVisibility(View.VISIBLE);
            }

            // 构造记录数据
            List<IconTextMessage> listData = new ArrayList<IconTextMessage>(
                    proofDataList.size()
            );
            // Each record becomes one row: an icon and a title chosen by victimType, the formatted
            // date, and the amount filled into R.string.claim_record_amount.
            for (int i = 0; i < proofDataList.size(); i++) {
                FraudRecord record = proofDataList.get(i);
                listData.add(
                        new IconTextMessage(
                                getDrawable(record.victimType),
                                getTypeTitle(record.victimType),
                                formatDate(record.date),
                                String.format(ResourceHelper.getInstance()
                                        .getString(R.string.claim_record_amount),
                                        record.amount)
                        )
                );
            }

            if (mAdapter == null) {
                // The adapter is created on the first non-empty load with a factory that offers a
                // single view type.
                mAdapter = new QListAdapter(mContext, listData,
                        new ItemViewFactory() {
                            @Override
                            public int getViewTypeCount() {
                                return 1;
                            }

                            @Override
                            public View createItemView(
                                    ItemModel realItem) {
                                View view = null;
                                // Only model type 259 gets a PayIndemntyProofRecordItemView; any
                                // other type returns null.
                                switch (realItem.getModelType()) {
                                    case 259:
                                        view = new PayIndemntyProofRecordItemView(
                                                mContext);
                                        break;
                                    default:
                                        break;
                                }
                                return view;
                            }
                        });

            } else {
                // A reused adapter takes the new list and is told to redraw, so old rows are
                // replaced rather than appended to.
                mAdapter.setData(listData);
                mAdapter.notifyDataSetChanged();
            }


            // The list is bound to the adapter once; later loads only change the adapter's data.
            if (proofList == null) {
                proofList = (QListView) ResourceHelper.findView(this,
                        R.id.claim_records_list);
                proofList.setAdapter(mAdapter);
            }
        } else {
            if (contentTemplate != null) {
                // The empty-state view replaces whatever overlay is showing, including the loading
                // spinner.
                BackgroundView bgView = new BackgroundView(mContext,
                        resources.getString(R.string.claim_records_empty), null);
                contentTemplate.showOverlay(bgView);
            }

            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }

            if (mAdapter != null) {
                // The adapter's data is cleared so that stale rows do not reappear if the list is
                // shown again.
                mAdapter.setData(null);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * victimType 1 to 4 each has its own icon; any other value falls back to R.drawable.ic_pay_method_other.
     */
    private Drawable getDrawable(int victimType) {
        int resId = R.drawable.ic_pay_method_other;
        switch (victimType) {
            case 1:
                resId = R.drawable.ic_pay_method_online;
                break;
            case 2:
                resId = R.drawable.ic_pay_method_mobile;
                break;
            case 3:
                resId = R.drawable.ic_pay_method_cash;
                break;
            case 4:
                resId = R.drawable.ic_pay_method_bank_transfer;
                break;
            default:
                break;
        }

        return ResourceHelper.getInstance().getDrawable(resId);
    }

    /**
     * Same mapping as getDrawable; unknown types fall back to R.string.claim_option_other.
     */
    private CharSequence getTypeTitle(int victimType) {
        int titleResId = R.string.claim_option_other;
        switch (victimType) {
            case 1:
                titleResId = R.string.claim_pay_method_online;
                break;
            case 2:
                titleResId = R.string.claim_pay_method_mobile;
                break;
            case 3:
                titleResId = R.string.claim_pay_method_cash;
                break;
            case 4:
                titleResId = R.string.claim_pay_method_bank_transfer;
                break;
            default:
                break;
        }

        return ResourceHelper.getInstance().getString(titleResId);
    }

    /**
     * date must not be null. Exactly three '-' parts use R.string.claim_record_date_format; anything else shows the raw
     * string through R.string.claim_record_date_raw. For example "a-b-" splits into two parts, because split drops
     * trailing empty strings, so it takes the fallback.
     */
    private CharSequence formatDate(String date) {
        String dateInfo;
        // split takes a regular expression; "-" has no special meaning in it. A leading dash
        // counts, so "-a-b" splits into "", "a" and "b", three parts, and takes the format path
        // with an empty first part.
        String[] dates = date.split("-");
        if (dates != null && dates.length == 3) {
            dateInfo = String.format(ResourceHelper.getInstance()
                    .getString(R.string.claim_record_date_format), dates[0], dates[1], dates[2]);
        } else {
            dateInfo = String.format(ResourceHelper.getInstance()
                    .getString(R.string.claim_record_date_raw), date);
        }

        return dateInfo;
    }
}
