// Stub server: the latest app version and the file at the update address.
package com.evtetra.finance.stub;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.evtetra.finance.stub.StubServer.bytes;
import static com.evtetra.finance.stub.StubServer.ok;
import static java.nio.charset.StandardCharsets.UTF_8;

final class UpdateApi {

    static void register(StubServer s) {
        s.route("/account/getInvestVersion", c -> ok("version", s.state.version));
        s.route("/download/finance.apk", c -> {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            // Unlike a real APK, which is a signed zip holding AndroidManifest.xml, this zip holds
            // only version.txt.
            try (ZipOutputStream zip = new ZipOutputStream(apk)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("com.evtetra.finance versionCode=" + s.state.version + "\n").getBytes(UTF_8));
            }
            return bytes("application/vnd.android.package-archive", apk.toByteArray());
        });
    }
}
