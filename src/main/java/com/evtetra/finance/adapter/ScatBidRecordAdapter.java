/*
 * Shows records of type PlanRecordBean.InvestRecordsEntity with PlanBidRecordAdapter's rows, as
 * they are.
 */
package com.evtetra.finance.adapter;

import android.content.Context;

import com.evtetra.finance.bean.PlanRecordBean;

import java.util.List;

/**
 * @Description: 散标投资记录适配器，与理财计划的记录同一格式
 */
public class ScatBidRecordAdapter extends PlanBidRecordAdapter {

	public ScatBidRecordAdapter(Context mContext, List<PlanRecordBean.InvestRecordsEntity> mList) {
		super(mContext, mList);
	}
}
