// Stand-in for the host's button template with a header image and a link under the buttons.
package uilib.templates;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tcs.ButtonItemModel;

public class ButtonListTemplate extends ButtonTemplate {
    private final TextView mLink;

    public ButtonListTemplate(Context context, CharSequence title, List<ButtonItemModel> models) {
        super(context, title, models);
        mLink = new TextView(context);
        mLink.setText("Details");
        mLink.setTextColor(0xFF1565C0);
        mLink.setPaintFlags(mLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mLink.setGravity(Gravity.CENTER);
        mLink.setVisibility(View.GONE);
        mButtonBar.addView(mLink);
    }

    public void setLinkClickListener(View.OnClickListener listener) {
        mLink.setOnClickListener(listener);
        mLink.setVisibility(View.VISIBLE);
    }
}
