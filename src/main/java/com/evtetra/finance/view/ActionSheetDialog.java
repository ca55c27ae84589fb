/*
 * Builds a bottom-anchored choice dialog out of plain views. builder() must run first, because it
 * creates the dialog, the title view and the item container that every other method uses. Each
 * addSheetItem appends a row whose click dismisses the dialog and then reports the row's 1-based
 * position to its listener; the cancel row only dismisses.
 */
package com.evtetra.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.utils.DensityUtil;

/**
 * A sheet of choices at the bottom of the screen: an optional title, the items (numbered from 1
 * in the order they were added) and a cancel line.
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private TextView titleTv;
	private LinearLayout itemsLl;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// The title starts empty and gone, so the sheet has no header until setTitle fills and
		// shows it.
		titleTv = newItem(null, Color.GRAY);
		titleTv.setVisibility(View.GONE);
		root.addView(titleTv);
		itemsLl = new LinearLayout(context);
		itemsLl.setOrientation(LinearLayout.VERTICAL);
		// Items sit inside a ScrollView so a long list can scroll.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(itemsLl);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		TextView cancelTv = newItem(context.getString(R.string.dialog_cancel), Color.BLACK);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancelTv);

		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width and wrap-content height, together with bottom gravity, make the sheet span
		// the bottom edge of the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		titleTv.setText(title);
		titleTv.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Taken from the child count before this row is added, so the first item reports 1 and the
		// second 2; the value is captured once per row.
		final int which = itemsLl.getChildCount() + 1;
		// color.name is the enum's own hex field, such as "#037BFF", parsed into an int colour; it
		// is not Enum.name().
		TextView itemTv = newItem(text, Color.parseColor(color.name));
		itemTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener acts with the
				// sheet already closing.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		itemsLl.addView(itemTv);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView newItem(String text, int color) {
		TextView tv = new TextView(context);
		// 14dp converted to pixels keeps rows the same physical height at any screen density.
		int pad = DensityUtil.dip2px(context, 14);
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(color);
		tv.setText(text);
		return tv;
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private final String name;

		SheetItemColor(String name) {
			this.name = name;
		}
	}
}
