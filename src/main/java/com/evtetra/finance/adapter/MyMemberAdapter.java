/*
 * Lists invite codes, and each row shows the activation date, the status and the code. When an
 * entry's stats flag is set, the operation cell reads copy in pink, and a click puts the invite
 * code on the system clipboard. Otherwise the cell repeats the status in grey and has no click
 * listener from this adapter. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.evtetra.finance.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.UserWealthBean;
import com.evtetra.finance.utils.ToastUtlis;

import java.util.List;

/**
 * @ClassName: MyMemberAdapter
 * @Description: 我的会员适配器
 */
public class MyMemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserWealthBean.WealthcircleInvites> mList;

	public MyMemberAdapter(Context mContext, List<UserWealthBean.WealthcircleInvites> mList) {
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
			convertView = View.inflate(mContext, R.layout.item_treasure, null);
			holder = new ViewHolder();
			holder.timeTv = (TextView) convertView.findViewById(R.id.time);
			holder.inviteCodeTv = (TextView) convertView.findViewById(R.id.invite_code);
			holder.operationTv = (TextView) convertView.findViewById(R.id.operation);
			holder.statusTv = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserWealthBean.WealthcircleInvites entity = mList.get(position);
		// Declared final so the click listener below captures this row's code rather than reading
		// the list later.
		final String inviteCode = entity.getInviteCode();
		holder.timeTv.setText(entity.getActiveDate());
		holder.statusTv.setText(entity.getStatus());
		holder.inviteCodeTv.setText(inviteCode);
		if (entity.isStatsFlag()) {
			holder.operationTv.setText(mContext.getString(R.string.copy));
			holder.operationTv.setTextColor(mContext.getResources().getColor(R.color.pink));
			holder.operationTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager myClipboard = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData myClip;
					// Builds a plain-text clip labelled myLink that holds only the invite code.
					myClip = ClipData.newPlainText("myLink", inviteCode);
					myClipboard.setPrimaryClip(myClip);
					// Confirms the copy with a long toast.
					ToastUtlis.makeTextLong(mContext, R.string.copyed2);
				}
			});
		} else {
			holder.operationTv.setText(entity.getStatus());
			holder.operationTv.setTextColor(mContext.getResources().getColor(R.color.grag25));
			// Clearing the listener matters because rows are recycled: a row that earlier showed a
			// copyable entry would otherwise keep copying that entry's code.
			holder.operationTv.setOnClickListener(null);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView timeTv;
		private TextView operationTv;
		private TextView statusTv;
		private TextView inviteCodeTv;
	}

}
