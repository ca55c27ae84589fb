/*
 * Shows the user's bound bank card. onCreateView inflates the layout and binds the name, number
 * and icon views, then onActivityCreated builds a User and posts the bank-info request through the
 * host BankCardActvity. The BankInfoRequest listener shows a progress dialog while the request
 * runs. On success it caches the real name, ID number and an auth flag in the user's store and
 * fills the three views. A code of -4 sends the user to login, and other codes toast the server's
 * message.
 */
package com.evtetra.finance.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.BankCardActvity;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.BankBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.Utils;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;

public class BankCardFragment extends Fragment {

    private TextView bankNumTv;
    private TextView bankNameTv;
    private ImageView bankIconIv;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        bankNameTv = (TextView) view.findViewById(R.id.bank_name);
        bankNumTv = (TextView) view.findViewById(R.id.bank_num);
        bankIconIv = (ImageView) view.findViewById(R.id.bank_icon);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first, because performTask reads the cookie from the User it creates.
        initData();
        performTask();
    }

    private void performTask() {

        ApiParams headerParams = new ApiParams().with("cookie", user.getCookie());
        String bankUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_BANK_INFO).toString();
        // The request sends no body parameters, only the cookie header; the TypeToken tells
        // PostRequest to hand the reply to the listener as a BankBean.
        PostRequest request = new PostRequest(bankUrl, null, headerParams, new TypeToken<BankBean>() {
        }.getType(), new BankInfoRequest());
        ((BankCardActvity) getActivity()).executeRequest(request);

    }

    private void initData() {
        user = new User(getActivity());
    }

    class BankInfoRequest extends ResponseListener<BankBean> {

        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            // The dialog is created once per listener and reused if onStart runs again.
            if (dialog == null) {
                dialog = new MyProgressDialog(getActivity());
            }
            dialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dialog.dismissProgress();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures are only logged; the user sees no message here.
            super.onErrorResponse(error);
            Log.i("用户银行信息银行：" + error.toString());
        }

        @Override
        public void onResponse(BankBean response) {
            super.onResponse(response);
            int errCode = response.getCode();
            if (errCode == 0) {
                BankBean.BankAccountEntity entity = response.getBankAccount();
                if (entity != null) {
                    String realName = entity.getRealityName();
                    // Identity details are cached, and isAuth set, only when a real name came
                    // back; the ID number is stored as returned, even if empty.
                    if (!TextUtils.isEmpty(realName)) {
                        String identityId = entity.getIdNumber();
                        StoreHelper userStore = user.getStore();
                        userStore.setString("realName", realName);
                        userStore.setString("identityId", identityId);
                        userStore.setBoolean("isAuth", true);
                    }
                    String bankName = entity.getBankName();
                    String account = entity.getAccount();
                    // The bank name is set even when null or empty, but an empty account leaves
                    // the previous number text in place.
                    bankNameTv.setText(bankName);
                    if (!TextUtils.isEmpty(account)) {
                        bankNumTv.setText(Utils.bankFormat(account, 4));
                    }
                    if (!TextUtils.isEmpty(bankName)) {
                        int drawableId = Utils.bankIcon(bankName);
                        // A result of -1 from Utils.bankIcon leaves the layout's current image
                        // unchanged.
                        if (drawableId != -1) {
                            bankIconIv.setImageResource(drawableId);
                        }
                    }
                }
            } else if (errCode == -4) {
                //跳转到登录页面
                ((FinanceActivity) getActivity()).gotoLoginActivity();
            } else {
                String errMsg = response.getMsg();
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtlis.makeTextShort(getActivity(), errMsg);
                }
            }

        }
    }
}
