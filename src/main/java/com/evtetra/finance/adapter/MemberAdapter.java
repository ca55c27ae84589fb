/*
 * Binds member entries to item_my_member rows, each showing the user name, time, reward and
 * source. The reward is formatted through the yuan2 string. Rows are recycled through convertView,
 * with a ViewHolder kept as the tag, so child views are looked up only when a row is first
 * inflated.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.MemberBean;

import java.util.List;

/**
 * @ClassName: MemberAdapter
 * @Description: 我的会员adapter
 */
public class MemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<MemberBean.UserCpsMembersEntity> mList;

	public MemberAdapter(Context mContext, List<MemberBean.UserCpsMembersEntity> mList) {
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
		// Row IDs come from the entry's hashCode.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row; otherwise the holder saved in its tag supplies the
		// existing child views.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_my_member, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.member_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.register_time);
			holder.memberTv = (TextView) convertView.findViewById(R.id.has_member);
			holder.cpsTv = (TextView) convertView.findViewById(R.id.cps_bonus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberBean.UserCpsMembersEntity entity = mList.get(position);
		// All four fields are rebound on every call because a recycled row still shows the
		// previous entry's values.
		holder.nameTv.setText(entity.getUserName());
		holder.timeTv.setText(entity.getTime());
		holder.memberTv.setText(String.format(mContext.getString(R.string.yuan2), entity.getReward()));
		holder.cpsTv.setText(entity.getSource());
		return convertView;
	}

	class ViewHolder {
		private TextView nameTv;
		private TextView timeTv;
		private TextView memberTv;
		private TextView cpsTv;
	}
}
