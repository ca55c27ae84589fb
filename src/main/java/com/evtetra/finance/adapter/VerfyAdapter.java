/*
 * Shows each string of the given array in the verfy_item text of an item_verfy row and uses the
 * position as the id.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;

/**
 * @Description: 审核细则适配器，每格一个审核项
 */
public class VerfyAdapter extends BaseAdapter {

	private Context mContext;
	private String[] items;

	public VerfyAdapter(Context mContext, String[] items) {
		super();
		this.mContext = mContext;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated. The text is looked up and set on every call, so recycled
		// rows show the current item.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_verfy, null);
		}
		((TextView) convertView.findViewById(R.id.verfy_item)).setText(items[position]);
		return convertView;
	}
}
