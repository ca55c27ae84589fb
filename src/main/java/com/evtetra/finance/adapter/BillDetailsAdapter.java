/*
 * Fills one item_bid row per bill entry with its period, receive date and receive amount, each put
 * through a format string resource, plus its raw status text. Recycled rows reuse the ViewHolder
 * kept in the view's tag.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.BillDetailsBean;

import java.util.List;

public class BillDetailsAdapter extends BaseAdapter {

	private Context mContext;
	private List<BillDetailsBean.InvestBillsBean> mList;

	public BillDetailsAdapter(Context mContext, List<BillDetailsBean.InvestBillsBean> mList) {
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
		// Ids come from hashCode, so equal entries can share an id; BaseAdapter reports ids as
		// unstable by default.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four views looked up once. A recycled row already carries
		// its holder in the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_bill, null);
			holder = new ViewHolder();
			holder.periodTv = (TextView) convertView.findViewById(R.id.period);
			holder.dateTv = (TextView) convertView.findViewById(R.id.receive_date);
			holder.amountTv = (TextView) convertView.findViewById(R.id.receive_amount);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, so a recycled row never keeps text from its previous
		// entry. Any field added later must be set here too.
		BillDetailsBean.InvestBillsBean entity = mList.get(position);
		holder.periodTv.setText(String.format(mContext.getString(R.string.period_f), entity.getPeriod()));
		holder.dateTv.setText(String.format(mContext.getString(R.string.receive_date_f), entity.getReceiveDate()));
		holder.amountTv.setText(String.format(mContext.getString(R.string.receive_amount_f), entity.getReceiveAmount()));
		holder.statusTv.setText(entity.getStatus());
		return convertView;
	}

	class ViewHolder {
		private TextView periodTv;
		private TextView dateTv;
		private TextView amountTv;
		private TextView statusTv;
	}
}
