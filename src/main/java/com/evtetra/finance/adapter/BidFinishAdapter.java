/*
 * Shows the user's bid records with PlanBidRecordAdapter's rows, unchanged.
 */
package com.evtetra.finance.adapter;

import android.content.Context;

import com.evtetra.finance.bean.InvestRecordsEntity;

import java.util.List;

/**
 * @Description: 我的投标记录适配器，与产品的投资记录同一格式
 */
public class BidFinishAdapter extends PlanBidRecordAdapter {

	public BidFinishAdapter(Context mContext, List<InvestRecordsEntity> mList) {
		super(mContext, mList);
	}
}
