// Stub server: bank cards, payment orders, recharge and withdrawal (to be written).
package com.evtetra.finance.stub;

final class MoneyApi {

    static void register(StubServer s) {
    }
}
