/*
 * Each test starts local servers through server() or tsa(), whose stop actions run after the test.
 * open() builds a view with at most one boolean setting and waits for the licence callback. It
 * then gives the view a fresh 2048-bit RSA public key for the signature data, wires the error and
 * signed listeners into shared lists, sets the signature type and loads a one-page PDF. sign()
 * presses sign, draws on the pad through RobolectricHost, waits for the pad to hide, confirms, and
 * waits for an outcome. Certificate signatures are checked as detached CMS over the PDF's signed
 * byte ranges. Handwritten ones are decrypted with the private key, and their timestamp token is
 * checked against the digest of the signed bytes.
 */
package com.renrolia.mobbsign.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.renrolia.mobbsign.host.RobolectricHost;
import com.renrolia.mobbsign.interfaces.SignDocumentInterfaceDefault;
import com.renrolia.mobbsign.signature.SignatureConfiguration;
import com.renrolia.mobbsign.signature.SignatureType;

import org.apache.cordova.PluginResult;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import standin.SignatureServerStandIn;
import standin.TimestampAuthorityStandIn;

/**
 * J6, J7 and J8 through MobbSignView: a signature drawn on the capture pad, stamped with a timestamp from the
 * timestamp authority stand-in, or signed with a certificate of the signature server stand-in (both on 127.0.0.1);
 * a document the server refused is kept in the internal store, listed, deleted, or signed later through the plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSignatureTest {

    /**
     * Error codes in order; errors holds the matching extras at the same index.
     */
    private final List<Integer> errorCodes = new ArrayList<>();
    private final List<HashMap<String, Object>> errors = new ArrayList<>();
    private final List<byte[]> signed = new ArrayList<>();
    /**
     * Stop actions for the servers started in this test, run by stopServers after each test.
     */
    private final List<Runnable> stops = new ArrayList<>();
    /**
     * The key pair from the latest open(); decrypt uses its private half.
     */
    private KeyPair encryption;

    @After
    public void stopServers() {
        stops.forEach(Runnable::run);
    }

    private SignatureServerStandIn server() throws Exception {
        // Built with the authorization and client that the tests pass to configureSignatureServer
        // when the server should accept; "Bearer refused" is used where it should refuse.
        SignatureServerStandIn server = new SignatureServerStandIn("Bearer online", "online-client");
        server.start();
        stops.add(server::stop);
        return server;
    }

    private TimestampAuthorityStandIn tsa(String user, String password) throws Exception {
        TimestampAuthorityStandIn tsa = new TimestampAuthorityStandIn(user, password);
        tsa.start();
        stops.add(tsa::stop);
        return tsa;
    }

    /** A view on a one-page PDF, its licence checked (refused: the first refusal opens the grace period). */
    private MobbSignView open(String setting, SignatureType type) throws Exception {
        Bundle settings = new Bundle();
        if (setting != null) {
            settings.putBoolean(setting, true);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobbSignView view = new MobbSignView(activity, settings);
        activity.setContentView(view);
        List<Object> licence = new ArrayList<>();
        // Waits for the licence result before configuring anything further, so later steps do not
        // overlap with the check.
        view.configureLicense("online-licence", (expires, result) -> licence.add(result));
        await(() -> !licence.isEmpty());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit modulus is 256 bytes, the block size that decrypt reads.
        generator.initialize(2048);
        encryption = generator.generateKeyPair();
        view.setEncryptionKey(encryption.getPublic());
        // Listeners are set before the document is loaded, so errors from the load are recorded.
        view.setOnErrorOccurredListener((code, extras) -> {
            errorCodes.add(code);
            errors.add(extras);
        });
        view.setOnDocumentSignedListener((document, data, image, page, position) -> signed.add(document));
        SignatureConfiguration configuration = new SignatureConfiguration();
        configuration.setSignatureType(type);
        configuration.setSignatureAcquisitionTimeout(300);
        view.configureNextSignature(configuration);
        load(view);
        return view;
    }

    private static void load(MobbSignView view) throws Exception {
        // The two-argument overload: no initial field values.
        view.loadPDFDocument(new ByteArrayInputStream(pdf()), "contract");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] pdf() throws Exception {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /** Sign, a signature drawn on the capture pad, Confirm; then waits until done. */
    private static void sign(MobbSignView view, BooleanSupplier done) throws Exception {
        // signDocument returns true when signing starts; running the looper lets the pad be shown.
        assertTrue(view.signDocument());
        shadowOf(Looper.getMainLooper()).idle();
        // The pad is looked up before drawing and kept, so its visibility can be watched
        // afterwards.
        View pad = RobolectricHost.findPad(view);
        RobolectricHost.drawSignature(view);
        // The pad hides itself once the signature is acquired.
        await(() -> pad.getVisibility() == View.GONE);
        // Confirms the captured signature and starts the signing.
        view.stampDocument();
        await(done);
    }

    /** As sign(view, done), waiting for the view's next signed document or error. */
    private void sign(MobbSignView view) throws Exception {
        // Counts the outcomes so far, so the wait ends at the next signed document or error,
        // whichever comes first.
        int before = signed.size() + errorCodes.size();
        sign(view, () -> signed.size() + errorCodes.size() > before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed messages) until done, or fails after 30 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms of sleep is about 30 s. idleFor also advances the looper clock by
        // 100 ms per round, so delayed messages run.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The CMS signature in the document's signature verifies with the certificate over the signed byte ranges. */
    private static void assertCertificateSignature(byte[] document, X509Certificate certificate) throws Exception {
        try (PDDocument pdf = Loader.loadPDF(document)) {
            // The last signature dictionary is the one just added.
            PDSignature signature = pdf.getLastSignatureDictionary();
            assertEquals("adbe.pkcs7.detached", signature.getSubFilter());
            // The signed content is the bytes covered by the signature's byte range, and /Contents
            // holds the CMS blob. Because it is detached, the content is supplied separately.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(document)),
                    signature.getContents(document));
            // The first signer's signature is verified against the given certificate.
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
        }
    }

    @Test
    public void certificateSignatureVerifiesWithTheServerCertificate() throws Exception {
        SignatureServerStandIn server = server();
        MobbSignView view = open("store.doc.after.sign.error", SignatureType.BIOMETRIC_WITH_CERTIFICATE);
        view.configureSignatureServer(server.getUrl(), "Bearer online", "online-client");

        sign(view);

        // If the count is not exactly one, the collected error extras appear in the assertion
        // message.
        assertEquals(errors.toString(), 1, signed.size());
        assertCertificateSignature(signed.get(0), server.getCertificate());
        // A document signed successfully leaves nothing in the internal store.
        assertTrue(view.getInternalDocuments().isEmpty());
    }

    @Test
    public void refusedDocumentsAreKeptListedDeletedAndSignedAgain() throws Exception {
        SignatureServerStandIn server = server();
        MobbSignView view = open("store.doc.after.sign.error", SignatureType.BIOMETRIC_WITH_CERTIFICATE);
        // These credentials make the server refuse the certificate request.
        view.configureSignatureServer(server.getUrl(), "Bearer refused", "online-client");

        sign(view);
        // A fresh PDF is loaded, so the second refusal stores a second document.
        load(view);
        sign(view);

        // Both refusals of the certificate request: error 20, with the id of the document kept in the store.
        assertEquals(List.of(20, 20), errorCodes);
        assertTrue(signed.isEmpty());
        // The extras of each error carry the store id of the document kept.
        String first = (String) errors.get(0).get("internalDocumentId");
        String second = (String) errors.get(1).get("internalDocumentId");
        // The store lists the documents in the order they were kept.
        assertEquals(List.of(first, second), view.getInternalDocuments());
        assertNotNull(view.getInternalDocument(first));

        view.deleteInternalDocument(first);
        assertEquals(List.of(second), view.getInternalDocuments());
        assertNull(view.getInternalDocument(first));

        // The second one is still shown: signed again once the server accepts, it leaves the store.
        List<Object[]> internalSigned = new ArrayList<>();
        // This listener also receives the store id, as its last argument.
        view.setOnInternalDocumentSignedListener((document, data, image, page, position, id) -> internalSigned.add(new Object[]{document, id}));
        view.configureSignatureServer(server.getUrl(), "Bearer online", "online-client");
        // Waits on this listener rather than on signed, because a stored document signed again is
        // reported here.
        sign(view, () -> !internalSigned.isEmpty());
        assertEquals(second, internalSigned.get(0)[1]);
        assertCertificateSignature((byte[]) internalSigned.get(0)[0], server.getCertificate());
        assertTrue(view.getInternalDocuments().isEmpty());
    }

    /** J7 refused then J8 as a Cordova app runs them: the plugin's screen, its error event, signInternalDocument. */
    @Test
    public void refusedDocumentIsSignedLaterThroughThePlugin() throws Exception {
        SignatureServerStandIn server = server();
        RobolectricHost host = new RobolectricHost();
        // Customization is passed as JSON with upper-case keys, including the text stamp limits.
        host.exec("setCustomizationBundle", new JSONObject().put("STORE_DOC_AFTER_SIGN_ERROR", true)
                .put("TEXTSTAMP_SIZE_MIN", 8).put("TEXTSTAMP_SIZE_MAX", 10).put("TEXTSTAMP_LINES_MAX", 4).put("TEXTSTAMP_CHARACTERS_MAX", 100));
        // The timestamp is turned off, so only the certificate request decides the outcome.
        host.exec("configureNextSignature", new JSONObject().put("signatureType", "BIOMETRIC_WITH_CERTIFICATE").put("timestampToSignature", false));
        host.exec("configureSignatureServer", server.getUrl(), "Bearer refused", "online-client");
        // exec returns a callback id, which is later used to read the results delivered to that
        // listener.
        String error = host.exec("setOnErrorOccurredListener");
        host.exec("signDocument", "data:application/pdf;base64," + Base64.getEncoder().encodeToString(pdf()));
        // The screen that signDocument started, through which its MobbSignView is reached.
        SignDocumentInterfaceDefault screen = (SignDocumentInterfaceDefault) host.openStartedScreen();
        // Waits for a log line starting with "LicenseResult", which marks the end of the screen's
        // licence check, before drawing.
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("LicenseResult")));

        sign(screen.getMobbSignView(), () -> !host.results(error).isEmpty());

        // The error message is JSON whose data object carries errorCode and internalDocumentId.
        JSONObject refused = new JSONObject(host.results(error).get(0).getMessage()).getJSONObject("data");
        assertEquals(20, refused.getInt("errorCode"));
        String id = refused.getString("internalDocumentId");
        // Signed again while the server still refuses: the error reaches the error callback as an error.
        String internalSigned = host.exec("onInternalDocumentSignedListener");
        host.exec("signInternalDocument", id);
        await(() -> host.results(error).size() == 2);
        // A second refusal is delivered with ERROR status, and the signed-document callback
        // receives nothing.
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.results(error).get(1).getStatus());
        assertTrue(host.results(internalSigned).isEmpty());

        // With accepted credentials, the same stored id is signed again.
        host.exec("configureSignatureServer", server.getUrl(), "Bearer online", "online-client");
        host.exec("signInternalDocument", id);
        await(() -> !host.results(internalSigned).isEmpty());
        JSONObject data = new JSONObject(host.results(internalSigned).get(0).getMessage()).getJSONObject("data");
        // documentId echoes the store id, and document is the signed PDF in Base64.
        assertEquals(id, data.getString("documentId"));
        assertCertificateSignature(Base64.getDecoder().decode(data.getString("document")), server.getCertificate());
    }

    @Test
    public void handwrittenSignatureCarriesATimestampOverTheSignedData() throws Exception {
        TimestampAuthorityStandIn tsa = tsa("tsa-user", "tsa-password");
        // allow.sign.after.tsa.error lets signing go on when the timestamp request fails.
        MobbSignView view = open("allow.sign.after.tsa.error", SignatureType.HANDWRITTEN);
        view.addTimestampServer(tsa.getUrl(), "tsa-user", "tsa-password");

        sign(view);

        assertEquals(errors.toString(), 1, signed.size());
        try (PDDocument pdf = Loader.loadPDF(signed.get(0))) {
            PDSignature signature = pdf.getLastSignatureDictionary();
            // /Contents holds the signature data encrypted with the view's public key; decrypting
            // it gives JSON.
            JSONObject data = decrypt(signature.getContents(signed.get(0)));
            // signatureTsa is the hex form of the DER-encoded timestamp token.
            byte[] tsaField = Hex.decode(data.getString("signatureTsa"));
            TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(new ASN1InputStream(tsaField).readObject()));
            // The SHA-256 of the signed byte ranges must equal the token's message imprint and, in
            // upper-case hex, the documentHash field.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.getSignedContent(signed.get(0)));
            assertArrayEquals(digest, token.getTimeStampInfo().getMessageImprintDigest());
            assertEquals(Hex.toHexString(digest).toUpperCase(), data.getString("documentHash"));
            assertTrue(token.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().build(tsa.getCertificate())));
        }

        // The authority now refuses (not reachable): error 13, and the document is signed anyway as the setting allows.
        tsa.stop();
        sign(view);
        // Only error 13 is reported, and signed grows to 2.
        assertEquals(List.of(13), errorCodes);
        assertEquals(2, signed.size());
    }

    @Test
    public void refusingTimestampAuthorityGivesError13AndNoSignature() throws Exception {
        TimestampAuthorityStandIn tsa = tsa("tsa-user", "tsa-password");
        MobbSignView view = open(null, SignatureType.HANDWRITTEN);
        // A wrong password for the authority, with no setting that allows signing after a
        // timestamp error.
        view.addTimestampServer(tsa.getUrl(), "tsa-user", "wrong-password");

        sign(view);

        assertEquals(List.of(13), errorCodes);
        assertTrue(signed.isEmpty());
    }

    /** A key too short for the 64-byte blocks of the signature data makes the signing fail: not shown as signed. */
    @Test
    public void failedSigningIsAnErrorEvenWhenTimestampErrorsAreAllowed() throws Exception {
        TimestampAuthorityStandIn tsa = tsa("tsa-user", "tsa-password");
        MobbSignView view = open("allow.sign.after.tsa.error", SignatureType.HANDWRITTEN);
        view.addTimestampServer(tsa.getUrl(), "tsa-user", "tsa-password");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 512-bit modulus is 64 bytes, and PKCS#1 v1.5 padding needs 11 bytes, so at most 53
        // bytes fit in a block; 64-byte blocks cannot be encrypted.
        generator.initialize(512);
        view.setEncryptionKey(generator.generateKeyPair().getPublic());

        sign(view);

        // Error 2, not 13, even though timestamp errors are allowed.
        assertEquals(List.of(2), errorCodes);
        assertTrue(signed.isEmpty());
    }

    /** /Contents of a handwritten signature: Base64 of RSA blocks (PKCS#1) of the JSON signature data. */
    private JSONObject decrypt(byte[] contents) throws Exception {
        // The /Contents bytes are ASCII Base64 padded with NUL bytes; the NULs are removed and the
        // text trimmed. The MIME decoder also accepts line breaks.
        byte[] encrypted = Base64.getMimeDecoder().decode(new String(contents, "US-ASCII").replace("\0", "").trim());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, encryption.getPrivate());
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        // Steps through the ciphertext in 256-byte blocks for the 2048-bit key. Each block
        // decrypts to at most 256 − 11 = 245 bytes, and the pieces are joined in order.
        for (int i = 0; i < encrypted.length; i += 256) {
            json.write(cipher.doFinal(encrypted, i, 256));
        }
        // The joined plaintext is read as UTF-8 JSON.
        return new JSONObject(json.toString("UTF-8"));
    }
}
