/*
 * Caches one row's views for PaySmsListAdapter; removed marks a collapsed row that getView must
 * not reuse.
 */
package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.view.View;
import android.widget.ImageView;

import uilib.components.QCheckBox;
import uilib.components.QTextView;

class PaySmsViewHolder
{
	ImageView iconView;
	QTextView titleView;
	QTextView subtitleView;
	View rowView;
	ExpandableTextView expandableText;
	QCheckBox checkBox;
	boolean removed = false;
}
