/*
 * Page that follows a scan. On create it passes itself as the listener to ScanManager.startScan,
 * together with the manager's current result. Progress events then update a horizontal bar and a
 * percent label. Finish and cancel both replace the label with the risk count, and destroy
 * unregisters the page before the frame tears down.
 */
package pay.safety.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import uilib.frame.BaseFrame;

/**
 * Page 11862021: joins the running scan or starts one, shows its progress and then the number of
 * risky results.
 */
public class ScanPage extends BaseFrame implements ScanListener {
    protected ProgressBar mProgressBar;
    protected TextView mText;

    public ScanPage(Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setProgress only draws a determinate bar with the horizontal style; a max of 100 matches
        // progress values shown as a percent.
        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mText = new TextView(mContext);
        layout.addView(mProgressBar);
        layout.addView(mText);
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanManager.getInstance().startScan(this, ScanManager.getInstance().getScanResult());
    }

    @Override
    public void onDestroy() {
        // Removing the listener before super.onDestroy keeps ScanManager from forwarding later
        // events to this page's views.
        ScanManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onScanStart() {
        mProgressBar.setProgress(0);
    }

    @Override
    public void onProgress(int progress) {
        mProgressBar.setProgress(progress);
        mText.setText(progress + "%");
    }

    @Override
    public void onScanFinish(int code) {
        showResult();
    }

    @Override
    public void onScanCancelled() {
        showResult();
    }

    protected void showResult() {
        // The summary string is a format pattern, filled with ScanManager's result count as read
        // when the scan ends or is cancelled.
        mText.setText(String.format(ResourceHelper.getInstance().getString(R.string.summary_risks_found), ScanManager.getInstance().getResultCount()));
    }
}
