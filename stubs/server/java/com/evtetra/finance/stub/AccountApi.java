// Stub server: register, login and logout, SMS codes, passwords, real-name check, profile and avatar (to be written).
package com.evtetra.finance.stub;

final class AccountApi {

    static void register(StubServer s) {
    }
}
