/*
 * Draws FinanceScatFinishBean records with PlantFinishAdapter's rows, which its wildcard list type
 * allows.
 */
package com.evtetra.finance.adapter;

import android.content.Context;

import com.evtetra.finance.bean.FinanceScatFinishBean;

import java.util.List;

/**
 * @Description: 已完成的散标，与已完成的理财计划同一格式
 */
public class ScatFinishAdapter extends PlantFinishAdapter {

	public ScatFinishAdapter(Context mContext, List<FinanceScatFinishBean.InvestedRecord4BidsEntity> mList) {
		super(mContext, mList);
	}
}
