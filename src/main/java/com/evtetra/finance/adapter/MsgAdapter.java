/*
 * Lists messages, one item_msg row each with content, time and read status. The status is colored
 * by comparing it with a fixed read label. Rows are recycled with a ViewHolder stored in the tag.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.bean.SystemMessagesEntity;

import java.util.List;

/**
 * 消息列表，未读与已读颜色不同
 */
public class MsgAdapter extends BaseAdapter {

	private Context mContext;
	private List<SystemMessagesEntity> mList;

	public MsgAdapter(Context mContext, List<SystemMessagesEntity> mList) {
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
			// Inflated only when no row is offered for reuse.
			convertView = View.inflate(mContext, R.layout.item_msg, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView.findViewById(R.id.msg_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.msg_time);
			holder.statusTv = (TextView) convertView.findViewById(R.id.msg_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMessagesEntity entity = mList.get(position);
		holder.contentTv.setText(entity.getContent());
		holder.timeTv.setText(entity.getTime());
		holder.statusTv.setText(entity.getReadStatus());
		// Only a status exactly equal to 已读 counts as read and turns grey; any other value, null
		// included, shows in pink. The color is set on every call, so a recycled row never keeps
		// the previous entry's color.
		boolean read = "已读".equals(entity.getReadStatus());
		holder.statusTv.setTextColor(mContext.getResources().getColor(read ? R.color.grag25 : R.color.pink));
		return convertView;
	}

	class ViewHolder {
		private TextView contentTv;
		private TextView timeTv;
		private TextView statusTv;
	}
}
