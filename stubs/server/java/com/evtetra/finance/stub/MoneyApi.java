// Stub server: bank cards, payment orders (bind card, recharge, both) applied on the plugin's result, and withdrawal.
package com.evtetra.finance.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.evtetra.finance.stub.StubServer.fail;
import static com.evtetra.finance.stub.StubServer.money;
import static com.evtetra.finance.stub.StubServer.ok;

final class MoneyApi {

    private static int orders;

    static void register(StubServer s) {
        State state = s.state;
        s.route("/user/getDictBanksCol", c -> ok("bankInfo", state.banks));
        // The bound card, else the details entered for a binding not paid yet.
        s.route("/account/getUserBankInfo", c -> {
            State.Account a = c.user();
            State.BankCard card = a.bankCard != null ? a.bankCard : a.enteredCard;
            Map<String, Object> m = new LinkedHashMap<>();
            if (card != null) {
                m.put("realityName", a.realName);
                m.put("idNumber", a.identityId);
                m.put("bankName", card.bankName);
                m.put("bankCode", card.bankCode);
                m.put("account", card.cardNo);
                m.put("mobile", card.phone);
            }
            return ok("bankAccount", card == null ? null : m);
        });
        s.route("/user/bindUserBankAccount", c -> {
            State.Account a = c.user();
            if (a.bankCard != null) return ok("data", Map.of("RetCode", "F023", "RetMsg", "银行卡已绑定"));
            return order(state, a, enter(state, c, a), 0, "绑定银行卡");
        });
        s.route("/account/appRecharge", c -> {
            State.Account a = c.user();
            if (a.bankCard == null) throw fail(1, "请先绑定银行卡");
            return order(state, a, null, recharge(state, c), "账户充值");
        });
        s.route("/account/appBindUserBankCardRecharage", c -> {
            State.Account a = c.user();
            if (a.bankCard != null) throw fail(1, "已绑定银行卡，请直接充值");
            double amount = recharge(state, c);
            return order(state, a, enter(state, c, a), amount, "绑卡充值");
        });
        // json is the plugin's result; only a paid one applies its order.
        s.route("/user/confirmBindBankCardState", c -> {
            State.Account a = c.user();
            JsonObject r = JsonParser.parseString(c.param("json")).getAsJsonObject();
            String id = r.has("MerchOrderId") ? r.get("MerchOrderId").getAsString() : "";
            State.Order o = state.orders.get(id);
            if (o == null || o.account != a) throw fail(1, "订单不存在");
            if (!r.has("respCode") || !"0000".equals(r.get("respCode").getAsString())) throw fail(1, "订单未支付");
            state.orders.remove(id);
            if (o.card != null) {
                a.bankCard = o.card;
                a.enteredCard = null;
                message(state, a, "银行卡绑定成功", "您尾号" + tail(o.card) + "的" + o.card.bankName + "银行卡已绑定成功。");
            }
            if (o.amount > 0) {
                a.balance += o.amount;
                record(a, "充值", o.amount);
                message(state, a, "充值成功", "您已成功充值" + money(o.amount) + "元，账户余额" + money(a.balance) + "元。");
            }
            return ok();
        });
        s.route("/account/getWithdrawInfo", c -> {
            State.Account a = c.user();
            if (a.bankCard == null) throw fail(1, "请先绑定银行卡");
            return ok("account", a.bankCard.cardNo, "bankName", a.bankCard.bankName, "verified", true,
                    "balance", money(a.balance), "maxWithdrawMoney", money(a.balance), "hasPayPassword", a.payPassword != null);
        });
        s.route("/account/appWithdraw", c -> {
            State.Account a = c.user();
            if (a.bankCard == null) throw fail(1, "请先绑定银行卡");
            if (a.payPassword == null) throw fail(1, "请先设置交易密码");
            if (!a.payPassword.equals(c.param("payPassword"))) throw fail(1, "交易密码错误");
            double amount = amount(c);
            if (amount > a.balance) throw fail(1, "余额不足");
            a.balance -= amount;
            record(a, "提现", -amount);
            message(state, a, "提现申请已提交", "您申请提现" + money(amount) + "元至尾号" + tail(a.bankCard) + "的银行卡，预计1-3个工作日到账。");
            return ok();
        });
    }

    /** The card details of the request, kept on the account as entered. */
    private static State.BankCard enter(State state, StubServer.Call c, State.Account a) {
        if (a.realName == null) throw fail(1, "请先实名认证");
        State.BankCard card = new State.BankCard();
        for (State.Bank b : state.banks) {
            if (String.valueOf(b.bankCode).equals(c.param("bankCode"))) {
                card.bankCode = b.bankCode;
                card.bankName = b.bankName;
            }
        }
        card.cardNo = c.param("account");
        card.phone = c.param("mobile");
        if (card.bankName == null) throw fail(1, "请选择银行");
        if (card.cardNo == null || !card.cardNo.matches("\\d{12,19}")) throw fail(1, "银行卡号有误");
        if (card.phone == null || !card.phone.matches("1\\d{10}")) throw fail(1, "手机号有误");
        a.enteredCard = card;
        return card;
    }

    private static double recharge(State state, StubServer.Call c) {
        double amount = amount(c);
        if (amount < state.rechargeLowest) throw fail(1, "充值金额不能低于" + money(state.rechargeLowest) + "元");
        if (amount > state.rechargeHighest) throw fail(1, "充值金额不能高于" + money(state.rechargeHighest) + "元");
        return amount;
    }

    private static double amount(StubServer.Call c) {
        try {
            double amount = Double.parseDouble(c.param("amount"));
            if (amount > 0) return amount;
        } catch (NumberFormatException | NullPointerException e) {
            // answered below
        }
        throw fail(1, "请输入正确的金额");
    }

    private static Map<String, Object> order(State state, State.Account a, State.BankCard card, double amount, String desc) {
        State.Order o = new State.Order();
        o.account = a;
        o.card = card;
        o.amount = amount;
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        String id = now + String.format("%04d", ++orders);
        state.orders.put(id, o);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("RetCode", "0000");
        data.put("RetMsg", "下单成功");
        data.put("MerchOrderId", id);
        if (amount > 0) data.put("Amount", money(amount));
        data.put("OrderDesc", desc);
        data.put("TradeTime", now);
        return ok("data", data);
    }

    private static void record(State.Account a, String detail, double change) {
        State.FundRecord f = new State.FundRecord();
        f.time = LocalDateTime.now().format(AssetsApi.TIME);
        f.detail = detail;
        f.change = change;
        f.balance = a.balance;
        a.fundRecords.add(f);
    }

    private static void message(State state, State.Account a, String title, String content) {
        State.Message m = new State.Message();
        m.id = state.accounts.stream().flatMap(x -> x.messages.stream()).mapToInt(x -> x.id).max().orElse(0) + 1;
        m.title = title;
        m.content = content;
        m.time = LocalDateTime.now().format(AssetsApi.TIME);
        a.messages.add(m);
    }

    private static String tail(State.BankCard card) {
        return card.cardNo.substring(card.cardNo.length() - 4);
    }
}
