/*
 * Started service that checks for a newer app version. When online it POSTs to the version
 * endpoint through RequestManager, tagged with itself; otherwise it stops at once. The inner
 * VersionRequest listener compares the server's version with the installed versionCode: a newer
 * one opens UpdateActivity with that version as an extra, an equal or older one is stored under
 * "VersionCode". Each response and error callback ends with stopSelf, and onDestroy cancels any
 * request still pending under this service's tag.
 */
package com.evtetra.finance.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.activity.UpdateActivity;
import com.evtetra.finance.bean.VersionsBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.tool.RequestManager;
import com.evtetra.finance.utils.DeviceInfo;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.android.volley.VolleyError;

public class UpdateService extends Service {

    /**
     * Created in onCreate and used by the listener to save the installed version code.
     */
    private StoreHelper store;

    @Override
    public void onCreate() {
        super.onCreate();
        store = new StoreHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("网络是否连接： " + DeviceInfo.isNetworkConnected(this));
        if (DeviceInfo.isNetworkConnected(this)) {
            //url
            StringBuffer buffer = new StringBuffer();
            buffer.append(FinanceAPI.FINANCE_URL).append(FinanceAPI.VERSION_URL);
            String url = buffer.toString();
            Log.i("url:" + url);
            // Null params mean the request has no form body; the TypeToken gives Gson the
            // VersionsBean type.
            PostRequest<VersionsBean> postRequest =
                    new PostRequest<VersionsBean>(url, null, new TypeToken<VersionsBean>() {
                    }.getType(), new VersionRequest());
            // Tagging with this service lets onDestroy cancel the request through cancelAll.
            RequestManager.addRequest(postRequest, this);
        } else {
            stopSelf();
        }
        // Restart behaviour is left at the Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.cancelAll(this);
    }


    /**
     * 获取当前版本号
     */
    private int getCurrentVersionCode() {
        // Stays 0 if the package lookup fails, so any positive server version then counts as
        // newer.
        int versionCode = 0;
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Inner class, so the callbacks can reach the service's store, stopSelf and package info.
     */
    class VersionRequest extends ResponseListener<VersionsBean> {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取版本号失败：" + error.toString());
            stopSelf();
        }

        @Override
        public void onResponse(VersionsBean response) {
            super.onResponse(response);

            int code = response.getCode();
            if (code == 0) {
                //成功
                int versionCode = response.getVersion();
                // Example: server 12 and installed 12 is up to date; server 13 opens the update
                // screen.
                if (versionCode <= getCurrentVersionCode()) {
                    store.setInteger("VersionCode", getCurrentVersionCode());
                    stopSelf();
                } else {
                    Intent intent = new Intent(UpdateService.this, UpdateActivity.class);
                    // A new task is needed because a Service is not an Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("versionCode", versionCode);
                    UpdateService.this.startActivity(intent);
                    stopSelf();
                }
            } else {
                // A non-zero code means the server refused; its message, if any, is shown as a
                // toast.
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(UpdateService.this, msg);
                }
            }
            // Also covers the non-zero branch, which has no stopSelf of its own.
            stopSelf();
        }
    }
}
