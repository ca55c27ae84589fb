// Stub server: product details, agreements, investment records and investing (to be written).
package com.evtetra.finance.stub;

final class InvestApi {

    static void register(StubServer s) {
    }
}
