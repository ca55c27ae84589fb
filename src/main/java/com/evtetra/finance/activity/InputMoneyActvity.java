/*
 * Lets a logged-in user enter an amount to invest in the bid passed in the launching Intent,
 * previews income as that amount times the bid's expected revenue, and submits the investment.
 * initializeData reads the bid and builds the agreement and trade-password links. performTask
 * fetches the account balance and, when no trade password is recorded locally, the user profile.
 * onClick checks the amount against the minimum, the remaining amount, the bank binding, the
 * fetched balance and the trade password, in that order, before posting. The nested listeners
 * write back into balance, leftAmout and the user store, which later clicks read.
 */
package com.evtetra.finance.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.AssetsBean;
import com.evtetra.finance.bean.BuyBidBean;
import com.evtetra.finance.bean.PlanBidEntity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.bean.UserInfoBean;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.AgreementSpan;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.FormatUtils;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.utils.TradePwSpan;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.ReminderDialog;
import com.android.volley.VolleyError;

/**
 * 借款标投资金额页
 */
public class InputMoneyActvity extends FinanceActivity implements View.OnClickListener {

    /**
     * Bid being invested in, read from the Intent extra "bid"; its id and sign are sent with the
     * investment.
     */
    private PlanBidEntity bid;
    /**
     * Amount still open on the bid. It is set from the bid, then replaced by each successful
     * investment response, and onClick uses it as the upper bound.
     */
    private float leftAmout;
    private int apr;
    /**
     * Expected revenue per unit of amount; the income preview is the entered integer amount times
     * this value.
     */
    private double revenue;
    private TextView surplusMoneyTv;
    private EditText moneyEt;
    private TextView incomeTv;
    private TextView pwMarkTv;
    private Button purchaseBtn;
    private EditText tradePwEt;
    /**
     * Minimum investment, parsed from the bid's string; onClick rejects any smaller amount.
     */
    private double minAmount;
    private StoreHelper userStore;
    private User user;
    /**
     * Account balance from the assets request, or -1 while unknown; while it is -1, onClick skips
     * the balance check entirely.
     */
    private double balance;
    /**
     * Whether the bid requires a trade password; when false, the password row is hidden and no
     * password is checked before submitting.
     */
    private boolean isDealPassword;
    private TextView agreementTv;
    private LinearLayout pwLl;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_input_money);
    }

    @Override
    protected void findViewLayout() {
        surplusMoneyTv = (TextView) findViewById(R.id.surplus_money);
        moneyEt = (EditText) findViewById(R.id.money);
        incomeTv = (TextView) findViewById(R.id.income);
        pwMarkTv = (TextView) findViewById(R.id.trade_pw_mark);
        purchaseBtn = (Button) findViewById(R.id.purchase);
        agreementTv = (TextView) findViewById(R.id.agreement);
        tradePwEt = (EditText) findViewById(R.id.trade_pw);
        pwLl = (LinearLayout) findViewById(R.id.ll);
    }

    @Override
    protected void initializeData() {
        setToolBar(R.string.purchase);
        // Uses views found in findViewLayout, so those must already be set; the bid extra must be
        // present because its getters are called straight away.
        bid = getIntent().getParcelableExtra("bid");
        String leftMoney = bid.getLeftAmout();
        leftAmout = Float.valueOf(leftMoney);
        surplusMoneyTv.setText(leftMoney);
        revenue = bid.getExpectedRevenue();
        String minInvestAmount = bid.getMinInvestAmount();
        minAmount = Double.valueOf(minInvestAmount);
        // -1 表示余额尚未获取
        balance = -1;
        moneyEt.setHint(String.format(getString(R.string.buy_limit), minInvestAmount));

        // User gives access to the cookie and the store that holds the payPw and bankVerified
        // flags read by later checks.
        user = new User(this);
        userStore = user.getStore();
        isDealPassword = bid.isDealPassword();
        if (!isDealPassword) {
            pwLl.setVisibility(View.GONE);
        }
        // Called only after userStore is assigned, because the mark text depends on the stored
        // payPw flag.
        setTradePwMark();
        // 协议
        String agreement = getString(R.string.agreement1);
        int length = agreement.length();
        SpannableStringBuilder style = new SpannableStringBuilder(agreement);
        AgreementSpan agreementSpan = new AgreementSpan(this, String.valueOf(bid.getId()));
        // Only the last nine characters of the agreement text become clickable, linking to the
        // agreement for this bid's id; the transparent highlight and LinkMovementMethod let the
        // span take taps without a colored press highlight.
        style.setSpan(agreementSpan, length - 9, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTv.setText(style);
        agreementTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the forgot-password text when a trade password is recorded, otherwise the set-password
     * text, and turns its last six characters into a TradePwSpan link. UserInfoRequest calls it
     * again after refreshing payPw, so the text follows the server value.
     */
    private void setTradePwMark() {
        // 交易密码跳转标识
        String tradePwMark;
        if (userStore.getBoolean("payPw")) {
            tradePwMark = getString(R.string.forget_trade_pw);
        } else {
            tradePwMark = getString(R.string.trade_pw_mark);
        }
        int length = tradePwMark.length();
        SpannableStringBuilder style = new SpannableStringBuilder(tradePwMark);
        TradePwSpan mark = new TradePwSpan(this);
        style.setSpan(mark, length - 6, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pwMarkTv.setText(style);
        pwMarkTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        pwMarkTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void setListener() {
        purchaseBtn.setOnClickListener(this);
        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String moneyStr = moneyEt.getText().toString().trim();
                if (!TextUtils.isEmpty(moneyStr)) {
                    // Recomputed on every edit, with the text parsed as an integer: for example,
                    // 1000 with revenue 0.05 gives 50.0, which is passed to
                    // FormatUtils.formatData.
                    int money = Integer.valueOf(moneyStr);
                    // 收益 = 金额 * 预估收益
                    incomeTv.setText(FormatUtils.formatData(money * revenue));
                } else {
                    incomeTv.setText("0.0");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void performTask() {
        // The balance is requested on every run, with the stored cookie as header; the result is
        // handled by AssetsPwRequest.
        String url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_ASSET).toString();
        ApiParams header = new ApiParams().with("cookie", user.getCookie());
        executeRequest(new PostRequest(url, null, header, new TypeToken<AssetsBean>() {
        }.getType(), new AssetsPwRequest()));
        // The profile is fetched only when payPw is false locally, so UserInfoRequest can refresh
        // that flag and the link text.
        if (!userStore.getBoolean("payPw")) {
            String userInfoUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_INFO).toString();
            executeRequest(new PostRequest(userInfoUrl, null, header, new TypeToken<UserInfoBean>() {
            }.getType(), new UserInfoRequest()), true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase:
                // Each failed check shows a message and breaks out without sending anything.
                String money = moneyEt.getText().toString().trim();
                String tradePw = tradePwEt.getText().toString().trim();
                if (!TextUtils.isEmpty(money)) {
                    // 判断最低加入金额
                    int buyMoney = Integer.valueOf(money);
                    // Example: with minAmount 100.0, an entry of 50 is rejected and the toast
                    // shows 100.0.
                    if (minAmount > buyMoney) {
                        ToastUtlis.makeTextShort(this, String.format(getString(R.string.buy_limit), String.valueOf(minAmount)));
                        break;
                    } else {
                        if (leftAmout < buyMoney) {
                            ToastUtlis.makeTextShort(this, String.format(getString(R.string.buy_most_limit), String.valueOf(leftAmout)));
                            break;
                        }
                        // 判断是否绑定银行卡
                        boolean bankVerified = userStore.getBoolean("bankVerified");
                        if (!bankVerified) {
                            // 没绑卡跳转绑定银行卡页面
                            ToastUtlis.makeTextShort(this, getString(R.string.bind_card));
                            gotoActivity(BankCardActvity.class);
                            break;
                        }
                        // 判断账户余额够不够
                        if (balance != -1) {
                            if (balance < buyMoney) {
                                ReminderDialog dialog = new ReminderDialog(this);
                                dialog.setTitle(getString(R.string.warm_prompt3));
                                dialog.setMessage(String.format(getString(R.string.balance_lack), String.valueOf(balance)));
                                dialog.setConfirmBtnText(getString(R.string.recharge));
                                dialog.setConfirmListener(new ReminderDialog.ConfirmListener() {
                                    @Override
                                    public void onClick() {
                                        // 跳转充值页面
                                        Intent intent = new Intent(InputMoneyActvity.this, RechargeActivity.class);
                                        // Started for a result, so onActivityResult can refetch
                                        // the balance when the recharge screen returns.
                                        startActivityForResult(intent, Store.REQUEST_CODE);
                                    }
                                });
                                dialog.show();
                                break;
                            }
                        }

                        // The password rule applies only to bids that need one; the stored payPw
                        // flag decides whether the user is sent to set a password first or must
                        // type it here.
                        if (isDealPassword) {
                            if (!user.getStore().getBoolean("payPw")) {
                                // 设置了交易密码，但是登录用户并没有设密码，跳转到设置交易密码界面
                                Intent intent = new Intent(this, SetTradePwActvity.class);
                                startActivity(intent);
                                break;
                            }
                            // 设置了交易密码，并且登录用户设了密码，那就需要判断用户有没有输密码
                            if (TextUtils.isEmpty(tradePw)) {
                                ToastUtlis.makeTextShort(this, getString(R.string.input_trad_pw));
                                break;
                            }
                        }
                        // The entered string, not the parsed integer, is sent as investAmount, and
                        // dealPwd is sent even when empty for bids without a password.
                        String investUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.CONFIRM_INVEST).toString();
                        // 投标
                        ApiParams params = new ApiParams()
                                .with("bidId", String.valueOf(bid.getId()))
                                .with("investAmount", money)
                                .with("dealPwd", tradePw)
                                .with("sign", bid.getSign());
                        ApiParams header = new ApiParams().with("cookie", user.getCookie());
                        executeRequest(new PostRequest(investUrl, params, header, new TypeToken<BuyBidBean>() {
                        }.getType(), new BuyBidRequest()));
                    }
                } else {
                    ToastUtlis.makeTextShort(this, getString(R.string.input_invest_money));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request code resets balance to the unknown marker before refetching,
        // so a purchase tried in the meantime skips the balance check rather than using the old
        // figure.
        if (requestCode == Store.REQUEST_CODE) {
            balance = -1;
            // 更新余额
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On code 0, copies photo and mobile only when they are non-empty, the identity fields only
     * when authenticated, and the payPw and isAuth flags in every case.
     */
    class UserInfoRequest extends ResponseListener<UserInfoBean> {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("获取用户信息失败：" + error.toString());
        }

        @Override
        public void onResponse(UserInfoBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                StoreHelper store = user.getStore();
                // 用户账户信息
                String mobile = response.getMobile();
                String idNumber = response.getIdNumber();
                String photo = response.getPhoto();
                String realityName = response.getRealityName();
                boolean isAuth = response.isIsAuthentication();
                if (!TextUtils.isEmpty(photo)) {
                    // 头像
                    store.setString("photo", photo);
                }
                if (!TextUtils.isEmpty(mobile)) {
                    // 手机号码
                    store.setString("mobile", mobile);
                }
                if (isAuth) {
                    store.setString("identityId", idNumber);
                    store.setString("realName", realityName);
                }
                // 是否设置交易密码
                boolean hasPayPassword = response.isHasPayPassword();
                store.setBoolean("payPw", hasPayPassword);
                // Runs right after payPw is written, so the link text matches the new flag.
                setTradePwMark();
                store.setBoolean("isAuth", isAuth);
            }
        }
    }

    // 投资接口
    class BuyBidRequest extends ResponseListener<BuyBidBean> {
        /**
         * Created on the first onStart and reused; onFinish dismisses it without a null check, so
         * it relies on onStart having run.
         */
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            if (dialog == null) {
                dialog = new MyProgressDialog(InputMoneyActvity.this);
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
            super.onErrorResponse(error);
            Log.i("购买失败：" + error.toString());
            ToastUtlis.requestFailToast(InputMoneyActvity.this, getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(BuyBidBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                ToastUtlis.makeTextShort(InputMoneyActvity.this, getString(R.string.buy_succed));
                // 投资成功以后更新剩余可投金额
                String leftMoney = response.getLeftAmout();
                surplusMoneyTv.setText(leftMoney);
                leftAmout = Float.valueOf(leftMoney);
                // 重新获取余额
                balance = -1;
                performTask();
            } else if (code == -4) {// cookie过期
                // Any other nonzero code shows the server message, if there is one, and leaves the
                // entered data in place.
                gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(InputMoneyActvity.this, msg);
                }
            }
        }
    }

    // 获取用户余额
    class AssetsPwRequest extends ResponseListener<AssetsBean> {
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
            Log.i("获取资产失败：" + error.toString());
        }

        @Override
        public void onResponse(AssetsBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // On code 0, stores the balance and both bank flags; bankVerified is the flag
                // onClick reads before allowing a purchase. Error responses leave balance as it
                // was, so after a reset it stays -1.
                balance = Double.valueOf(response.getBalance());
                userStore.setBoolean("userBankInfo", response.isUserBankInfo());
                userStore.setBoolean("bankVerified", response.isVerified());
            } else if (code == -4) {
                gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(InputMoneyActvity.this, msg);
                }
            }
        }
    }
}
