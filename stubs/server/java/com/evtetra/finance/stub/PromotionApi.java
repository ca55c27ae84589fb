// Stub server: the spread link, members, invite codes and invited members.
package com.evtetra.finance.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.evtetra.finance.stub.StubServer.money;
import static com.evtetra.finance.stub.StubServer.ok;
import static com.evtetra.finance.stub.StubServer.paged;
import static com.evtetra.finance.stub.StubServer.row;

/*
 * The rules:
 * - What an account invested is the sum of its holdings' amounts (finished ones too).
 * - Members of A: accounts whose inviterCode is A's inviteCode or one of A's wealth-circle codes.
 * - A member earns A a reward of cpsRate percent of what the member invested.
 * - Wealth-circle codes of A: "<inviteCode>-0", given by the platform on registering (type 2), and
 *   "<inviteCode>-k" (type 1), earned when A's invested total (holdings in time order) reaches
 *   k * wealthCodeAmount. A code is used (status 2) once an account names it as its inviterCode.
 */
final class PromotionApi {

    static void register(StubServer s) {
        State st = s.state;
        s.route("/account/getSpreadLink", c -> {
            State.Account a = c.user();
            String rate = money(st.cpsRate);
            return ok("spreadLink", c.baseUrl() + "/register?inviteCode=" + a.inviteCode,
                    "breaf", "好友通过您的推广链接或邀请码注册并投资，您可获得好友投资金额" + rate + "%的奖励。",
                    "settleUpWay", "奖励按好友累计投资金额的" + rate + "%计算，计入累计奖励。");
        });
        s.route("/account/getUserCpsMember", c -> {
            State.Account a = c.user();
            String source = c.param("source");
            List<Map<String, Object>> rows = new ArrayList<>();
            int byCode = 0, byLink = 0;
            double income = 0;
            for (State.Account m : members(st, a)) {
                boolean link = "link".equals(m.inviteSource);
                if (link) byLink++;
                else byCode++;
                double reward = invested(m) * st.cpsRate / 100;
                income += reward;
                if ("1".equals(source) && !link || "2".equals(source) && link) continue;
                rows.add(row("userName", m.mobile, "time", m.registerTime, "reward", money(reward),
                        "source", link ? "链接注册" : "邀请码注册"));
            }
            Map<String, Object> r = paged(c, "userCpsMembers", rows);
            r.put("totalCount", byCode + byLink);
            r.put("inviteCodeCount", byCode);
            r.put("linkSpreadCount", byLink);
            r.put("allIncome", money(income));
            return r;
        });
        s.route("/account/getUserWealthcircle", c -> {
            State.Account a = c.user();
            String status = c.param("status"), type = c.param("type");
            List<Map<String, Object>> all = codes(st, a), rows = new ArrayList<>();
            for (Map<String, Object> code : all) {
                Object t = code.remove("type");
                boolean unused = (Boolean) code.get("statsFlag");
                if (type != null && !type.equals(t)
                        || "1".equals(status) && !unused || "2".equals(status) && unused) continue;
                rows.add(code);
            }
            double invested = invested(a);
            Map<String, Object> r = paged(c, "wealthcircleInvites", rows);
            r.put("totalCount", rows.size());
            r.put("codeNum", all.size());
            r.put("investmentTotal", money(invested));
            r.put("poorMoney", money(st.wealthCodeAmount - invested % st.wealthCodeAmount));
            r.put("amount", money(st.wealthCodeAmount));
            return r;
        });
        s.route("/account/getInvitationMember", c -> {
            State.Account a = c.user();
            String name = c.param("userName");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (State.Account m : members(st, a)) {
                if (name != null && !m.mobile.contains(name)) continue;
                rows.add(row("userName", m.mobile, "time", m.registerTime, "investAmount", money(invested(m))));
            }
            Map<String, Object> r = paged(c, "invitationMembers", rows);
            r.put("totalCount", rows.size());
            return r;
        });
    }

    private static List<State.Account> members(State st, State.Account a) {
        List<Object> own = new ArrayList<>(List.of(a.inviteCode));
        for (Map<String, Object> code : codes(st, a)) own.add(code.get("inviteCode"));
        List<State.Account> members = new ArrayList<>();
        for (State.Account m : st.accounts) if (own.contains(m.inviterCode)) members.add(m);
        return members;
    }

    /** The account's wealth-circle codes, each with its type ("1" earned, "2" given) and status. */
    private static List<Map<String, Object>> codes(State st, State.Account a) {
        List<Map<String, Object>> codes = new ArrayList<>();
        codes.add(code(st, a.inviteCode + "-0", a.registerTime, "2"));
        List<State.Holding> holdings = new ArrayList<>(a.holdings);
        holdings.sort(Comparator.comparing(h -> h.time));
        double total = 0;
        for (State.Holding h : holdings) {
            total += h.amount;
            while (codes.size() <= (int) (total / st.wealthCodeAmount)) {
                codes.add(code(st, a.inviteCode + "-" + codes.size(), h.time, "1"));
            }
        }
        return codes;
    }

    /** Whether the code is one of the account's wealth-circle codes that nobody has registered with yet. */
    static boolean unusedCode(State st, State.Account a, String code) {
        for (Map<String, Object> m : codes(st, a)) if (code.equals(m.get("inviteCode"))) return (Boolean) m.get("statsFlag");
        return false;
    }

    private static Map<String, Object> code(State st, String code, String time, String type) {
        boolean used = st.accounts.stream().anyMatch(m -> code.equals(m.inviterCode));
        return row("activeDate", time, "inviteCode", code, "status", used ? "已使用" : "未使用",
                "statsFlag", !used, "type", type);
    }

    private static double invested(State.Account a) {
        return a.holdings.stream().mapToDouble(h -> h.amount).sum();
    }
}
