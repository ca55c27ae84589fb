// Stub server: the assets summary, holdings, bills and fund records.
package com.evtetra.finance.stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import static com.evtetra.finance.stub.StubServer.money;
import static com.evtetra.finance.stub.StubServer.ok;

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
    }
}
