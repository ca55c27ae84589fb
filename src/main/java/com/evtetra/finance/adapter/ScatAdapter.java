/*
 * Lists loan items, one item_scat row each. A row shows the name, the apr with a percent sign, the
 * period, either the remaining amount or a full label, and a progress bar of the loan schedule.
 * Views are cached in a ViewHolder kept in the row's tag.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.ScatBidBean;

import java.util.List;

/**
 * 散标列表适配器
 */
public class ScatAdapter extends BaseAdapter {

	private Context mContext;
	private List<ScatBidBean> mList;

	public ScatAdapter(Context mContext, List<ScatBidBean> mList) {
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
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_scat, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.expectTv = (TextView) convertView.findViewById(R.id.expect);
			holder.finaceDateTv = (TextView) convertView.findViewById(R.id.finace_date);
			holder.remainMoneyTv = (TextView) convertView.findViewById(R.id.remain_money);
			holder.scheduleBar = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScatBidBean bean = mList.get(position);
		holder.nameTv.setText(bean.getName());
		// The apr is appended as text, so a value of 12.5 displays as 12.5%.
		holder.expectTv.setText(bean.getApr() + "%");
		holder.finaceDateTv.setText(bean.getPeriod());
		// A sold-out item shows the full string instead of its remaining amount.
		holder.remainMoneyTv.setText(bean.isSellOut() ? mContext.getString(R.string.full) : bean.getLeftAmoutStr());
		// If the schedule is fractional, the cast drops the fraction, so 99.9 fills the bar to 99.
		// The bar's maximum is not set here.
		holder.scheduleBar.setProgress((int) bean.getLoanSchedule());
		return convertView;
	}

	class ViewHolder {
		private TextView nameTv;
		private TextView expectTv;
		private TextView finaceDateTv;
		private TextView remainMoneyTv;
		private ProgressBar scheduleBar;
	}
}
