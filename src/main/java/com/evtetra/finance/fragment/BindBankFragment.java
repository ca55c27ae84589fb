/*
 * Lets a signed-in user bind a bank card to their account. The form is filled from stored identity
 * data, or from the server's current bank record, and a list of banks is fetched to pick from. If
 * the user is not yet verified, their real name and ID number are checked first. The card details
 * are then sent, and the server's signed request is handed to the Payeco payment plugin. Every
 * request goes through the hosting BankCardActvity's executeRequest with the saved cookie as a
 * header. Each reply lands in an inner listener that updates fields shared with the fragment, such
 * as bankName, bankCode, banks and dialog.
 */
package com.evtetra.finance.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.BankCardActvity;
import com.evtetra.finance.activity.LoginActivity;
import com.evtetra.finance.application.FinanceActivity;
import com.evtetra.finance.bean.BankBean;
import com.evtetra.finance.bean.BankInfoBean;
import com.evtetra.finance.bean.OpenBankBean;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.StoreHelper;
import com.evtetra.finance.utils.ToastUtlis;
import com.evtetra.finance.view.ActionSheetDialog;
import com.evtetra.finance.view.MyProgressDialog;
import com.evtetra.finance.view.Mydialog;
import com.android.volley.VolleyError;
import com.evtetra.finance.volley.toolbox.StringRequest;
import com.payeco.android.plugin.PayecoPluginPayCallBack;
import com.payeco.android.plugin.PayecoPluginPayIn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankFragment extends Fragment implements View.OnClickListener {
    private TextView chooseTv;
    private TextView remindTv;
    private Button bindBtn;
    private EditText nameEt, phoneEt, idNumEt, bankNubEt;
    /**
     * Progress dialog shared by AuthNameRequest and BindBankRequest, created by whichever of them
     * starts first; the two list-loading listeners keep their own dialogs instead.
     */
    private MyProgressDialog dialog;
    private String name;
    private String bankNum;
    private String idNum;
    private String phone;
    /**
     * Non-empty only after a bank is picked in the sheet or loaded from the user's bank record;
     * onClick treats an empty value as "no bank chosen".
     */
    private String bankName;
    /**
     * Banks offered in the picker, filled by BankNameRequest; stays null until that reply arrives,
     * which is why the choose tap checks it before opening the sheet.
     */
    private List<OpenBankBean> banks;
    private ActionSheetDialog banksDialog;
    private User user;
    private String cookie;
    private StoreHelper userStore;
    /**
     * Read once in initData; AuthNameRequest later writes the stored flag but not this field, so
     * within one fragment instance a second bind tap still goes through auth().
     */
    private boolean isAuth;
    /**
     * Code of the chosen bank, set by the picker or by the loaded bank record; it is 0 until one
     * of those runs, and bindBank sends it as text.
     */
    private int bankCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_bank, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        nameEt = (EditText) view.findViewById(R.id.name);
        idNumEt = (EditText) view.findViewById(R.id.id_num);
        chooseTv = (TextView) view.findViewById(R.id.choose_bank);
        bankNubEt = (EditText) view.findViewById(R.id.bank_id);
        bindBtn = (Button) view.findViewById(R.id.bind);
        phoneEt = (EditText) view.findViewById(R.id.phone);
        remindTv = (TextView) view.findViewById(R.id.remind);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first: it loads cookie and userStore, which performTask and every
        // request builder read, so reversing the order would dereference a null store.
        initData();
        setListern();
        performTask();
    }

    private void performTask() {
        // A stored true flag means the user already has bank details on the server, so the form is
        // filled from them; otherwise only the bank list is fetched.
        if (userStore.getBoolean("userBankInfo")) {
            getUserBankInfo();
        } else {
            getBankName();
        }
    }

    private void getUserBankInfo() {
        // Each endpoint URL is the base address followed by a path constant; the reply is parsed
        // into the type given by the TypeToken before reaching the listener.
        String bankUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.USER_BANK_INFO).toString();
        ApiParams header = new ApiParams().with("cookie", cookie);
        ((BankCardActvity) getActivity()).executeRequest(new PostRequest(bankUrl, null, header, new
                TypeToken<BankBean>() {}
                .getType(), new BankInfoRequest()));
    }

    private void getBankName() {
        String bankUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.BANK_COL).toString();
        ApiParams header = new ApiParams().with("cookie", cookie);
        ((BankCardActvity) getActivity()).executeRequest(new PostRequest(bankUrl, null, header, new
                TypeToken<BankInfoBean>() {}.getType(), new BankNameRequest()));
    }

    private void setListern() {
        chooseTv.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
    }

    private void initData() {
        user = new User(getActivity());
        cookie = user.getCookie();
        userStore = user.getStore();
        isAuth = userStore.getBoolean("isAuth");
        // For a verified user the name and ID number come from the store and are locked, so
        // bindBank can skip the auth() step.
        if (isAuth) {
            nameEt.setText(userStore.getString("realName"));
            idNumEt.setText(userStore.getString("identityId"));
            nameEt.setEnabled(false);
            idNumEt.setEnabled(false);
        }
        String mark = getString(R.string.remaind);
        // The span start is length-12, so the reminder string must have at least 12 characters, or
        // setSpan gets a negative start and throws.
        int length=mark.length();
        SpannableStringBuilder style = new SpannableStringBuilder(mark);
        RemaindSpan span = new RemaindSpan();
        // the last 12 characters of the reminder are clickable
        style.setSpan(span, length-12, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        remindTv.setText(style);
        // A transparent highlight stops the tapped span from flashing a background colour.
        remindTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and
        // RemaindSpan.onClick would never run.
        remindTv.setMovementMethod(LinkMovementMethod.getInstance());
    }




    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind:
                // The trimmed values are copied into fields because auth() and bindBank() send
                // them later, from callbacks, rather than rereading the views.
                name = nameEt.getText().toString().trim();
                idNum = idNumEt.getText().toString().trim();
                bankNum = bankNubEt.getText().toString().trim();
                phone = phoneEt.getText().toString().trim();
                // Checks run in order bank, card number, phone, and the first empty one is
                // reported; name and ID number are not checked here and go to the server as
                // entered.
                if (TextUtils.isEmpty(bankName)) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.choose_bank2);
                } else if (TextUtils.isEmpty((bankNum))) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.input_bank_id);
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtlis.makeTextShort(getActivity(), R.string.bank_phone);
                } else if (isAuth) {
                    bindBank();
                //check the name idnumber
                } else {
                   auth();
                }
                break;

            case R.id.choose_bank:
                // The cached list opens the sheet at once; otherwise it is fetched again, and
                // BankNameRequest opens the sheet itself only when the stored userBankInfo flag is
                // true.
                if (banks != null && banks.size() > 0) {
                    seclectBank();
                } else {
                    getBankName();

                }
                break;

            default:
                break;
        }
    }

    private void auth(){
        ApiParams params =new ApiParams().with("realityName",name).with("idNumber",idNum);
        // The cookie is read from the User object again here rather than taken from the cached
        // field.
        ApiParams header=  new ApiParams().with("cookie",user.getCookie());
        String authUrl =new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.AUTHENT).toString();
        ((BankCardActvity)getActivity()).executeRequest(new PostRequest(authUrl,params,header,new TypeToken<SmsCodeBean>(){
        }.getType(),new AuthNameRequest()));

    }

    private void bindBank() {
        String bindBankUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.BIND_BANK).toString();
        ApiParams header = new ApiParams().with("cookie", cookie);
        // The card details are sent as form parameters; the reply is handled by BindBankRequest as
        // a raw string because its data field carries JSON of its own.
        ApiParams params = new ApiParams().with("realityName", name).with("idNumber", idNum).with
                ("bankName", bankName).with("bankCode", String.valueOf(bankCode)).with("account",
                bankNum).with("mobile", phone);
        ((BankCardActvity) getActivity()).executeRequest(new StringRequest(bindBankUrl, params, header, new
                BindBankRequest()));

    }

    /**
     * Forwards the plugin's raw result string to the server under the key "json"; the listener
     * only logs the outcome, so nothing the user sees depends on it.
     */
    private void notifyServer(String json){
        String bindBankUrl = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.BANK_STATE).toString();
        ApiParams header = new ApiParams().with("cookie", cookie);
        ApiParams params = new ApiParams().with("json", json);
        ((BankCardActvity) getActivity()).executeRequest(new StringRequest(bindBankUrl, params, header, new
                NodifyRequest()));
    }




    private void seclectBank() {
        // The sheet and its items are built only on the first call, from the banks list as it was
        // then, and later calls just show the same dialog.
        if (banksDialog == null) {
            banksDialog = new ActionSheetDialog(getActivity());
            banksDialog.builder();
            banksDialog.setTitle(getString(R.string.choose_bank2));
            banksDialog.setCancelable(false);
            banksDialog.setCanceledOnTouchOutside(false);
            for (int i = 0; i < banks.size(); i++) {
                String name = banks.get(i).getBankName();
                banksDialog.addSheetItem(name, ActionSheetDialog.SheetItemColor.Blue, new
                        ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The sheet reports items starting from 1, so which is shifted
                                // down; tapping the first bank gives which = 1 and reads
                                // banks.get(0).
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
     * Starts the given activity on top without finishing this one.
     */
    protected void gotoActivity(Class mClass) {
        Intent intent = new Intent(getActivity(), mClass);
        startActivity(intent);
    }

    /**
     * Fills the form from the user's existing bank record; it keeps its own progress dialog,
     * created on first start and dismissed when the request finishes.
     */
    class BankInfoRequest extends ResponseListener<BankBean> {
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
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
            super.onErrorResponse(error);
            Log.i("用户银行信息银行：" + error.toString());
        }

        @Override
        public void onResponse(BankBean response) {
            super.onResponse(response);
            // Code 0 is success and -4 sends the user to log in through the host activity; any
            // other code leaves the form as it was, with no message.
            int code = response.getCode();
            if (code == 0) {
                BankBean.BankAccountEntity bankAccount = response.getBankAccount();
                if (bankAccount != null) {
                    String realityName = bankAccount.getRealityName();
                    // A non-empty real name in the record counts as proof of verification: it is
                    // saved to the store with isAuth and the identity fields are locked.
                    if (!TextUtils.isEmpty(realityName)) {
                        String idNumber = bankAccount.getIdNumber();
                        nameEt.setText(realityName);
                        idNumEt.setText(idNumber);
                        userStore.setString("realName", realityName);
                        userStore.setString("identityId", idNumber);
                        userStore.setBoolean("isAuth", true);
                        nameEt.setEnabled(false);
                        idNumEt.setEnabled(false);
                    }
                    // The bank fields are filled even when no real name came back, so bankName
                    // becomes non-empty and the bind check passes without opening the picker.
                    bankName = bankAccount.getBankName();
                    bankCode=bankAccount.getBankCode();
                    chooseTv.setText(bankName);
                    bankNubEt.setText(bankAccount.getAccount());
                    phoneEt.setText(bankAccount.getMobile());
                }
            }else if (code==-4){
                ((FinanceActivity)getActivity()).gotoLoginActivity();
            }
        }
    }

    class BankNameRequest extends ResponseListener<BankInfoBean> {
        private MyProgressDialog dialog;

        @Override
        public void onStart() {
            super.onStart();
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
            super.onErrorResponse(error);
            Log.i("获取银行：" + error.toString());
            // Only this list request shows a toast on network failure; BankInfoRequest just logs.
            ToastUtlis.requestFailToast(getActivity(), getString(R.string.get_bank_fail));
        }

        @Override
        public void onResponse(BankInfoBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // The list replaces any earlier one, but a sheet already built keeps its original
                // item names.
                banks = response.getBankInfo();
                if(userStore.getBoolean("userBankInfo")){
                    seclectBank();
                }

            } else if (code == -4) {
                ((FinanceActivity) getActivity()).gotoLoginActivity();
            }

        }
    }

    /**
     * Handles the bind reply and drives the payment plugin; it uses the fragment's shared dialog
     * rather than one of its own.
     */
    class BindBankRequest extends ResponseListener<String> {
        @Override
        public void onStart() {
            super.onStart();
            if (dialog == null) {
                dialog = new MyProgressDialog(getActivity());
            }
            // AuthNameRequest dismisses the shared dialog before it calls bindBank(), so it is
            // shown again here.
            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            dialog.dismissProgress();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            Log.i("绑卡失败：" + error.toString());
             ToastUtlis.makeTextShort(getActivity(), R.string.get_data_fail);
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            Log.i("绑定银行卡：" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                // On code 0 the data field holds a JSON string; when data is missing or empty
                // nothing is shown and the form stays put.
                if (code == 0) {
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject dataJson = new JSONObject(data);
                            // RetCode "0000" means the server produced a plugin request; any other
                            // value, or none, falls to the else branch below.
                            if (dataJson.has("RetCode") && "0000".equals(dataJson.getString
                                    ("RetCode"))) {
                                // RetCode and RetMsg are removed so that only the remaining fields
                                // are serialised and passed to the plugin as the request string.
                                dataJson.remove("RetCode");
                                dataJson.remove("RetMsg");
                                String upPayReqString = dataJson.toString();
                                Map<String, Object> params = new HashMap<String, Object>();
                                // The plugin receives three entries: the environment value as
                                // given, the request string, and this app's package name.
                                params.put("Environment", "01");
                                params.put("upPay.Req", upPayReqString); //收银台返回的请求串【必填】
                                params.put("thePackageName", getActivity().getPackageName());
                                Log.i("包名：" + getActivity().getPackageName());
                                PayecoPluginPayIn.doPay(getActivity(), params, new
                                        PayecoPluginPayCallBack() {

                                            @Override
                                            public void callBack(String result, String
                                                    errCode, String errMsg) {
                                                Log.i("错误：" + errMsg);
                                                // A non-null errCode means the plugin itself failed,
                                                // so its code and message are shown and the server
                                                // is not notified.
                                                if (errCode != null) {
                                                    ToastUtlis.makeTextShort(getActivity(),
                                                            String.format("发生异常，错误码：%s，错误描述：%s",
                                                                    errCode, errMsg));
                                                } else {
                                                    Log.i("插件返回的结果：" + result);
                                                    // The server is told about every result from the
                                                    // plugin, including cancels and unknown codes,
                                                    // before the result is parsed here.
                                                    notifyServer(result);
                                                    try {
                                                        JSONObject obj = new JSONObject(result);
                                                        // respCode and respDesc are both read with
                                                        // getString, so if either key is missing the catch
                                                        // below shows the result as faulty data.
                                                        String code = obj.getString("respCode");
                                                        //商户应答码描述。
                                                        obj.getString("respDesc");
                                                        // W101 is reported as a cancelled binding; respCodes
                                                        // outside this and the success list below show
                                                        // nothing.
                                                        if ("W101".equals(code)) {
                                                            ToastUtlis.makeTextShort(getActivity(),
                                                                    "取消绑卡");
                                                        } else if ("0000".equals(code) || "T425"
                                                                .equals(code) || "T212".equals
                                                                (code) || "0051".equals(code) ||
                                                                "U011"
                                                                        .equals(code) || "F023"
                                                                .equals(code)) {
                                                            // Each code in this list is handled as a successful
                                                            // binding: the screen switches to BankCardFragment
                                                            // inside R.id.content, and the stored flag is set.
                                                            ToastUtlis.makeTextShort(getActivity(),
                                                                    getString(R.string
                                                                            .bind_card_sud));
                                                            getFragmentManager()
                                                                    .beginTransaction()
                                                                    .replace(R.id.content, new
                                                                            BankCardFragment())
                                                                    .commit();
                                                            userStore.setBoolean("bankVerified", true);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        ToastUtlis.makeTextShort(getActivity(), "返回数据有误:" + result);
                                                    }
                                                }
                                            }
                                        }
                                );
                            } else {
                                // getString throws when RetCode is missing; the outer catch then
                                // shows the reply as faulty data.
                                String retCode = dataJson.getString("RetCode");
                                // F023 counts as success even without a plugin run, leading to the
                                // same fragment swap and stored flag as the plugin path.
                                if ("F023".equals(retCode)) {
                                    ToastUtlis.makeTextShort(getActivity(),
                                            getString(R.string.bind_card_sud));
                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.content, new
                                                    BankCardFragment())
                                            .commit();
                                    userStore.setBoolean("bankVerified", true);
                                } else if (dataJson.has("RetMsg")) {
                                    ToastUtlis.makeTextShort(getActivity(), dataJson.getString
                                            ("RetMsg"));
                                } else {
                                    ToastUtlis.makeTextShort(getActivity(), "返回数据有误:" + data);
                                }

                            }
                        }
                    }
                } else if (code == -4) {
                    // A -4 code opens LoginActivity directly, where the other listeners go through
                    // the host's gotoLoginActivity.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    // For other codes the server's msg is shown only when present and non-empty;
                    // otherwise the tap gives no feedback.
                    if (jsonObject.has("msg")) {
                        String msg = jsonObject.getString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtlis.makeTextShort(getActivity(), msg);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any parse failure in the reply, including a missing code or RetCode, shows the
                // whole raw response.
                e.printStackTrace();
                ToastUtlis.makeTextShort(getActivity(), "返回数据有误:" + response);
            }


        }
    }

    /**
     * Listener for notifyServer that only logs; it shows no dialog and no toast, so the plugin
     * result flow continues regardless of its outcome.
     */
    class NodifyRequest extends ResponseListener<String>{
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
            Log.i("通知服务器失败："+error.toString());
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            Log.i("通知服务器："+response);
        }
    }

    /**
     * Verifies the entered real name and ID number; on success it stores them as verified and goes
     * straight on to bindBank(), so one tap can send two requests.
     */
    class AuthNameRequest extends ResponseListener<SmsCodeBean> {

        @Override
        public void onStart() {
            super.onStart();
            // The shared dialog is made once, so a repeated attempt shows the same one; BindBankRequest reuses it.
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
            super.onErrorResponse(error);
            ToastUtlis.requestFailToast(getActivity(),getString(R.string.auth_fail));
        }

        @Override
        public void onResponse(SmsCodeBean response) {
            super.onResponse(response);
            int code = response.getCode();
            if (code == 0) {
                // The name and ID saved here are the values captured in onClick, not a server
                // echo.
                StoreHelper store = user.getStore();
                store.setString("realName", name);
                store.setString("identityId", idNum);
                store.setBoolean("isAuth", true);
                bindBank();
            } else if(code==-4){
                // Unlike BankInfoRequest, a -4 here starts LoginActivity through gotoActivity
                // rather than the host's login method.
                gotoActivity(LoginActivity.class);
            } else {
                // Failures with an empty message show nothing, leaving the form unchanged.
                String msg = response.getMsg();
                if(!TextUtils.isEmpty(msg)){
                    ToastUtlis.makeTextShort(getActivity(),msg);
                }
            }
        }
    }

    /**
     * Styles the clickable tail of the reminder text in blue without an underline, and opens a
     * Mydialog when tapped.
     */
    private class RemaindSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getActivity().getResources().getColor(R.color.blue2));  //设置文本颜色
            ds.setUnderlineText(false);      //去掉下划线
        }

        @Override
        public void onClick(View widget) {
            // A new dialog is created on each tap rather than reused.
            Mydialog mydialog = new Mydialog(getActivity());
            mydialog.show();
        }
    }

}
