// Stub server: register, login and logout, SMS codes, passwords, real-name check, profile and avatar.
package com.evtetra.finance.stub;

import static com.evtetra.finance.stub.StubServer.ok;

final class AccountApi {

    static void register(StubServer s) {
        s.route("/account/getUserInfo", c -> {
            State.Account a = c.user();
            return ok("mobile", a.mobile, "email", a.email, "idNumber", a.identityId, "realityName", a.realName,
                    "photo", a.photo == null ? "" : c.baseUrl() + a.photo,
                    "isAuthentication", a.realName != null, "hasPayPassword", a.payPassword != null);
        });
    }
}
