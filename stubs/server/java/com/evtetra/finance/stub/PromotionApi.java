// Stub server: the spread link, members, invite codes and invited members (to be written).
package com.evtetra.finance.stub;

final class PromotionApi {

    static void register(StubServer s) {
    }
}
