package pay.safety.ui;

import android.text.SpannableStringBuilder;

import meri.service.aresengine.model.MessageEntity;

/**
 * Holds one SMS result with its display text and checked state.
 */
public class ScanItem {
    public MessageEntity scanResult;
    public SpannableStringBuilder richText;
    public boolean checked;
    public String summary;
    public String title;
}
