/*
 * Shows a title-less dialog that offers to call a phone number, taken from the hot_line string
 * resource or passed in by the caller. The constructors prepare the Dialog. show() inflates the
 * mydia layout, fills the number into the call_phone text, displays the dialog and wires both
 * buttons: NO only dismisses, while YES starts an ACTION_CALL intent for "tel:" plus the number
 * and then dismisses.
 */
package com.evtetra.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtetra.finance.R;

public class Mydialog {
	private Context context;
	private Dialog dialog;
	private String number;
	
	public Mydialog(Context context) {
		this.context = context;
		dialog=new Dialog(context, R.style.MyDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		number = context.getResources().getString(R.string.hot_line);
	}
	
	public Mydialog(Context context,String phone) {
		this.context = context;
		dialog=new Dialog(context, R.style.MyDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		number = phone;
	}
	public void show() {
		View view = LayoutInflater.from(context).inflate(R.layout.mydia, null);
		TextView tv=(TextView)view.findViewById(R.id.phone);
		tv.setText(String.format(context.getString(R.string.call_phone),number));
		// The constructors request the window feature, which must come before setContentView, or
		// Android throws. show() builds a fresh view on every call.
		dialog.setContentView(view);
		dialog.show();
		Button NO = (Button) view.findViewById(R.id.NO);
		Button YES = (Button) view.findViewById(R.id.YES);
		NO.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		YES.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, and the
				// number string is put into the tel: URI as it is.
				Intent intent=new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"+number));
				dialog.getContext().startActivity(intent);
				dialog.dismiss();
				
			}
		});
	}
}
