// Stub server: messages, help entries, service contacts, feedback and the company introduction (to be written).
package com.evtetra.finance.stub;

final class MessageApi {

    static void register(StubServer s) {
    }
}
