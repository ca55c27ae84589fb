/*
 * Collects name, ID number, bank, card number, phone and amount for a recharge that also binds a
 * card, checks them, and posts them to the server. After the activity exists, initData reads the
 * cookie, the amount limits and the "isAuth" flag from the user store, and performTask then loads
 * either the user's bound bank info or the list of banks to pick from. On the recharge button, a
 * user who is not yet verified goes through auth(), whose success handler saves the identity and
 * then calls recharge(); a verified user goes straight to recharge(). bankName and bankCode are
 * shared state, written by the bank dialog or the bank-info response and read by recharge(). Every
 * request goes through the host RechargeActivity's executeRequest, so the fragment must be
 * attached to that activity.
 */
package com.evtetra.finance.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.LoginActivity;
import com.evtetra.finance.activity.RechargeActivity;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.BankBean;
import com.evtetra.finance.bean.BankInfoBean;
import com.evtetra.finance.bean.OpenBankBean;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.callback.RechargeRequest;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.ActionSheetDialog;
import com.evtetra.finance.view.MyProgressDialog;
import com.android.volley.VolleyError;
import com.evtetra.finance.volley.toolbox.StringRequest;

import java.util.List;

/**
 * @Title: RechargeFirstFragment
 * @Package com.evtetra.finance.fragment
 * 当未绑过卡时，使用这个进行充值和绑卡
 */
public class RechargeFirstFragment extends Fragment implements View.OnClickListener {

    private EditText nameEt, bankNubEt, phoneEt, moneyEt, idNumEt;
    private TextView chooseTv;
    private Button rechargeBtn;
    /**
     * Copied from the inputs on each recharge tap and read later by auth(), recharge() and
     * AuthNameRequest, so a request always sends the values seen at the last tap.
     */
    private String name, bankNum, idNum, phone, money;
    /**
     * Stays null until BankNameRequest succeeds; onClick uses null or empty as the signal to fetch
     * instead of showing the dialog.
     */
    private List<OpenBankBean> banks;
    private ActionSheetDialog banksDialog;
    /**
     * Set only by a dialog pick or by BankInfoRequest; while empty, the recharge tap stops at the
     * first check.
     */
    private String bankName;
    /**
     * Keeps its default of 0 until a bank is picked or loaded, and is sent as text by recharge().
     */
    private int bankCode;
    private User user;
    private String cookie;
    /**
     * Decides whether a tap needs auth() before recharge(); it starts from the stored flag and
     * BankInfoRequest can set it to true.
     */
    private boolean isAuth;
    private StoreHelper userStore;
    private float rechargeLowest;
    /**
     * A value of 0 is treated as having no upper limit.
     */
    private float bankRechargeHighest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attachToRoot false keeps the root's layout params, and the
        // fragment manager adds the view itself.
        View view = inflater.inflate(R.layout.fragment_recharge_first, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has already run in onCreateView, so initData can fill the name and ID fields.
        // initData must come before performTask, which reads userStore.
        initData();
        setListern();
        performTask();
    }

    private void performTask() {
        // When the "userBankInfo" flag is set, the user's saved card fills the form; otherwise
        // only the bank list is fetched for the picker.
        if (userStore.getBoolean("userBankInfo"))
            getUserBankInfo();
        else
            getBankName();
    }

    private void setListern() {
        chooseTv.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
    }

    private void initData() {
        user = new User(getActivity());
        cookie = user.getCookie();
        userStore = user.getStore();
        rechargeLowest = userStore.getFloat("rechargeLowest");
        bankRechargeHighest = userStore.getFloat("bankRechargeHighest");
        isAuth = userStore.getBoolean("isAuth");
        // A verified user's name and ID come from the store and are locked, so they cannot differ
        // from the verified identity.
        if (isAuth) {
            nameEt.setText(userStore.getString("realName"));
            idNumEt.setText(userStore.getString("identityId"));
            nameEt.setEnabled(false);
            idNumEt.setEnabled(false);
        }
    }

    private void initView(View view) {
        nameEt = (EditText) view.findViewById(R.id.name);
        idNumEt = (EditText) view.findViewById(R.id.id_num);
        chooseTv = (TextView) view.findViewById(R.id.choose_bank);
        bankNubEt = (EditText) view.findViewById(R.id.bank_id);
        phoneEt = (EditText) view.findViewById(R.id.phone);
        rechargeBtn = (Button) view.findViewById(R.id.recharge);
        moneyEt = (EditText) view.findViewById(R.id.money);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_bank:
                // With the list loaded the picker opens at once. Otherwise a fetch starts, and its
                // handler opens the picker only when "userBankInfo" is set; if not, the list is
                // just kept and the next tap shows it.
                if (banks != null && banks.size() > 0)
                    seclectBank();
                else
                    getBankName();
                break;
            case R.id.recharge:
                // Name and ID are read here but not checked for emptiness; auth() sends them as
                // they are.
                name = nameEt.getText().toString().trim();
                idNum = idNumEt.getText().toString().trim();
                bankNum = bankNubEt.getText().toString().trim();
                phone = phoneEt.getText().toString().trim();
                money = moneyEt.getText().toString().trim();
                // The checks run in order and stop at the first failure, each showing its own
                // toast.
                if (TextUtils.isEmpty(bankName)) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.choose_bank2);
                    return;
                }
                if (TextUtils.isEmpty(bankNum)) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.input_bank_id);
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.bank_phone);
                    return;
                }
                if (TextUtils.isEmpty(money)) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.input_money);
                    return;
                }
                double rechargeMoney;
                try {
                    // Text such as "12a" throws and gets the same toast as an empty amount.
                    rechargeMoney = Double.valueOf(money);
                } catch (NumberFormatException e) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.input_money);
                    return;
                }
                // For example, with rechargeLowest 100 an input of "50" is rejected, and the toast
                // shows the limit as "100.0", the float's String.valueOf form.
                if (rechargeMoney < rechargeLowest) {
                    ToastUtlis.makeTextShort(getActivity(), String.format(getActivity().getString(R.string.recheaarge_lowest), String.valueOf(rechargeLowest)));
                    return;
                }
                // With bankRechargeHighest 50000, "60000" is rejected; with 0 the upper check is
                // skipped for every amount.
                if (bankRechargeHighest != 0 && rechargeMoney > bankRechargeHighest) {
                    ToastUtlis.makeTextShort(getActivity(), String.format(getActivity().getString(R.string.recheaarge_height), String.valueOf(bankRechargeHighest)));
                    return;
                }
                // An unverified user is verified first, and AuthNameRequest calls recharge() only
                // after the server accepts the identity.
                if (isAuth) {
                    recharge();
                } else {
                    auth();
                }
                break;
        }
    }


    private void seclectBank() {
        // The dialog is built once from the list as it is now and reused, so a later change to
        // banks does not change its items.
        if (banksDialog == null) {
            banksDialog = new ActionSheetDialog(getActivity());
            banksDialog.builder();
            banksDialog.setTitle(getString(R.string.choose_bank2));
            banksDialog.setCancelable(false);
            banksDialog.setCanceledOnTouchOutside(false);
            for (int i = 0; i < banks.size(); i++) {
                String name = banks.get(i).getBankName();
                banksDialog.addSheetItem(name, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The item index is treated as 1-based: tapping the first item gives which
                        // 1, which maps to banks.get(0).
                        OpenBankBean bankBean = banks.get(which - 1);
                        bankCode = bankBean.getBankCode();
                        bankName = bankBean.getBankName();
                        chooseTv.setText(bankName);
                    }
                });
            }
        }
        banksDialog.show();
    }

    /**
     * 给接口发送实名认证请求
     */
    private void auth() {
        // Sends the name and ID captured at the last recharge tap.
        ApiParams params = new ApiParams().with("realityName", name).with("idNumber", idNum);
        ApiParams header = new ApiParams().with("cookie", user.getCookie());
        String authUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.AUTHENT).toString();
        ((RechargeActivity) getActivity()).executeRequest(new PostRequest<SmsCodeBean>(authUrl, params, header,
                new TypeToken<SmsCodeBean>() {
                }.getType(), new AuthNameRequest()));
    }

    private void getBankName() {
        // Posts with no body parameters; only the cookie header identifies the user.
        String bankUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.BANK_COL).toString();
        ApiParams header = new ApiParams().with("cookie", cookie);
        ((RechargeActivity) getActivity()).executeRequest(new PostRequest<BankInfoBean>(bankUrl, null, header,
                new TypeToken<BankInfoBean>() {
                }.getType(), new BankNameRequest()));
    }

    /**
     * 获取用户绑定的银行卡
     */
    private void getUserBankInfo() {
        String bankUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_BANK_INFO).toString();
        ApiParams header = new ApiParams().with("cookie", cookie);
        ((RechargeActivity) getActivity()).executeRequest(new PostRequest<BankBean>(bankUrl, null, header,
                new TypeToken<BankBean>() {
                }.getType(), new BankInfoRequest()));
    }

    /**
     * 充值
     */
    private void recharge() {
        // Besides the amount, this request carries the identity and card details needed to bind
        // the card.
        String bindBankUrl = new StringBuffer(FinanceAPI.FINANCE_URL)
                .append(FinanceAPI.BANK_RECHARAGE).toString();
        ApiParams header = new ApiParams().with("cookie", cookie);
        // The amount goes as the trimmed text the user typed, not as the parsed double.
        ApiParams params = new ApiParams()
                .with("realityName", name)
                .with("idNumber", idNum)
                .with("bankName", bankName)
                .with("bankCode", String.valueOf(bankCode))
                .with("account", bankNum)
                .with("mobile", phone)
                .with("amount", money);
        ((RechargeActivity) getActivity()).executeRequest(new StringRequest(bindBankUrl, params, header,
                new RechargeRequest(getActivity())));
    }

    /**
     * 实名认证参数请求
     */
    class AuthNameRequest extends ResponseListener<SmsCodeBean> {
        /**
         * A new progress dialog is made on each start, and onFinish dismisses it.
         */
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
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
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.auth_fail));
        }

        @Override
        public void onResponse(SmsCodeBean response) {
            super.onResponse(response);
            int code = response.getCode();
            // Code 0 saves the identity and the "isAuth" flag, so the next visit prefills and
            // locks the fields, and then the recharge is sent at once. Code -4 opens the login
            // screen. Any other code shows the server's message if one is present.
            if (code == 0) {
                StoreHelper store = user.getStore();
                store.setString("realName", name);
                store.setString("identityId", idNum);
                store.setBoolean("isAuth", true);
                recharge();
            } else if (code == -4)
                gotoActivity(LoginActivity.class);
            else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }

    /**
     * 获取银行的参数请求
     */
    class BankNameRequest extends ResponseListener<BankInfoBean> {
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            // Unlike AuthNameRequest, the dialog is made once per listener and shown again on
            // later starts.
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
            Log.i("获取银行：" + error.toString());
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.get_bank_fail));
        }

        @Override
        public void onResponse(BankInfoBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // Replaces the cached list; a dialog already built keeps its old items.
                banks = response.getBankInfo();
                if (userStore.getBoolean("userBankInfo")) {
                    seclectBank();
                }
            } else if (code == -4)
                ((FinanceActivity) getActivity()).gotoLoginActivity();
        }
    }

    /**
     * 获取用户绑定的银行信息
     */
    class BankInfoRequest extends ResponseListener<BankBean> {
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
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
            // Code -4 sends the user to login; other non-zero codes are ignored without a message.
            if (code == 0) {
                BankBean.BankAccountEntity bankAccount = response.getBankAccount();
                if (bankAccount != null) {
                    String realityName = bankAccount.getRealityName();
                    // The identity is applied only when a name is present. It updates the fields,
                    // the store and isAuth together, so the next tap skips auth().
                    if (!TextUtils.isEmpty(realityName)) {
                        String idNumber = bankAccount.getIdNumber();
                        nameEt.setText(realityName);
                        idNumEt.setText(idNumber);
                        userStore.setString("realName", realityName);
                        userStore.setString("identityId", idNumber);
                        userStore.setBoolean("isAuth", true);
                        isAuth = true;
                        nameEt.setEnabled(false);
                        idNumEt.setEnabled(false);
                    }
                    // The card details are filled even without a name, so recharge() can send the
                    // saved bank, code, account and phone.
                    bankName = bankAccount.getBankName();
                    bankCode = bankAccount.getBankCode();
                    chooseTv.setText(bankName);
                    bankNubEt.setText(bankAccount.getAccount());
                    phoneEt.setText(bankAccount.getMobile());
                }
            } else if (code == -4)
                ((FinanceActivity) getActivity()).gotoLoginActivity();
        }
    }

    /**
     * Activity跳转
     *
     * @param mClass
     */
    protected void gotoActivity(Class mClass) {
        // Starts the target with a plain intent and leaves this screen on the back stack.
        Intent intent = new Intent(getActivity(), mClass);
        startActivity(intent);
    }
}
