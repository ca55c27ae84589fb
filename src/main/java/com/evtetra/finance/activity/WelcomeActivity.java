/*
 * Shown at launch: it fades the layout in, and after three seconds it starts UpdateService and
 * routes to SplashActivity or HomeActivity. The choice depends on whether the stored VersionCode
 * matches the installed one. The back key is ignored, so the user cannot leave before the delayed
 * hand-off.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.service.UpdateService;
import com.evtetra.finance.utils.StoreHelper;

public class WelcomeActivity extends FinanceActivity {

	private Handler handler;
	private View view;
	private StoreHelper storeHelper;

	@Override
	protected void setActivityLayout() {
		view = View.inflate(this, R.layout.activity_welcome, null);
		setContentView(view);
	}

	@Override
	protected void findViewLayout() {
	}

	@Override
	protected void initializeData() {
		handler = new Handler();
		storeHelper = new StoreHelper(this);
		// Opacity rises from 0.3 to full over 1500 ms, which finishes well before the 3000 ms
		// delay below.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		view.startAnimation(animation);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 开启服务检测更新
				startService(new Intent(WelcomeActivity.this, UpdateService.class));
				Intent intent = new Intent();
				// Example: a stored 5 with 6 installed gives SplashActivity and stores 6, so the
				// next launch goes to HomeActivity; a stored 0 also routes to SplashActivity.
				if (storeHelper.getInteger("VersionCode") == 0
						|| storeHelper.getInteger("VersionCode") != getCurrentVersionCode()) {
					intent.setClass(WelcomeActivity.this, SplashActivity.class);
					storeHelper.setInteger("VersionCode", getCurrentVersionCode());
				} else {
					intent.setClass(WelcomeActivity.this, HomeActivity.class);
				}
				startActivity(intent);
				// finish removes this screen from the back stack, and the fade transition replaces
				// the default animation.
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, 3000);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void performTask() {
	}

	/**
	 * 获取当前程序的版本号
	 */
	private int getCurrentVersionCode() {
		// Falls back to 0 if the package lookup fails; the check above then stores 0 and picks
		// SplashActivity again on later launches.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	public void onBackPressed() {
		// 按下键盘上返回按钮
	}
}
