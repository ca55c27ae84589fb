/*
 * Wraps a title-less confirm/cancel Dialog. Its title, message, button labels and button
 * visibility are stored by plain setters and applied only when show() runs. The constructor
 * inflates my_dialog_layout once and keeps its views, so every show() on one instance reuses the
 * same views. Each button dismisses the dialog and then calls its listener if one was set.
 */
package com.evtetra.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtetra.finance.R;

public class ReminderDialog {

	public Dialog dialog;
	private Activity activity;
	private ConfirmListener confirmListener;
	private CancelListener cancelListener;
	private TextView titleTV;
	private TextView messageTV;
	private Button cancleBtn;
	private Button confirmBtn;
	private View view;
	private View splitLine;

	private String title;

	private String message;

	private boolean cancleBtnVisible=true;
	private boolean confirmBtnVisible=true;

	private String cancleBtnText;

	private String confirmBtnText;
	
	public ReminderDialog(Activity activity) {
		this.activity = activity;
		// Only the local parameter climbs to the outermost parent activity, which becomes the
		// dialog's context and the inflation context. The activity field keeps the activity that
		// was passed in.
		while(activity.getParent() != null){
			activity = activity.getParent();
		}
		dialog=new Dialog(activity, R.style.MyDialogStyle);
		view = View.inflate(activity, R.layout.my_dialog_layout, null);
		titleTV = (TextView) view.findViewById(R.id.title);
		messageTV = (TextView) view.findViewById(R.id.message);
		cancleBtn=(Button)view.findViewById(R.id.NO);
		confirmBtn=(Button)view.findViewById(R.id.YES);
		splitLine =  view.findViewById(R.id.view);
		// The no-title feature is requested before setContentView, which is the order Android
		// requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
	}
	
	public void show(){
		// An empty or null title or message hides its view instead of showing blank text. A view
		// hidden here is not made visible again by a later show() on the same instance.
		if (TextUtils.isEmpty(title)) {
			titleTV.setVisibility(View.GONE);
		} else {
			titleTV.setText(title);
		}
		if (TextUtils.isEmpty(message)) {
			messageTV.setVisibility(View.GONE);
		} else {
			messageTV.setText(message);
		}
		if(!cancleBtnVisible){
			cancleBtn.setVisibility(View.GONE);
			// The split line is hidden when either button is hidden, so no divider is left beside
			// a lone button. A button label is replaced only when the stored text is non-empty;
			// otherwise the layout's own text stays.
			splitLine.setVisibility(View.GONE);
		}
		else if(!TextUtils.isEmpty(cancleBtnText)){
			cancleBtn.setText(cancleBtnText);
		}
		if(!confirmBtnVisible){
			confirmBtn.setVisibility(View.GONE);
			splitLine.setVisibility(View.GONE);
		}
		else if(!TextUtils.isEmpty(confirmBtnText)){
			confirmBtn.setText(confirmBtnText);
		}
		
		cancleBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, and a null listener just
				// closes it.
				dialog.dismiss();
				if(cancelListener != null){
					cancelListener.onClick();
				}
			}
		});
		confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(confirmListener != null){
					confirmListener.onClick();
				}
			}
		});
		dialog.show();
	}

	public void setConfirmListener (ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setCancelListener (CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public interface ConfirmListener{
		public void onClick();
	}
	public interface CancelListener{
		public void onClick();
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCancleBtnVisible() {
		return cancleBtnVisible;
	}

	public void setCancleBtnVisible(boolean cancleBtnVisible) {
		this.cancleBtnVisible = cancleBtnVisible;
	}

	public boolean isConfirmBtnVisible() {
		return confirmBtnVisible;
	}

	public void setConfirmBtnVisible(boolean confirmBtnVisible) {
		this.confirmBtnVisible = confirmBtnVisible;
	}
	
	public String getCancleBtnText() {
		return cancleBtnText;
	}

	public void setCancleBtnText(String cancleBtnText) {
		this.cancleBtnText = cancleBtnText;
	}
	
	public String getConfirmBtnText() {
		return confirmBtnText;
	}

	public void setConfirmBtnText(String confirmBtnText) {
		this.confirmBtnText = confirmBtnText;
	}

	public boolean isShowing(){
		return dialog.isShowing();
	}
}
