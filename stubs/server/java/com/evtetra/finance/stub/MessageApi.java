// Stub server: messages, help entries, service contacts, feedback and the company introduction.
package com.evtetra.finance.stub;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evtetra.finance.stub.StubServer.fail;
import static com.evtetra.finance.stub.StubServer.ok;
import static com.evtetra.finance.stub.StubServer.paged;

final class MessageApi {

    static void register(StubServer s) {
        // The session user's messages, newest first, as SystemMessagesEntity rows.
        s.route("/account/getSystemMessage", c -> {
            List<State.Message> messages = new ArrayList<>(c.user().messages);
            messages.sort(Comparator.comparing((State.Message m) -> m.time).thenComparingInt(m -> m.id).reversed());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (State.Message m : messages) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", m.id);
                r.put("content", m.content);
                r.put("time", m.time);
                r.put("readStatus", m.read ? "已读" : "未读");
                rows.add(r);
            }
            return paged(c, "systemMessages", rows);
        });
        s.route("/account/readSystemMessage", c -> {
            State.Account a = c.user();
            for (State.Message m : a.messages) {
                if (String.valueOf(m.id).equals(c.param("messageId"))) {
                    m.read = true;
                    return ok();
                }
            }
            throw fail(1, "消息不存在");
        });
        s.route("/account/getHelpCenterTitles", c -> paged(c, "helpCenters", s.state.helpCenters));
        s.route("/account/getCustomServiceCenter", c -> {
            State.ServiceCenter sc = s.state.serviceCenter;
            return ok("weiboAccount", sc.weiboAccount, "weixinAccount", sc.weixinAccount,
                    "customServicePhone", sc.customServicePhone, "customServiceEmail", sc.customServiceEmail);
        });
        s.route("/account/addInvestAdvice", c -> {
            State.Account a = c.user();
            State.Advice advice = new State.Advice();
            advice.mobile = a.mobile;
            advice.content = c.param("content");
            advice.type = c.param("type");
            advice.time = LocalDateTime.now().format(AssetsApi.TIME);
            s.state.advices.add(advice);
            return ok();
        });
        s.route("/account/aboutUs", c -> ok("dealContent", s.state.companyIntro));
    }
}
