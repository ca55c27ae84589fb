/*
 * Lists investment records, one item_bid_record row each, with the invest amount formatted by the
 * yuan2 string and the invest date shown as given. The wildcard list lets subclasses pass lists of
 * any BidInvestRecords subtype, which BidFinishAdapter and ScatBidRecordAdapter rely on.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.BidInvestRecords;

import java.util.List;

/**
 * @Description: 投资记录适配器
 */
public class PlanBidRecordAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Because of the wildcard, entries can be read as BidInvestRecords but none can be added
	 * through this field.
	 */
	private List<? extends BidInvestRecords> mList;

	public PlanBidRecordAdapter(Context mContext, List<? extends BidInvestRecords> mList) {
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
			convertView = View.inflate(mContext, R.layout.item_bid_record, null);
			holder = new ViewHolder();
			holder.amountTv = (TextView) convertView.findViewById(R.id.invest_amount);
			holder.dateTv = (TextView) convertView.findViewById(R.id.invest_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are rewritten on each call, so recycled rows show only this record.
		BidInvestRecords entity = mList.get(position);
		holder.amountTv.setText(String.format(mContext.getString(R.string.yuan2), entity.getInvestAmount()));
		holder.dateTv.setText(entity.getInvestDate());
		return convertView;
	}

	class ViewHolder {
		private TextView amountTv;
		private TextView dateTv;
	}
}
