/*
 * Shows the outcome of a payment handed over as a JSON string in the intent's "result" extra, one
 * label-value row per field inside ll_result_content. A respCode other than "0000" yields just two
 * error rows; otherwise rows for order id, amount, pay time and a status label are added for the
 * keys present. getRow builds each row from sizes initializeData computes first, and back reports
 * Store.RESULT_CODE to the caller before closing.
 */
package com.evtetra.finance.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.utils.DensityUtil;
import com.evtetra.finance.utils.Store;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends FinanceActivity {

	/**
	 * Row top margin and side padding, 4dp and 10dp in pixels, set at the start of initializeData;
	 * getRow would use 0 before that.
	 */
	private int margnTop,padding;

	@Override
	protected void setActivityLayout() {
		setContentView(R.layout.activity_result);
	}

	@Override
	protected void findViewLayout() {
		setToolBar(R.string.result);
	}

	@Override
	protected void initializeData() {
		margnTop = DensityUtil.dip2px(this, 4);
		padding = DensityUtil.dip2px(this, 10);
		String mPayResult = this.getIntent().getExtras().getString("result");
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_result_content);

		// Malformed JSON, or getString on a missing key, throws JSONException; it is only logged,
		// and rows already added stay on screen.
		try {
			JSONObject json = new JSONObject(mPayResult);
			if(json.has("respCode")){
				String code = json.getString("respCode");
				// A missing respCode counts as success; only a present code other than "0000"
				// shows the error rows and stops.
				if(!"0000".equals(code)){
					String message = json.getString("respDesc");
					ll.addView(getRow("错误码",code));
					ll.addView(getRow("错误消息",message));
					return;
				}
			}
			if(json.has("MerchOrderId")){
				ll.addView(getRow("订单号:",json.getString("MerchOrderId")));
			}
			if(json.has("Amount")){
				ll.addView(getRow("金额:",json.getString("Amount")+"元"));
			}
			if(json.has("PayTime") && !TextUtils.isEmpty(json.getString("PayTime"))){
				ll.addView(getRow("交易时间:",json.getString("PayTime")));
			}
			if(json.has("Status")){
				String status = "";
				// The label comes from an exact match on the Status code, so "T003" picks the
				// voided-order text; an unmatched code leaves status empty.
				if("0000".equals(json.getString("Status"))){
					status = "交易成功";
				}else if("00A4".equals(json.getString("Status"))){
					status = "订单申请状态";
				}else if("T001".equals(json.getString("Status"))){
					status = "交易情况不明确,原因要联系技术人员查看";
				}else if("T002".equals(json.getString("Status"))){
					status = "交易失败,原因,审批打回";
				}else if("T003".equals(json.getString("Status"))){
					status = "订单作废";
				}else if("T425".equals(json.getString("Status"))){
					status = "订单已退款";
				}else if("T212".equals(json.getString("Status"))){
					status = "订单退款失败";
				}else if("T0B1".equals(json.getString("Status"))){
					status = "订单提交失败,添加数据异常";
				}else if("T417".equals(json.getString("Status"))){
					status = "请求必要要素不能为空";
				}else if("0051".equals(json.getString("Status"))){
					status = "余额不足";
				}else if("U011".equals(json.getString("Status"))){
					status = "您卡上的余额不足";
				}

				// Unknown codes fall back to respDesc; if that key is absent too, getString throws
				// and no status row is added.
				if(TextUtils.isEmpty(status)){
					status = json.getString("respDesc");
				}

				ll.addView(getRow("交易状态:",status));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void performTask() {
	}

	public void back(View view) {
		setResult(Store.RESULT_CODE);
		finish();
	}

	/**
	 * Builds a white horizontal row 45dp tall spanning the width; title and content have width 0
	 * with weights 1 and 2, so the title takes a third of the row and the content two thirds.
	 */
	public View getRow(String title,String content){

		LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 45));
		param.topMargin = margnTop;
		ll.setLayoutParams(param);
		ll.setPadding(padding,0,padding,0);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setBackgroundColor(getResources().getColor(R.color.white));

		TextView title_v = new TextView(this);
		LinearLayout.LayoutParams param_t = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		title_v.setText(title);
		title_v.setTextSize(16);
		title_v.setLayoutParams(param_t);

		LinearLayout.LayoutParams param_c = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,2);
		TextView content_v = new TextView(this);
		content_v.setLayoutParams(param_c);
		content_v.setText(content);
		content_v.setTextSize(16);

		ll.addView(title_v);
		ll.addView(content_v);
		return ll;
	}
}
