// Stub server: the assets summary, holdings, bills and fund records (to be written).
package com.evtetra.finance.stub;

final class AssetsApi {

    static void register(StubServer s) {
    }
}
