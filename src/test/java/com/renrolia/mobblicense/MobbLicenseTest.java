/*
 * Robolectric tests of the license client. They cover the server check when no server is
 * reachable, and a license file whose signature does not verify with the key stored beside it.
 * They also cover the offline check given unreadable streams, and the store of usage reports kept
 * per license id. check() drives the asynchronous path by idling the main looper until the
 * listener answers or the wait runs out.
 */
package com.renrolia.mobblicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J1: the license check. The license server is not reachable from here, so no license can pass.
 */
@RunWith(RobolectricTestRunner.class)
public class MobbLicenseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One license object per test instance; its licenseUtils field is the LicenseUtils that the
     * tests cast and call directly.
     */
    private final MobbLicense license = new MobbLicense(context, AbstractLicense.MobbLicenseProduct.MOBB_SIGN, "1.0");

    /** The server check runs in an AsyncTask and answers on the main thread. */
    private MobbLicenseResult check(String licenseId) throws InterruptedException {
        // Holds the listener's answer; null means no answer has arrived yet.
        AtomicReference<MobbLicenseResult> result = new AtomicReference<>();
        license.configureLicense(licenseId, (expiresAt, status) -> result.set(status));
        // Up to 600 rounds of 50 ms, about 30 seconds. Each round idles the main looper so posted
        // results get delivered; a null return means no answer came in that time.
        for (int i = 0; i < 600 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void withoutLicenseFileAndServerTheCheckIsNotValid() throws Exception {
        // Downloading the license fails (the server's host does not resolve here).
        assertEquals(MobbLicenseResult.NOT_VALID, check("lic-1"));
        // An empty license id also ends as NOT_VALID.
        assertEquals(MobbLicenseResult.NOT_VALID, check(""));
    }

    @Test
    public void licenseFileNotSignedByTheServerKeyIsRefused() throws Exception {
        LicenseUtils utils = (LicenseUtils) license.licenseUtils;
        String device = license.getDeviceIdentifier();
        // A freshly generated key. The file's last line is 256 zero bytes in Base64, which cannot
        // verify as a SHA256withRSA signature under this key, so load() throws before any feature
        // is read.
        byte[] key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        write(context.getFilesDir() + "/lic-2-key.pem", "-----BEGIN PUBLIC KEY-----\n"
                + Base64.encodeToString(key, Base64.DEFAULT) + "-----END PUBLIC KEY-----\n");
        // Files are named <id>-key.pem and <id>_<device>.lic in the files directory. This way
        // loadLicense finds both and downloads neither.
        write(context.getFilesDir() + "/lic-2_" + device + ".lic", "product=mobbsign\npackage-name="
                + context.getPackageName() + "\ndevice-id=" + device + "\nexpiry-date=2999-01-01\n"
                + Base64.encodeToString(new byte[256], Base64.NO_WRAP) + "\n");
        try {
            utils.loadLicense("lic-2", device, false);
            fail("license accepted");
        } catch (LicenseException expected) {
            // The message has to mention the signature, which shows the failure came from
            // verification rather than from reading or downloading a file.
            assertTrue(expected.getMessage(), expected.getMessage().contains("signature"));
        }

        AtomicReference<MobbLicenseResult> offline = new AtomicReference<>();
        // Neither stream holds a key or a license, so the check keeps its preset NOT_VALID. The
        // assert that follows directly shows the listener was called before configureLicense
        // returned.
        license.configureLicense(new ByteArrayInputStream("not a license".getBytes()),
                new ByteArrayInputStream("not a key".getBytes()), (expiresAt, status) -> offline.set(status));
        assertEquals(MobbLicenseResult.NOT_VALID, offline.get());
    }

    @Test
    public void usagesAreReportedPerLicenseId() {
        LicenseUtils utils = new LicenseUtils(context);
        // Two usages of lic-3 with both outcomes and one usage of lic-4, to show that reports of
        // different ids do not mix.
        utils.addUsage("lic-3", "MobbSign1.0", true);
        utils.addUsage("lic-3", "MobbSign1.0", false);
        utils.addUsage("lic-4", "MobbSign2.0", true);

        String report = utils.getUsageReport("lic-3");
        // The report is JSON text in which success is a quoted string, "true" or "false".
        assertTrue(report, report.contains("\"success\":\"true\"") && report.contains("\"success\":\"false\"")
                && report.contains("MobbSign1.0") && !report.contains("MobbSign2.0"));
        utils.removeUsageReport("lic-3");
        // After removal the report for that id is null, not an empty string.
        assertNull(utils.getUsageReport("lic-3"));
    }

    private static void write(String path, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes());
        }
    }
}
