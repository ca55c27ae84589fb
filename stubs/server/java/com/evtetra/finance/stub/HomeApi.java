// Stub server: the home screen's banner images and product lists.
package com.evtetra.finance.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evtetra.finance.stub.StubServer.bytes;
import static com.evtetra.finance.stub.StubServer.money;
import static com.evtetra.finance.stub.StubServer.ok;
import static com.evtetra.finance.stub.StubServer.paged;

final class HomeApi {

    static void register(StubServer s) {
        s.route("/user/getIndexPageImg", c -> {
            List<Map<String, Object>> images = new ArrayList<>();
            for (State.Banner b : s.state.banners) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("absoluteUrl", c.baseUrl() + "/images/" + b.file);
                m.put("index", b.index);
                m.put("relativeUrl", "/images/" + b.file);
                images.add(m);
            }
            return ok("imageInfo", images);
        });
        s.route("/images/*", c -> {
            byte[] png = s.state.images.get(c.path.substring("/images/".length()));
            return png == null ? null : bytes("image/png", png);
        });
        s.route("/invest/getInvestPlan", c -> paged(c, "bids", rows(s.state, "plan")));
        s.route("/invest/getBids", c -> paged(c, "bids", rows(s.state, "bid")));
    }

    /** The list rows (PlanBidBean / ScatBidBean fields) of every product of a kind. */
    private static List<Map<String, Object>> rows(State state, String kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Product p : state.products) {
            if (!p.kind.equals(kind)) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", p.id);
            r.put("name", p.name);
            r.put("apr", BigDecimal.valueOf(p.apr).stripTrailingZeros().toPlainString());
            r.put("period", p.period);
            r.put("leftAmout", money(p.leftAmount()));
            r.put("leftAmoutStr", "剩余" + money(p.leftAmount()) + "元");
            r.put("loanSchedule", p.loanSchedule());
            r.put("sellOut", p.sellOut());
            if (kind.equals("plan")) {
                r.put("buyerCount", p.buyerCount());
            } else {
                r.put("buyerCount", String.valueOf(p.buyerCount()));
                r.put("amount", money(p.amount));
            }
            rows.add(r);
        }
        return rows;
    }
}
