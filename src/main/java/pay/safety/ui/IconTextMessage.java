package pay.safety.ui;

import android.graphics.drawable.Drawable;

import tcs.ListItemModel;

/**
 * List item model bundling an icon Drawable with a title, a summary and an action label.
 * Created with the item type 259.
 */
public class IconTextMessage extends ListItemModel{
		public Drawable icon;
		public CharSequence title;
		public CharSequence summary;
		public CharSequence actionText;
		public IconTextMessage(Drawable icon, CharSequence title, CharSequence summary, CharSequence actionText){
			// 259 is the item type handed to ListItemModel. All four fields are stored as given,
			// null included.
			super((short)259);
			this.icon = icon;
			this.title = title;
			this.summary = summary;
			this.actionText = actionText;
		}
}
