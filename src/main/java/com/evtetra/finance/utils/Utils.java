/*
 * Helpers for masking and grouping card numbers, mapping bank names to icon resources, checking
 * card-number input, and driving list refresh and footer states. bankFormat builds on
 * replaceAsterisk; the other methods stand alone.
 */
package com.evtetra.finance.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtetra.finance.R;

public class Utils {

	// 用*替换字符串中间部分，保留开头start位和结尾end位
	public static String replaceAsterisk(String str, int start, int end) {
		if (!TextUtils.isEmpty(str)) {
			int length = str.length();
			// A string no longer than start+end comes back unchanged. For example, "13812345678"
			// with start 3 and end 4 gives head "138", middle "1234" and tail "5678", so the
			// result is "138****5678".
			if (length > start + end) {
				String head = str.substring(0, start);
				String middle = str.substring(start, length - end);
				String tail = str.substring(length - end);
				StringBuilder sb = new StringBuilder(head);
				for (int i = 0; i < middle.length(); i++) {
					sb.append("*");
				}
				str = sb.append(tail).toString();
			}
		}
		return str;
	}

	// 银行卡*所在的位置
	public static String bankFormat(String str, int start) {
		// str must not be null, since its length is read before any check.
		int length = str.length();
		int end = 0 ;
		// The visible tail is the final group of four: its size is length%4, or 4 when the length
		// divides evenly.
		if (length % 4 == 0) {
			end = 4;
		} else {
			end = length % 4;
		}
		str = replaceAsterisk(str, start, end);
		StringBuilder bs = new StringBuilder(str);
		int count = 0;
		// count is the number of spaces to insert. For a 19-digit number with start 4: end is 3,
		// the mask gives "6222" plus 12 stars plus "123", count is 4, and the spaces go in at 4,
		// 9, 14 and 19, giving "6222 **** **** **** 123".
		if (length % 4 == 0) {
			count = length / 4 -1;
		} else {
			count = length / 4;
		}
		for (int i = 0; i < count ; i++) {
		 bs.insert(i * 5 + 4, " ");
		}
		return bs.toString();
	}

	// 银行对应的图标
	public static int bankIcon(String name) {
		// The first match wins, in this order. An unmatched name returns -1, which is not a
		// resource id, so callers must check the result before loading an icon. name must not be
		// null.
		if (name.contains("广发")) {
			return R.mipmap.guangfabank;
		} else if (name.contains("华夏")) {
			return R.mipmap.huaxia;
		} else if (name.contains("招商")) {
			return R.mipmap.zhaoshangbank;
		} else if (name.contains("交通")) {
			return R.mipmap.jiaotongbank;
		} else if (name.contains("平安")) {
			return R.mipmap.pingan;
		} else if (name.contains("浦发")) {
			return R.mipmap.pufa;
		} else if (name.contains("兴业")) {
			return R.mipmap.xingye;
		} else if (name.contains("光大")) {
			return R.mipmap.guangdabank;
		} else if (name.contains("建设")) {
			return R.mipmap.jianshebink;
		} else if (name.contains("民生")) {
			return R.mipmap.minshengbank;
		} else if (name.contains("农业")) {
			return R.mipmap.nongyebank;
		} else if (name.contains("邮政")) {
			return R.mipmap.youzhengbank;
		} else if (name.contains("中信")) {
			return R.mipmap.zhongxinbank;
		} else if (name.contains("工商")) {
			return R.mipmap.gongshangbank;
		} else if (name.contains("中国银行")) {
			return R.mipmap.zhonghang;
		}

		return -1;
	}

	// 验证银行卡卡号
	public static boolean checkBankCard(EditText bankcardnumber) {
		String bankNum = bankcardnumber.getText().toString();
		bankNum = bankNum.replace(" ", "");
		// After spaces are removed, the 16–23 length window is combined with the 15–19 digit
		// pattern, so only strings of 16 to 19 digits pass.
		if (bankNum.length() <= 23 && bankNum.length() >= 16) {
			return bankNum.matches("^[0-9]{15,19}$");
		}
		return false;
	}

	/**
	 * 检查Listview是否滚动到最顶
     */
	public static boolean checkCanDoRefresh(final BaseAdapter adapter, final ListView absList) {
		// An empty adapter, or a list with no laid-out first child, counts as being at the top, so
		// refresh is allowed. Otherwise the first item must be at position 0 with its top at 0.
		if (adapter == null || adapter.getCount() == 0) {
			return true;
		}

		if (absList == null || absList.getChildAt(0) == null) {
			return true;
		}

		if (absList.getFirstVisiblePosition() == 0
				&& absList.getChildAt(0).getTop() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置footView的显示状态
     */
	public static void changeFooterState(int state, TextView footerTv, ProgressBar footerPro) {
		// States run from 0 to 4: 0 is the pull hint, 1 is loading, 2 is no more data, 3 is load
		// failed and 4 is no data. Only state 1 shows the progress bar; any other value leaves the
		// footer unchanged.
		switch (state) {
		case 0:
			footerTv.setText(R.string.pull);
			footerPro.setVisibility(View.GONE);
			break;
		case 1:
			footerTv.setText(R.string.loading);
			footerPro.setVisibility(View.VISIBLE);
			break;
		case 2:
			footerTv.setText(R.string.no_more);
			footerPro.setVisibility(View.GONE);
			break;
		case 3:
			footerTv.setText(R.string.data_load_fail);
			footerPro.setVisibility(View.GONE);
			break;
		case 4:
			footerTv.setText(R.string.no_data);
			footerPro.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
