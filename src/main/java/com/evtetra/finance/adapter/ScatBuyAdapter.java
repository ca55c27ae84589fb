/*
 * Fills item_bid_buy rows with the same layout and five fields as PlantBuyAdapter, but for
 * FinanceScatBuyBean entries. Each row shows the name and the apr, invest, received and receiving
 * amounts, each through its format string. Recycled rows reuse the ViewHolder stored in their tag.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.FinanceScatBuyBean;

import java.util.List;

public class ScatBuyAdapter extends BaseAdapter {

	private Context mContext;
	private List<FinanceScatBuyBean.InvestingRecord4BidsEntity> mList;

	public ScatBuyAdapter(Context mContext, List<FinanceScatBuyBean.InvestingRecord4BidsEntity> mList) {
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
		// The id is the entry's hashCode, so equal entries share an id.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the five lookups happen only for new rows.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_bid_buy, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.aprTv = (TextView) convertView.findViewById(R.id.apr);
			holder.investTv = (TextView) convertView.findViewById(R.id.invest_amount);
			holder.receivedTv = (TextView) convertView.findViewById(R.id.received_amount);
			holder.receivingTv = (TextView) convertView.findViewById(R.id.receiving_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is assigned on each call. A skipped one would show the value left by the
		// row's previous entry.
		FinanceScatBuyBean.InvestingRecord4BidsEntity entity = mList.get(position);
		holder.nameTv.setText(entity.getName());
		// Each amount is passed to a format string resource, so how it is shown depends on that
		// resource's specifier.
		holder.aprTv.setText(String.format(mContext.getString(R.string.apr_f), entity.getApr()));
		holder.investTv.setText(String.format(mContext.getString(R.string.invest_amount_f), entity.getInvestAmount()));
		holder.receivedTv.setText(String.format(mContext.getString(R.string.received_amount_f), entity.getReceivedAmount()));
		holder.receivingTv.setText(String.format(mContext.getString(R.string.receiving_amount_f), entity.getReceivingAmount()));
		return convertView;
	}

	class ViewHolder {
		private TextView nameTv;
		private TextView aprTv;
		private TextView investTv;
		private TextView receivedTv;
		private TextView receivingTv;
	}
}
