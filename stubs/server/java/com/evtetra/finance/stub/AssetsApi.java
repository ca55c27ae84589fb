// Stub server: the assets summary, holdings, bills and fund records.
package com.evtetra.finance.stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evtetra.finance.stub.StubServer.money;
import static com.evtetra.finance.stub.StubServer.fail;
import static com.evtetra.finance.stub.StubServer.ok;
import static com.evtetra.finance.stub.StubServer.paged;
import static com.evtetra.finance.stub.StubServer.row;

final class AssetsApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        // Income accrues daily from each holding's rate; a finished holding has earned what its bills paid.
        s.route("/account/getUserAsset", c -> {
            State.Account a = c.user();
            LocalDate today = LocalDate.now();
            double investing = 0, yesterday = 0, income = 0;
            for (State.Holding h : a.holdings) {
                if (h.finished) {
                    for (State.Bill b : h.bills) income += b.receiveAmount;
                    income -= h.amount;
                    continue;
                }
                double daily = h.amount * s.state.product(h.productId).apr / 100 / 365;
                long days = ChronoUnit.DAYS.between(LocalDateTime.parse(h.time, TIME).toLocalDate(), today);
                investing += h.amount;
                income += daily * days;
                if (days > 0) yesterday += daily;
            }
            return ok("balance", money(a.balance), "yestodayIncomeTotal", money(yesterday), "allIncomeTotal", money(income),
                    "allAsset", money(a.balance + investing), "investingAmount", money(investing),
                    "yestoday", today.minusDays(1).toString(), "verified", a.bankCard != null,
                    "userBankInfo", a.bankCard != null || a.enteredCard != null, "rechargeLowest", s.state.rechargeLowest,
                    "bankRechargeHighest", s.state.rechargeHighest);
        });
        s.route("/invest/getInvestingBidAgency", c -> paged(c, "investingRecord4Agencys", holdings(s.state, c.user(), "plan", false)));
        s.route("/invest/getInvestedBidAgency", c -> paged(c, "investedRecord4Agencys", holdings(s.state, c.user(), "plan", true)));
        s.route("/invest/getInvestingBid", c -> paged(c, "investingRecord4Bids", holdings(s.state, c.user(), "bid", false)));
        s.route("/invest/getInvestedBid", c -> paged(c, "investedRecord4Bid", holdings(s.state, c.user(), "bid", true)));
        s.route("/invest/getUserBidsInvestingRecords", c -> paged(c, "investRecords", records(c.user(), false)));
        s.route("/invest/getUserBidsInvestedRecords", c -> paged(c, "investRecords", records(c.user(), true)));
        s.route("/invest/getInvestBill", c -> {
            State.Account a = c.user();
            for (State.Holding h : a.holdings) {
                if (!String.valueOf(h.id).equals(c.param("id"))) continue;
                List<Map<String, Object>> rows = new ArrayList<>();
                for (State.Bill b : h.bills) {
                    rows.add(row("period", String.valueOf(b.period), "receiveDate", b.receiveDate,
                            "receiveAmount", money(b.receiveAmount), "status", b.received ? "已收" : "待收"));
                }
                return paged(c, "investBills", rows);
            }
            throw fail(1, "投资记录不存在");
        });
        s.route("/invest/getTransactionRecords", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (State.FundRecord f : c.user().fundRecords) {
                rows.add(0, row("time", f.time, "detail", f.detail,
                        "moneyChange", (f.change > 0 ? "+" : "") + money(f.change), "balance", money(f.balance)));
            }
            return paged(c, "userDetails", rows);
        });
        // The seed's past holdings and fund records, by mobile.
        if (s.state.assets != null) s.state.assets.forEach((mobile, past) -> {
            s.state.account(mobile).holdings.addAll(past.holdings);
            s.state.account(mobile).fundRecords.addAll(past.fundRecords);
        });
    }

    /** The rows of the user's holdings of a kind, newest first, amounts from its bills; scattered investing rows carry the holding id. */
    private static List<Map<String, Object>> holdings(State state, State.Account a, String kind, boolean finished) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Holding h : a.holdings) {
            State.Product p = state.product(h.productId);
            if (!p.kind.equals(kind) || h.finished != finished) continue;
            double received = 0, receiving = 0;
            for (State.Bill b : h.bills) {
                if (b.received) received += b.receiveAmount;
                else receiving += b.receiveAmount;
            }
            Map<String, Object> r = row("name", p.name,
                    "apr", BigDecimal.valueOf(p.apr).stripTrailingZeros().toPlainString(),
                    "investAmount", money(h.amount), "receivedAmount", money(received));
            if (!finished) r.put("receivingAmount", money(receiving));
            if (!finished && kind.equals("bid")) r.put("id", String.valueOf(h.id));
            rows.add(0, r);
        }
        return rows;
    }

    /** The user's investments (InvestRecordsEntity rows), newest first. */
    private static List<Map<String, Object>> records(State.Account a, boolean finished) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Holding h : a.holdings) {
            if (h.finished == finished) rows.add(0, row("investDate", h.time, "investAmount", money(h.amount)));
        }
        return rows;
    }
}
