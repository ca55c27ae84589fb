/*
 * Offers an app update, downloads the APK into the app folder with a progress bar, and installs
 * it. initializeData builds the file name from the versionCode extra, shows a confirm dialog, and
 * starts a thread that deletes other files in that folder. Confirm opens the progress dialog and
 * then starts the download. The callback moves the bar and, once the file arrives, optionally
 * posts a notification, opens the installer and finishes. Both install paths first require the
 * archive's package name and signatures to match the installed app.
 */
package com.evtetra.finance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtetra.finance.R;
import com.evtetra.finance.application.ActivityManager;
import com.evtetra.finance.okhttp.OkHttpUtils;
import com.evtetra.finance.okhttp.callback.FileCallBack;
import com.evtetra.finance.utils.FileUtils;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.NumberProgressBar;
import com.evtetra.finance.view.ReminderDialog;

import java.io.File;
import java.util.Arrays;

import okhttp3.Request;

public class UpdateActivity extends Activity{
	
	/**
	 * Set by the background-update button and read in onResponse to decide whether to post a
	 * notification.
	 */
	private boolean interceptFlag = false;
	public static UpdateActivity activityThis;
	private AlertDialog downloadDialog;
	private NumberProgressBar progressBar;
	/**
	 * Set by the download callback before installApk or addNotificaction build a File from it.
	 */
	private String sdPath;
	private float versionCode;
	private String apkName;
	private StoreHelper store;
	
	@Override
	public void onCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		initializeData();
	}
	protected void initializeData() {
		Intent intent = getIntent();
		versionCode = intent.getIntExtra("versionCode", 0);
		store = new StoreHelper(this);
		// versionCode is a float, so an int extra of 3 becomes 3.0 and the name becomes
		// "finance_APK_3.0.apk"; a missing extra gives "finance_APK_0.0.apk".
		apkName = new StringBuffer("finance_APK_")
		.append(versionCode)+".apk";
		ReminderDialog reminderDialog=new ReminderDialog(this);
		reminderDialog.setTitle(getString(R.string.version_update));
		reminderDialog.setMessage(getString(R.string.is_update));
		reminderDialog.setConfirmBtnText(getString(R.string.updata));
		reminderDialog.setCancleBtnText(getString(R.string.no_updata));
		// Outside touches do not close the prompt; only its cancel button finishes the activity
		// without downloading.
		reminderDialog.dialog.setCanceledOnTouchOutside(false);
		
		reminderDialog.setCancelListener(new ReminderDialog.CancelListener() {
			@Override
			public void onClick() {	
				finish();
			}
		});
		reminderDialog.setConfirmListener(new ReminderDialog.ConfirmListener() {
			@Override
			public void onClick() {
				// The dialog is built first so that downloadDialog and progressBar exist before
				// any download callback uses them.
				showDownloadPross();
				downloadNewVersion();
			}
		});
		reminderDialog.show();
		
		
		// The cleanup runs on a background thread while the prompt is shown, so it does not block
		// the UI thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				File mLocalPath = new File(FileUtils.getAppFolder());
				if (mLocalPath.exists() && mLocalPath.isDirectory()) {
					File[] files = mLocalPath.listFiles();
					// Only plain files whose names lack, for example, "3.0.apk" are deleted, so
					// the current download's file and any subfolders are kept.
					for (File f : files) {
						if (!f.getName().contains(versionCode + ".apk")
								&& f.isFile())
							f.delete();
					}
				}

			}
		});
		t.start();
	}
	/**
	 * 下载apk
	 */
	private void downloadNewVersion() {	
		// The file is saved under apkName in the app folder, which is the name the cleanup keeps
		// and onError looks for.
		OkHttpUtils.get().url(FinanceAPI.UPDATE_ADDRESS)
		.build().execute(new FileCallBack(FileUtils.getAppFolder(), apkName) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

			@Override
			public void inProgress(float progress) {
				// progress is a fraction scaled to percent: 0.42 gives 42.
				progressBar.setProgress((int) (100 * progress));
			}
			@Override
			public void onError(Request request, Exception e) {	
				// On error the bar is filled; if a file with the expected name exists in the
				// folder it is still passed to the installer, otherwise download_fail is shown.
				// The activity finishes in both cases.
				progressBar.incrementProgressBy(100);
				File file = new File(FileUtils.getAppFolder(), apkName);
				downloadDialog.dismiss();
				if (file.exists() && file.isFile()) {
					sdPath = file.getAbsolutePath();
					installApk();
				} else {
					ToastUtlis.makeTextShort(UpdateActivity.this, R.string.download_fail);
				}
				finish();
			}
			@Override
			public void onResponse(File response) {
				sdPath = response.getAbsolutePath();
				Log.i("LOG", "onResponse :" + response.getAbsolutePath());
				downloadDialog.dismiss();
				// The notification is posted only after the background button was pressed; the
				// installer is opened either way.
				if (interceptFlag) {
					addNotificaction();
				}
				installApk();	
				finish();
			}
        });
	}

	public void showDownloadPross() {
		Activity activity = this;
		// Walks up to the topmost parent so the dialog uses the root activity as its context when
		// this activity is embedded.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		downloadDialog = new AlertDialog.Builder(activity,R.style.MyDialogStyle).create();
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// setContentView comes after show because AlertDialog sets up its own content when first
		// shown; the findViewById calls then read the custom layout.
		downloadDialog.setContentView(R.layout.my_alert_dialog_progress);
		TextView dialog_title = (TextView) downloadDialog
				.findViewById(R.id.dialog_title);
		progressBar = (NumberProgressBar) downloadDialog
				.findViewById(R.id.progress_bar);
		Button dialog_cancel = (Button) downloadDialog
				.findViewById(R.id.dialog_cancel);
		dialog_title.setText("正在下载");
		dialog_cancel.setText("后台更新");
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing only hides the progress; the download keeps running and its callback
				// still installs.
				downloadDialog.dismiss();
				interceptFlag = true;
			}
		});

	}

	/**
	 * 正常安装apk
	 */
	public void installApk() {
		File file = new File(sdPath);
		// A missing file returns silently, while a package or signature mismatch shows
		// download_fail.
		if (!file.exists()){
			return;
		}
		if (!isSignedLikeThisApp(file)) {
			ToastUtlis.makeTextShort(UpdateActivity.this, R.string.download_fail);
			return;
		}
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 1);
	}
	/**
	 * 后台下载后添加通知通知安装
	 */
	private void addNotificaction(){
		File file = new File(sdPath);
		if (!file.exists()){
			return;
		}
		// Unlike installApk, a mismatch here returns without any message.
		if (!isSignedLikeThisApp(file)) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.parse("file://" + sdPath),
				"application/vnd.android.package-archive");
		// FLAG_ONE_SHOT lets the pending intent be sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		Notification notifi;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(this)
					.setSmallIcon(R.mipmap.applogo)
					.setTicker(getString(R.string.press_install))
					.setContentTitle(getString(R.string.press_install))
					.setContentIntent(contentIntent)
					.setDefaults(Notification.DEFAULT_SOUND);
			notifi = builder.getNotification();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(this)
					.setSmallIcon(R.mipmap.applogo)
					.setTicker(getString(R.string.press_install))
					.setContentTitle(getString(R.string.press_install))
					.setContentIntent(contentIntent)
					.setDefaults(Notification.DEFAULT_SOUND);
			notifi = builder.build();
		} else
			return;
		notifi.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除通知
		notifi.audioStreamType = Notification.STREAM_DEFAULT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notifi.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
		} else {
			notifi.audioStreamType = Notification.STREAM_DEFAULT;
		}
		// Id 1 means a later notify with the same id replaces this notification.
		manager.notify(1, notifi);
	}
	/**
	 * 校验安装包与当前应用包名及签名一致
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a file it cannot parse, which is treated as a
		// mismatch.
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so both arrays need the same
			// signatures in the same order; an archive with no signatures is refused.
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so the manager stops tracking this instance.
		ActivityManager.getInstance().finishActivity(this);
	}
	

}
