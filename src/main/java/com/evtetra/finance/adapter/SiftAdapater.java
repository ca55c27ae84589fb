/*
 * Feeds a filter list in which each row is the item_sift layout, used directly as a TextView
 * showing the entry's title.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.SiftBean;

import java.util.List;

/**
 * @ClassName: SiftAdapater
 * @Description: 筛选弹窗适配器
 */
public class SiftAdapater extends BaseAdapter {

	private Context mContext;
	private List<SiftBean> mList;

	public SiftAdapater(Context mContext, List<SiftBean> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters, the id here is the entry's own id, so a clicked row's id
		// identifies the chosen entry.
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a TextView, since the row is cast to one below.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_sift, null);
		}
		((TextView) convertView).setText(mList.get(position).getTitle());
		return convertView;
	}
}
