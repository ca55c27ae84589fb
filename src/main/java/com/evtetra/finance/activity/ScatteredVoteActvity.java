/*
 * Shows the details of one scattered-investment bid, whose id and toolbar title come from the
 * launching intent. Each onStart posts that id, with the user's cookie as a header, to the
 * bid-detail URL built in initializeData. ScatRequest then fills the progress ring, rate, terms,
 * description, verification grid and purchase button from the returned FinancePlanBidInfo, and
 * keeps the bid in a field. Clicks use bidId or that stored bid to open the record, agreement or
 * input screens. The product-detail row toggles the description panel and rotates an arrow.
 */
package com.evtetra.finance.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.adapter.VerfyAdapter;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.FinancePlanBidInfo;
import com.evtetra.finance.bean.PlanBidEntity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.DeviceInfo;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.Store;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.ChangeOfGridView;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.RoundProgressBar;
import com.android.volley.VolleyError;

public class ScatteredVoteActvity extends FinanceActivity implements View.OnClickListener {

    private RoundProgressBar progressBar;
    private TextView aprTv;
    private TextView personTv;
    private TextView dateTv;
    private TextView limitTv;
    private TextView moneyTv;
    private TextView bidRecordTv;
    private LinearLayout productDetailLl;
    private TextView dataTv;
    private ImageView arrowsIv;
    private Button purchaseBtn;
    /**
     * Read from the "id" extra, and 0 when that extra is missing; it is sent as the request
     * parameter and handed on to the record and agreement screens.
     */
    private int bidId;
    private String url;
    /**
     * The last value drawn on the ring. It starts at 0, so a schedule of 0 never calls
     * setProgress.
     */
    private int progress;
    private User user;
    private ChangeOfGridView gridView;
    private TextView wayTv;
    private TextView cashTypeTv;
    private TextView debtTransferFeeTv;
    private LinearLayout descriptionLl;
    private TextView agreementTv;
    /**
     * The bid from the latest successful response. It stays null until one arrives, or stays null
     * if the response held no bid; the purchase click is ignored while it is null.
     */
    private PlanBidEntity bid;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_scattered);
    }

    @Override
    protected void findViewLayout() {
        progressBar = (RoundProgressBar) findViewById(R.id.progress);
        aprTv = (TextView) findViewById(R.id.apr);
        personTv = (TextView) findViewById(R.id.buy_person);
        dateTv = (TextView) findViewById(R.id.date);
        limitTv = (TextView) findViewById(R.id.money_limit);
        moneyTv = (TextView) findViewById(R.id.money);
        bidRecordTv = (TextView) findViewById(R.id.bid_record);
        productDetailLl = (LinearLayout) findViewById(R.id.product_detail);
        dataTv = (TextView) findViewById(R.id.data);
        arrowsIv = (ImageView) findViewById(R.id.arrows);
        purchaseBtn = (Button) findViewById(R.id.purchase);
        gridView = (ChangeOfGridView) findViewById(R.id.auth_content);
        wayTv = (TextView) findViewById(R.id.way);
        cashTypeTv = (TextView) findViewById(R.id.cash_type);
        debtTransferFeeTv = (TextView) findViewById(R.id.fee);
        descriptionLl = (LinearLayout) findViewById(R.id.description);
        agreementTv = (TextView) findViewById(R.id.agreement);
    }

    @Override
    protected void initializeData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        bidId = intent.getIntExtra("id", 0);
        setToolBar(title);
        user = new User(this);
        // The URL is built once here and used by onStart, so initializeData must have run before
        // the first onStart.
        url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.GET_BID_DETAIL).toString();
    }

    @Override
    protected void setListener() {
        purchaseBtn.setOnClickListener(this);
        bidRecordTv.setOnClickListener(this);
        productDetailLl.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
    }

    @Override
    protected void performTask() {
    }

    @Override
    protected void onStart() {
        // The request goes out again on every onStart, so coming back from the input or record
        // screens reloads figures such as the left amount and the buyer count.
        super.onStart();
        ApiParams params = new ApiParams().with("id", String.valueOf(bidId));
        ApiParams header = new ApiParams().with("cookie", user.getCookie());
        executeRequest(new PostRequest(url, params, header, new TypeToken<FinancePlanBidInfo>() {
        }.getType(), new ScatRequest()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bid_record:
                Intent intent = new Intent(this, ScatBidRecordActivity.class);
                intent.putExtra("id", bidId);
                startActivity(intent);
                break;
            case R.id.product_detail:
                // Visible panel: hide it and turn the arrow from 0 to -90 degrees. Hidden panel:
                // show it and turn the arrow back to 0. Both animations take 300 ms.
                if (descriptionLl.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(arrowsIv, "rotation", 0f, -90f);
                    animator.setDuration(300);
                    animator.start();
                    descriptionLl.setVisibility(View.GONE);
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(arrowsIv, "rotation", -90f, 0f);
                    animator.setDuration(300);
                    animator.start();
                    descriptionLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.purchase:
                if (bid == null) break;
                Intent i = new Intent();
                if (bid.getBuyType() == 1) { //为金额输入页面
                    i.setClass(this, InputMoneyActvity.class);
                } else {        //份数输入页面
                    i.setClass(this, InputFractionActvity.class);
                }
                // The purchase screens get the whole bid as a Parcelable under "bid". The record
                // screen gets the int id under "id", and the agreement screen gets it as a String
                // under "bidId".
                Bundle bundle = new Bundle();
                bundle.putParcelable("bid", bid);
                i.putExtras(bundle);
                startActivity(i);
                break;
            case R.id.agreement:
                Intent agreementIntent = new Intent(this, AgreementActvity.class);
                agreementIntent.putExtra("bidId", String.valueOf(bidId));
                startActivity(agreementIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with Store.REQUEST_CODE call performTask; the detail reload itself happens
        // in onStart.
        if (requestCode == Store.REQUEST_CODE) {
            performTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A new listener is created for each request. Its progress dialog is created on onStart and
     * dismissed in onFinish, so onFinish depends on onStart having run first.
     */
    class ScatRequest extends ResponseListener<FinancePlanBidInfo> {
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
            if (dialog == null) {
                dialog = new MyProgressDialog(ScatteredVoteActvity.this);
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
            Log.i("获取散投宝详情失败：" + error.toString());
            ToastUtlis.requestFailToast(ScatteredVoteActvity.this, getString(R.string.get_data_fail));
        }

        @Override
        public void onResponse(FinancePlanBidInfo response) {
            super.onResponse(response);
            // Code 0 fills the screen, -4 sends the user to login, and any other code shows the
            // server message if there is one.
            int code = response.getCode();
            if (code == 0) {
                bid = response.getBid();
                if (bid != null) {
                    // The schedule is read as a double and truncated toward zero, so 87.6 becomes
                    // 87.
                    int schedule = Double.valueOf(bid.getLoanSchedule()).intValue();
                    if (progress != schedule) {
                        progress = schedule;
                        progressBar.setProgress(progress);
                    }
                    // The rate text gets two styles: every character before the trailing "%" uses
                    // style6, and the "%" uses style7. For an apr of 12.5 the text "12.5%" has
                    // length 5, so the spans are [0,4) and [4,5).
                    String apr = bid.getApr() + "%";
                    SpannableString styledText = new SpannableString(apr);
                    int length = apr.length();
                    styledText.setSpan(new TextAppearanceSpan(ScatteredVoteActvity.this, R.style.style6), 0, length - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new TextAppearanceSpan(ScatteredVoteActvity.this, R.style.style7), length - 1,
                            length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    aprTv.setText(styledText, TextView.BufferType.SPANNABLE);
                    dateTv.setText(bid.getPeriod());
                    limitTv.setText(bid.getMinInvestAmount());
                    moneyTv.setText(bid.getLeftAmout());
                    wayTv.setText(bid.getRepayment());
                    cashTypeTv.setText(bid.getCashType());
                    debtTransferFeeTv.setText(bid.getDebtTransferFee());
                    String description = bid.getDescription();
                    if (!TextUtils.isEmpty(description)) {
                        dataTv.setText(description);
                        dataTv.setVisibility(View.VISIBLE);
                    } else {
                        dataTv.setVisibility(View.GONE);
                    }

                    String verfyItems = bid.getVerfyItems();
                    Log.i("verfyItems:   " + verfyItems);
                    // The comma-separated items each become one grid cell, with columns a quarter
                    // of the display width, so 1080 px gives 270. When the string is empty, the
                    // grid keeps whatever adapter it had.
                    if (!TextUtils.isEmpty(verfyItems)) {
                        String[] verfys = verfyItems.split(",");
                        VerfyAdapter adapter = new VerfyAdapter(ScatteredVoteActvity.this,
                                verfys);
                        gridView.setColumnWidth(new DeviceInfo(ScatteredVoteActvity.this).getDisplayWidth() / 4);
                        gridView.setAdapter(adapter);
                    }

                    // A sold-out bid disables the button and shows the full-bid text. Otherwise
                    // the button is re-enabled, so a later refresh can turn it back on.
                    if (!bid.isSellOut()) {
                        purchaseBtn.setEnabled(true);
                        purchaseBtn.setText(getString(R.string.purchase));
                    } else {
                        purchaseBtn.setEnabled(false);
                        purchaseBtn.setText(getString(R.string.full_bid));
                    }
                }
                // The buyer count is set on every code-0 response, even when the response held no
                // bid.
                personTv.setText(String.format(getString(R.string.buy_person), response.getBuyerCount()));

            } else if (code == -4) { //cookies失效
                gotoLoginActivity();
            } else {
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtlis.makeTextShort(ScatteredVoteActvity.this, msg);
                }
            }
        }

    }
}
