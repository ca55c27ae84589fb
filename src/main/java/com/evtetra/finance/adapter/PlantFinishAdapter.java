/*
 * Fills one item_bid_finish row per record with the name and with the apr, invest amount and
 * received amount, each numeric value through its format string resource. The list is typed with a
 * wildcard so ScatFinishAdapter can pass its own record subtype to the same rows.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.FinancePlantFinishBean;

import java.util.List;

public class PlantFinishAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * With the wildcard type, entries are read as InvestedRecord4AgencysEntity and nothing can be
	 * added through this field.
	 */
	private List<? extends FinancePlantFinishBean.InvestedRecord4AgencysEntity> mList;

	public PlantFinishAdapter(Context mContext, List<? extends FinancePlantFinishBean.InvestedRecord4AgencysEntity> mList) {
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
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated only when the list offers no row to recycle. The holder kept in the tag
			// avoids looking up the four views again.
			convertView = View.inflate(mContext, R.layout.item_bid_finish, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.aprTv = (TextView) convertView.findViewById(R.id.apr);
			holder.investTv = (TextView) convertView.findViewById(R.id.invest_amount);
			holder.receivedTv = (TextView) convertView.findViewById(R.id.received_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four fields are overwritten here, so a recycled row shows nothing of its earlier
		// record.
		FinancePlantFinishBean.InvestedRecord4AgencysEntity entity = mList.get(position);
		holder.nameTv.setText(entity.getName());
		holder.aprTv.setText(String.format(mContext.getString(R.string.apr_f), entity.getApr()));
		holder.investTv.setText(String.format(mContext.getString(R.string.invest_amount_f), entity.getInvestAmount()));
		holder.receivedTv.setText(String.format(mContext.getString(R.string.received_amount_f), entity.getReceivedAmount()));
		return convertView;
	}

	class ViewHolder {
		private TextView nameTv;
		private TextView aprTv;
		private TextView investTv;
		private TextView receivedTv;
	}
}
