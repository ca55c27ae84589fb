/*
 * Lists invited members, one item_invite_member row each. The user name and time are shown as
 * given, and the invest amount is formatted with the yuan2 string. A ViewHolder in the row's tag
 * spares recycled rows from repeating the lookups.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.InviteMemberBean;

import java.util.List;

/**
 * @ClassName: InviteMemberAdapter
 * @Description: 我邀请的会员adapter
 */
public class InviteMemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<InviteMemberBean.InvitationMembersEntity> mList;

	public InviteMemberAdapter(Context mContext, List<InviteMemberBean.InvitationMembersEntity> mList) {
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
		// The id is the entry's hashCode, so equal entries do not get unique ids.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the row is inflated and the holder
		// stored for later calls.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_invite_member, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.member_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.register_time);
			holder.amountTv = (TextView) convertView.findViewById(R.id.invest_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set every time, so a reused row shows only this entry.
		InviteMemberBean.InvitationMembersEntity entity = mList.get(position);
		holder.nameTv.setText(entity.getUserName());
		holder.timeTv.setText(entity.getTime());
		holder.amountTv.setText(String.format(mContext.getString(R.string.yuan2), entity.getInvestAmount()));
		return convertView;
	}

	class ViewHolder {
		private TextView nameTv;
		private TextView timeTv;
		private TextView amountTv;
	}
}
