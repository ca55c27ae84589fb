// Stub server: product details, agreements, investment records and investing.
package com.evtetra.finance.stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evtetra.finance.stub.StubServer.fail;
import static com.evtetra.finance.stub.StubServer.money;
import static com.evtetra.finance.stub.StubServer.ok;
import static com.evtetra.finance.stub.StubServer.paged;

final class InvestApi {

    static void register(StubServer s) {
        s.route("/invest/getBidAgencyDetail", c -> detail(s.state, c.param("id"), "plan"));
        s.route("/invest/getBidDetail", c -> detail(s.state, c.param("id"), "bid"));
        s.route("/invest/getInvestDeal", c -> {
            State.Product p = product(s.state, c.param("bidId"), null);
            State.Account a;
            try {
                a = c.user();
            } catch (StubServer.Fail f) {
                a = null;
            }
            String investor = a == null ? "__________" : a.realName == null ? a.mobile : a.realName + "（" + a.mobile + "）";
            return ok("dealContent", "<html><head><meta charset=\"utf-8\"></head><body><h3>投资人服务协议</h3>"
                    + "<p>甲方（投资人）：" + investor + "</p><p>乙方：平台运营方</p>"
                    + "<p>甲方自愿通过乙方平台投资「" + p.name + "」，预期年化收益率" + apr(p) + "%，期限" + p.period
                    + "，" + money(p.minAmount) + "元起投，单笔最多" + money(p.maxAmount) + "元"
                    + (p.buyType == 1 ? "" : "，按份购买，每份" + money(p.pieceAmount) + "元") + "。</p>"
                    + "<p>" + (monthly(p) ? "收益按月支付，本金于最后一期随收益" : "到期后本金与收益一次性") + "返还至甲方账户余额。</p>"
                    + "<p>" + p.description + "</p><p>甲方确认投资资金来源合法，并妥善保管交易密码。</p></body></html>");
        });
        s.route("/invest/getBidsInvestRecords", c -> {
            State.Product p = product(s.state, c.param("bidsId"), null);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = p.investments.size() - 1; i >= 0; i--) {
                State.Investment inv = p.investments.get(i);
                rows.add(Map.of("investDate", inv.time, "investAmount", money(inv.amount)));
            }
            return paged(c, "investRecords", rows);
        });
        s.route("/invest/confirmInvest", c -> invest(s.state, c));
    }

    /** FinancePlanBidInfo: the product's PlanBidEntity fields and its buyer count. */
    private static Map<String, Object> detail(State state, String id, String kind) {
        State.Product p = product(state, id, kind);
        Map<String, Object> bid = new LinkedHashMap<>(state.productTerms.getOrDefault(kind, Map.of()));
        bid.put("id", p.id);
        bid.put("name", p.name);
        bid.put("apr", apr(p));
        bid.put("period", p.period);
        bid.put("description", p.description);
        bid.put("buyType", p.buyType);
        bid.put("minInvestAmount", money(p.minAmount));
        bid.put("pieces", (int) (p.leftAmount() / p.pieceAmount));
        bid.put("averageInvestAmount", money(p.pieceAmount));
        bid.put("dealPassword", true);
        bid.put("leftAmout", money(p.leftAmount()));
        bid.put("sellOut", p.sellOut());
        bid.put("loanSchedule", String.valueOf(p.loanSchedule()));
        // per yuan when bought by amount, per piece otherwise
        bid.put("expectedRevenue", interest(p, p.buyType == 1 ? 1 : p.pieceAmount));
        bid.put("sign", sign(p));
        return ok("bid", bid, "buyerCount", p.buyerCount());
    }

    private static Map<String, Object> invest(State state, StubServer.Call c) {
        State.Account a = c.user();
        State.Product p = product(state, c.param("bidId"), null);
        if (!sign(p).equals(c.param("sign"))) throw fail(1, "产品信息有误，请刷新后重试");
        if (p.sellOut()) throw fail(1, "该产品已售罄");
        double amount, left = p.leftAmount();
        try {
            amount = Double.parseDouble(c.param("investAmount"));
        } catch (RuntimeException e) {
            throw fail(1, "请输入正确的投资金额");
        }
        if (!(amount >= p.minAmount)) throw fail(1, money(p.minAmount) + "元起投");
        if (amount > left) throw fail(1, "最多可投资" + money(left) + "元");
        if (amount > p.maxAmount) throw fail(1, "单笔最多投资" + money(p.maxAmount) + "元");
        if (p.buyType != 1 && new BigDecimal(c.param("investAmount")).remainder(BigDecimal.valueOf(p.pieceAmount)).signum() != 0) throw fail(1, "请按份购买，每份" + money(p.pieceAmount) + "元");
        if (amount > a.balance) throw fail(1, "账户余额不足");
        if (a.payPassword == null) throw fail(1, "请先设置交易密码");
        if (!a.payPassword.equals(c.param("dealPwd"))) throw fail(1, "交易密码错误");

        LocalDateTime now = LocalDateTime.now();
        String time = now.format(AssetsApi.TIME);
        a.balance = cents(a.balance - amount);
        State.Investment inv = new State.Investment();
        inv.accountId = a.id;
        inv.mobile = a.mobile;
        inv.time = time;
        inv.amount = amount;
        p.investments.add(inv);

        State.Holding h = new State.Holding();
        for (State.Account other : state.accounts) for (State.Holding o : other.holdings) h.id = Math.max(h.id, o.id);
        h.id++;
        h.productId = p.id;
        h.amount = amount;
        h.time = time;
        int n = monthly(p) ? term(p) : 1;
        for (int k = 1; k <= n; k++) {
            State.Bill b = new State.Bill();
            b.period = k;
            LocalDate day = now.toLocalDate();
            b.receiveDate = (monthly(p) ? day.plusMonths(k) : day.plusDays(term(p))).toString();
            b.receiveAmount = cents(interest(p, amount) / n + (k == n ? amount : 0));
            h.bills.add(b);
        }
        a.holdings.add(h);

        State.FundRecord f = new State.FundRecord();
        f.time = time;
        f.detail = "投资" + p.name;
        f.change = -amount;
        f.balance = a.balance;
        a.fundRecords.add(f);

        State.Message m = new State.Message();
        for (State.Message o : a.messages) m.id = Math.max(m.id, o.id);
        m.id++;
        m.title = "投资成功";
        m.content = "您已成功投资「" + p.name + "」" + money(amount) + "元，预期年化收益率" + apr(p) + "%，期限" + p.period
                + "，首期回款日" + h.bills.get(0).receiveDate + "。";
        m.time = time;
        a.messages.add(m);
        return ok("leftAmout", money(p.leftAmount()), "loanSchedule", String.valueOf(p.loanSchedule()));
    }

    private static State.Product product(State state, String id, String kind) {
        State.Product p;
        try {
            p = state.product(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            throw fail(1, "产品不存在");
        }
        if (kind != null && !p.kind.equals(kind)) throw fail(1, "产品不存在");
        return p;
    }

    /** A period is "N个月" (monthly bills) or "N天" (one bill at the end). */
    private static boolean monthly(State.Product p) {
        return p.period.endsWith("个月");
    }

    private static int term(State.Product p) {
        return Integer.parseInt(p.period.replaceAll("\\D", ""));
    }

    /** Interest that the amount earns over the whole period. */
    private static double interest(State.Product p, double amount) {
        return amount * p.apr / 100 * term(p) / (monthly(p) ? 12.0 : 365.0);
    }

    private static String apr(State.Product p) {
        return BigDecimal.valueOf(p.apr).stripTrailingZeros().toPlainString();
    }

    /** Ties an order to the product it was read from. */
    private static String sign(State.Product p) {
        return Integer.toHexString((p.id + ":" + p.name).hashCode());
    }

    private static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
