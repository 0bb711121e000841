/*
 * Runs a scripted plugin session through RobolectricHost against a local timestamp authority and
 * signature server, printing each action with the answer the JavaScript side would get. The
 * actions go in order: licence, device and version queries, screen and signature setup, then
 * signDocument. After that it opens the screen the plugin started and reports its page count and
 * current page. The callback id of setOnDocumentShownListener is kept so that every result sent to
 * that listener can be printed once the document is shown. Both servers are stopped in finally,
 * even when a call throws.
 */
package com.renrolia.mobbsign.host;

import com.renrolia.mobbsign.interfaces.SignDocumentInterfaceDefault;
import com.renrolia.mobbsign.view.MobbSignView;

import org.apache.cordova.PluginResult;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

import standin.SignatureServerStandIn;
import standin.TimestampAuthorityStandIn;

/**
 * The README's start command (not a test: its name is outside surefire's default patterns): a short session of a
 * Cordova app with the plugin, against the signature server and timestamp authority stand-ins on 127.0.0.1,
 * printing each call and what came back to the JavaScript side.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaSession {

    /**
     * Building the host sets the device's ANDROID_ID and starts the Cordova activity, so every
     * call below goes to that one activity.
     */
    private final RobolectricHost host = new RobolectricHost();

    @Test
    public void run() throws Exception {
        TimestampAuthorityStandIn tsa = new TimestampAuthorityStandIn();
        SignatureServerStandIn signatureServer = new SignatureServerStandIn("Bearer session", "session-client");
        // Both servers start before the first call, so their URLs answer once addTimestampServer
        // and configureSignatureServer hand them over.
        tsa.start();
        signatureServer.start();
        try {
            // A waitMillis of 0, as used from the configure calls onward, makes await skip
            // polling: only an answer produced while exec ran the looper gets printed.
            call(30000, "initMobbSignWithLicense", "session-licence-id");
            call(1000, "getDeviceIdentifier");
            call(1000, "getVersionApp");
            call(5000, "setSignDocumentInterface", "interfaces.SignDocumentInterfaceDefault");
            call(1000, "addTimestampServer", tsa.getUrl(), "", "");
            call(0, "configureNextSignature", new JSONObject().put("signatureType", "HANDWRITTEN").put("timestampToSignature", true));
            call(0, "configureSignatureServer", signatureServer.getUrl(), "Bearer session", "session-client");
            call(0, "addTextToSign", "Signed in the Cordova session");
            // The listener answers later, when the screen shows the document, so its results are
            // read after the screen opens rather than awaited here.
            String shown = call(0, "setOnDocumentShownListener");
            // Two pages, so that the goToPage(2) call further down has a page to go to.
            call(0, "signDocument", "data:application/pdf;base64," + Base64.getEncoder().encodeToString(pdf(2)));

            // The cast relies on setSignDocumentInterface having chosen
            // SignDocumentInterfaceDefault.
            SignDocumentInterfaceDefault screen = (SignDocumentInterfaceDefault) host.openStartedScreen();
            MobbSignView view = screen.getMobbSignView();
            System.out.println(">> screen " + screen.getClass().getSimpleName() + " shows the document: "
                    + view.getPageCount() + " pages, on page " + view.getCurrentPage());
            // results returns every result sent to the id so far, not only the first one as await
            // does.
            for (PluginResult result : host.results(shown)) {
                System.out.println(">> " + shown + " <- " + PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage());
            }
            call(0, "goToPage", 2);
            System.out.println(">> screen on page " + view.getCurrentPage());
        } finally {
            signatureServer.stop();
            tsa.stop();
        }
    }

    /** Makes the call, waits up to waitMillis for its answer and prints both; returns the callback id. */
    private String call(long waitMillis, String action, Object... args) throws InterruptedException {
        String callbackId = host.exec(action, args);
        // result is null when nothing arrived within waitMillis, and prints as "(no answer)".
        PluginResult result = host.await(callbackId, waitMillis);
        // The regex keeps the first 20 characters after "base64," and replaces the rest, up to the
        // last "]", with "...", so the PDF argument prints short.
        System.out.println(">> " + action + " " + Arrays.toString(args).replaceAll("base64,(.{20}).*\\]", "base64,$1...]")
                + " <- " + (result == null ? "(no answer)" : PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage()));
        return callbackId;
    }

    /**
     * Builds the PDF in memory from default-size blank pages.
     */
    private static byte[] pdf(int pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
