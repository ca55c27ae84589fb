/*
 * Binds financing plans to item_plant rows: the name, the remaining amount, the rate and the
 * period, with the rate and period text split into styled parts, plus a buy button. When a plan is
 * sold out, the button is disabled and shows the full label. Otherwise a click opens
 * FinancePlanActvity with the plan's id and name as extras. Rows are recycled through a ViewHolder
 * tag.
 */
package com.evtetra.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.activity.FinancePlanActvity;
import com.evtetra.finance.bean.PlanBidBean;

import java.util.List;

/**
 * @ClassName: PlanAdapter
 * @Description: 理财计划适配器
 */
public class PlanAdapter extends BaseAdapter {

	private Context mContext;
	private List<PlanBidBean> mList;

	public PlanAdapter(Context mContext, List<PlanBidBean> mList) {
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
			convertView = View.inflate(mContext, R.layout.item_plant, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.remainMoneyTv = (TextView) convertView.findViewById(R.id.remain_money);
			holder.expectTv = (TextView) convertView.findViewById(R.id.expect);
			holder.finaceDateTv = (TextView) convertView.findViewById(R.id.finace_date);
			holder.buyBtn = (Button) convertView.findViewById(R.id.buy_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PlanBidBean planBidBean = mList.get(position);
		holder.nameTv.setText(planBidBean.getName());
		holder.remainMoneyTv.setText(planBidBean.getLeftAmoutStr());
		// Example: an apr of 8.5 gives "8.5%" with length 4; style1 covers "8.5" from 0 to 3, and
		// style0 covers the "%" from 3 to 4.
		String expectStr = planBidBean.getApr() + "%";
		SpannableString styledText = new SpannableString(expectStr);
		int length = expectStr.length();
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style1), 0, length - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style0), length - 1, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.expectTv.setText(styledText, TextView.BufferType.SPANNABLE);
		String period = planBidBean.getPeriod();
		SpannableString periodStyled = new SpannableString(period);
		length = period.length();
		// Periods containing 月 give their last two characters style2, e.g. "12个月" keeps "12" in
		// style3 and "个月" in style2. Other periods restyle only the last character. A 月 period
		// shorter than two characters, or an empty period, gives a negative span index, and
		// setSpan throws.
		if (period.contains("月")) {
			periodStyled.setSpan(new TextAppearanceSpan(mContext, R.style.style3), 0, length - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			periodStyled.setSpan(new TextAppearanceSpan(mContext, R.style.style2), length - 2, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			periodStyled.setSpan(new TextAppearanceSpan(mContext, R.style.style3), 0, length - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			periodStyled.setSpan(new TextAppearanceSpan(mContext, R.style.style2), length - 1, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		holder.finaceDateTv.setText(periodStyled, TextView.BufferType.SPANNABLE);
		// Both branches set the enabled state and the label because recycled rows keep the
		// previous plan's button state.
		if (planBidBean.isSellOut()) {
			holder.buyBtn.setEnabled(false);
			holder.buyBtn.setText(R.string.full);
		} else {
			holder.buyBtn.setEnabled(true);
			holder.buyBtn.setText(R.string.now_buy);
		}
		// A new listener is attached on each bind and captures this position's plan; a disabled
		// button receives no clicks, so sold-out plans do not open the detail screen.
		holder.buyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = planBidBean.getId();
				String title = planBidBean.getName();
				Intent intent = new Intent(mContext, FinancePlanActvity.class);
				intent.putExtra("id", id);
				intent.putExtra("title", title);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView nameTv;
		private TextView remainMoneyTv;
		private TextView expectTv;
		private TextView finaceDateTv;
		private Button buyBtn;
	}
}
