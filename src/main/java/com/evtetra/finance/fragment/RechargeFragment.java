/*
 * Recharges to a card the user has already bound, so only the amount is entered. After the
 * activity exists, initData reads the cookie and the amount limits and shows the lower limit, and
 * performTask then asks the server for the bound card. BankInfoRequest fills in the bank name, the
 * formatted card number and an icon, and refreshes the identity saved in the store. The recharge
 * button checks the amount against the same limits, and recharge() posts it. Requests go through
 * the host RechargeActivity, so the fragment must be attached to it.
 */
package com.evtetra.finance.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.RechargeActivity;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.BankBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.callback.RechargeRequest;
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
import com.evtetra.finance.volley.toolbox.StringRequest;

/**
 * @Title: RechargeFragment
 * @Package com.evtetra.finance.fragment
 * 当已经绑定过银行卡时，使用这个进行充值
 */
public class RechargeFragment extends Fragment implements View.OnClickListener {

    private EditText moneyEt;
    private Button rechargeBtn;
    private TextView bankNumTv, bankNameTv, rechargeLimitTt;
    private String money;
    private ImageView bankIconIv;
    private User user;
    private String cookie;
    private StoreHelper userStore;
    private float rechargeLowest;
    private float bankRechargeHighest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout_ attributes on the layout's root are ignored.
        View view = inflater.inflate(R.layout.fragment_recharge, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
        performTask();
    }

    private void initListener() {
        rechargeBtn.setOnClickListener(this);
    }

    private void initData() {
        user = new User(getActivity());
        cookie = user.getCookie();
        userStore = user.getStore();
        rechargeLowest = userStore.getFloat("rechargeLowest");
        bankRechargeHighest = userStore.getFloat("bankRechargeHighest");
        // Only the lower limit is shown; the upper one is enforced only when the button is tapped.
        rechargeLimitTt.setText(String.format(getString(R.string.recharge_limit), String.valueOf(rechargeLowest)));
    }

    private void performTask() {
        // Posts with no body parameters; the cookie header alone identifies whose card is loaded.
        ApiParams header = new ApiParams().with("cookie", user.getCookie());
        String authUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_BANK_INFO).toString();
        ((RechargeActivity) getActivity()).executeRequest(new PostRequest<BankBean>(authUrl, null, header,
                new TypeToken<BankBean>() {
                }.getType(), new BankInfoRequest()));
    }

    private void initView(View view) {
        bankNameTv = (TextView) view.findViewById(R.id.bank_name);
        bankNumTv = (TextView) view.findViewById(R.id.bank_num);
        bankIconIv = (ImageView) view.findViewById(R.id.bank_icon);
        moneyEt = (EditText) view.findViewById(R.id.money);
        rechargeBtn = (Button) view.findViewById(R.id.recharge);
        rechargeLimitTt = (TextView) view.findViewById(R.id.recharge_limit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                money = moneyEt.getText().toString().trim();
                // The checks stop at the first failure and show a toast; an empty or unparsable
                // amount gets the same message.
                if (TextUtils.isEmpty(money)) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.input_money);
                    return;
                }
                double rechargeMoney;
                try {
                    rechargeMoney = Double.valueOf(money);
                } catch (NumberFormatException e) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.input_money);
                    return;
                }
                // For example, with rechargeLowest 10, "5" is rejected and the toast shows "10.0".
                if (rechargeMoney < rechargeLowest) {
                    ToastUtlis.makeTextShort(getActivity(), String.format(getActivity().getString(R.string.recheaarge_lowest), String.valueOf(rechargeLowest)));
                    return;
                }
                // A stored upper limit of 0 disables this check, so any amount at or above the
                // lower limit is sent.
                if (bankRechargeHighest != 0 && rechargeMoney > bankRechargeHighest) {
                    ToastUtlis.makeTextShort(getActivity(), String.format(getActivity().getString(R.string.recheaarge_height), String.valueOf(bankRechargeHighest)));
                    return;
                }
                recharge();
                break;
        }
    }

    /**
     * 充值
     */
    private void recharge() {
        String bindBankUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.RECHARAGE).toString();
        ApiParams header = new ApiParams().with("cookie", cookie);
        // Only the trimmed amount text is sent; no card or identity fields are included.
        ApiParams params = new ApiParams().with("amount", money);
        ((RechargeActivity) getActivity()).executeRequest(new StringRequest(bindBankUrl, params, header,
                new RechargeRequest(getActivity())));
    }

    /**
     * 获取用户绑定的银行信息
     */
    class BankInfoRequest extends ResponseListener<BankBean> {
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            // The progress dialog is made once per listener and reused on later starts.
            if (dialog == null)
                dialog = new MyProgressDialog(getActivity());
            dialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dialog.dismissProgress();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("用户银行信息银行：" + error.toString());
        }

        @Override
        public void onResponse(BankBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                BankBean.BankAccountEntity bankAccount = response.getBankAccount();
                if (bankAccount != null) {
                    String realityName = bankAccount.getRealityName();
                    // Stores the identity so that the card-binding screen would treat the user as
                    // verified; it is not shown here.
                    if (!TextUtils.isEmpty(realityName)) {
                        String idNumber = bankAccount.getIdNumber();
                        userStore.setString("realName", realityName);
                        userStore.setString("identityId", idNumber);
                        userStore.setBoolean("isAuth", true);
                    }
                    String bankName = bankAccount.getBankName();
                    String account = bankAccount.getAccount();
                    bankNameTv.setText(bankName);
                    // An empty account leaves the number view unchanged; otherwise it is shown
                    // through Utils.bankFormat with 4.
                    if (!TextUtils.isEmpty(account))
                        bankNumTv.setText(Utils.bankFormat(account, 4));
                    if (!TextUtils.isEmpty(bankName)) {
                        int bankIcon = Utils.bankIcon(bankName);
                        // -1 from Utils.bankIcon means no icon matched, and the layout's default
                        // image stays.
                        if (bankIcon != -1)
                            bankIconIv.setImageResource(bankIcon);
                    }
                }
            } else if (code == -4) {
                ((FinanceActivity) getActivity()).gotoLoginActivity();
            } else {
                // Codes other than 0 and -4 show the server's message when one is present.
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }
}
