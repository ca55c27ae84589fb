/*
 * Loads the user's promotion link and its description from the server and shows them, then lets
 * the user copy the link or share it. performTask posts the session cookie with no body
 * parameters, and UserInfoRequest fills myLink and the two text views from the reply. Copy and
 * share do nothing until myLink is set, so they depend on that response having arrived. Sharing
 * opens the Umeng share panel for QQ, Qzone, WeChat and WeChat Moments, and reports the outcome
 * through umShareListener.
 */
package com.evtetra.finance.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.MyLinkBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;

public class MyLinkActvity extends FinanceActivity implements View.OnClickListener {

    private TextView myLinkTv;
    private TextView breafTv;

    private Button copyLinkBtn;
    private Button shareBtn;

    private String url;
    private User user;
    private String cookie;
    private String myLink;
    private UMImage image;
    /**
     * One listener object, reused for every share, that shows a short toast for success, failure
     * or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtlis.makeTextShort(MyLinkActvity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtlis.makeTextShort(MyLinkActvity.this, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtlis.makeTextShort(MyLinkActvity.this, "分享取消");
        }
    };

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_link);
    }

    @Override
    protected void findViewLayout() {

        myLinkTv = (TextView) findViewById(R.id.my_link);
        breafTv = (TextView) findViewById(R.id.breaf);

        copyLinkBtn = (Button) findViewById(R.id.copy_link);
        shareBtn = (Button) findViewById(R.id.share);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.my_link);

        url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.SPREAD_LINK).toString();

        user = new User(this);
        cookie = user.getCookie();
    }

    @Override
    protected void setListener() {

        copyLinkBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    @Override
    protected void performTask() {

        ApiParams headerParams = new ApiParams().with("cookie", cookie);
        Type type = new TypeToken<MyLinkBean>() {
        }.getType();
        PostRequest request = new PostRequest(url, null, headerParams, type, new UserInfoRequest());

        // The reply is handled by a fresh UserInfoRequest, which shows its own progress dialog for
        // this one request.
        executeRequest(request, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Super runs first. A result for Store.REQUEST_CODE reloads the link, and every other
        // result is passed to the share SDK so it can finish shares it started.
        if (requestCode == Store.REQUEST_CODE) {
            performTask();
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.copy_link:
                if (!TextUtils.isEmpty(myLink)) {
                    // The link goes on the clipboard as plain text, replacing whatever the user
                    // had copied before.
                    ClipboardManager ClipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("myLink", myLink);
                    ClipMan.setPrimaryClip(clip);

                    ToastUtlis.makeTextLong(this, getString(R.string.copyed));
                }
                break;
            case R.id.share:
                if (!TextUtils.isEmpty(myLink)) {
                    // The share image is created on first use and reused for later shares in this
                    // activity.
                    if (image == null) {
                        image = new UMImage(this, R.mipmap.share_icon);
                    }
                    Log.i("我的推广链接：  " + myLink);
                    new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withTitle(getString(R.string.my_link))
                            .withText(myLink)
                            .withTargetUrl(myLink)
                            .withMedia(image)
                            .setListenerList(umShareListener, umShareListener)
                            .open();
                }
                break;
            default:
                break;
        }
    }

    class UserInfoRequest extends ResponseListener<MyLinkBean> {

        /**
         * The dialog is created on the first onStart and kept by this listener. Since performTask
         * makes a new listener, each request gets its own dialog.
         */
        private MyProgressDialog dialog;

        @Override
        public void onStart() {

            super.onStart();
            if (dialog == null) {
                dialog = new MyProgressDialog(MyLinkActvity.this);
            }
            dialog.show();
        }

        @Override
        public void onFinish() {

            super.onFinish();
            // Closed in onFinish rather than in the result callbacks, so the dialog closes after
            // both successful and failed requests.
            dialog.dismissProgress();
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            super.onErrorResponse(error);
            Log.i("获取用户信息失败：" + error.toString());
            ToastUtlis.requestFailToast(MyLinkActvity.this, getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(MyLinkBean response) {

            super.onResponse(response);
            int code = response.getCode();
            // Only code 0 updates myLink, so copy and share stay off after a failed reply; -4
            // sends the user to the login screen; any other code shows the server message in a
            // long toast.
            if (code == 0) {

                myLink = response.getSpreadLink();
                Log.i("链接：  " + myLink);
                myLinkTv.setText(myLink);

                breafTv.setText(response.getBreaf());
            } else if (code == -4) {
                gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextLong(MyLinkActvity.this, msg);
                }
            }
        }
    }
}
