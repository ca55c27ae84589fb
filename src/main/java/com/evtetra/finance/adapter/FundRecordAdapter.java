/*
 * Shows fund movements, one item_fund_record row each. Time, detail and change are shown as given,
 * and the balance goes through the balance_f format. Rows are recycled through a ViewHolder held
 * in the view's tag.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.UserDetailsEntity;

import java.util.List;

public class FundRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserDetailsEntity> mList;

	public FundRecordAdapter(Context mContext, List<UserDetailsEntity> mList) {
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
		// Equal entries give equal ids, since the id is the entry's hashCode.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row pays for inflation and the view lookups.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_fund_record, null);
			holder = new ViewHolder();
			holder.timeTv = (TextView) convertView.findViewById(R.id.time);
			holder.detailTv = (TextView) convertView.findViewById(R.id.detail);
			holder.changeTv = (TextView) convertView.findViewById(R.id.money_change);
			holder.balanceTv = (TextView) convertView.findViewById(R.id.balance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four fields of a recycled row are overwritten here, so stale values from an earlier
		// entry cannot stay visible.
		UserDetailsEntity entity = mList.get(position);
		holder.timeTv.setText(entity.getTime());
		holder.detailTv.setText(entity.getDetail());
		holder.changeTv.setText(entity.getMoneyChange());
		holder.balanceTv.setText(String.format(mContext.getString(R.string.balance_f), entity.getBalance()));
		return convertView;
	}

	class ViewHolder {
		private TextView timeTv;
		private TextView detailTv;
		private TextView changeTv;
		private TextView balanceTv;
	}
}
