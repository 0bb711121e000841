/*
 * Stand-in for the signature server that the SDK asks for a signing certificate and for the signature of a hash
 * (repackage/SigningApi: GET /api/v1/certificates/signing-key[/{docId}] and POST /api/v1/sign/; base URL,
 * authorization and client id from configureSignatureServer). It listens only on 127.0.0.1, on a free port, and is
 * started by the tests or the start command. It holds an RSA 2048 key pair made at start and a certificate it issued
 * for it; it signs the SHA-256 hash it gets as SHA256withRSA and, when asked, adds an RFC 3161 token over that
 * signature from its own timestamp authority. Requests without the authorization and client id it was given are
 * refused (401 with error_code and error_message).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;

public class SignatureServerStandIn {

    private static final String SIGNING_KEY_PATH = "/api/v1/certificates/signing-key";
    private static final String SIGN_PATH = "/api/v1/sign/";

    private final String authorization;
    private final String clientId;
    private final KeyPair keyPair;
    private final X509Certificate certificate;
    private final TimestampAuthorityStandIn timestampAuthority;
    /** Certificate session ids handed out by signing-key; sign accepts only these. */
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public SignatureServerStandIn(String authorization, String clientId) throws Exception {
        this.authorization = authorization;
        this.clientId = clientId;
        this.keyPair = TimestampAuthorityStandIn.generateKeyPair();
        this.certificate = TimestampAuthorityStandIn.selfIssued(keyPair, "CN=Signature server stand-in",
                new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation).getEncoded()));
        this.timestampAuthority = new TimestampAuthorityStandIn();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(SIGNING_KEY_PATH, this::handle);
        server.createContext(SIGN_PATH, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The host to give configureSignatureServer; the client appends the /api/v1/... paths. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject answer;
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || !clientId.equals(exchange.getRequestHeaders().getFirst("ClientId"))) {
                status = 401;
                answer = error("UNAUTHORIZED", "Authorization or ClientId not accepted");
            } else if (path.startsWith(SIGNING_KEY_PATH) && "GET".equals(exchange.getRequestMethod())) {
                answer = issueCertificate();
            } else if (path.equals(SIGN_PATH) && "POST".equals(exchange.getRequestMethod())) {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                answer = sign(request);
                if (answer == null) {
                    status = 400;
                    answer = error("BAD_REQUEST", "Unknown certId or unsupported hash");
                }
            } else {
                status = 404;
                answer = error("NOT_FOUND", "No such operation");
            }
        } catch (Exception e) {
            status = 400;
            answer = error("BAD_REQUEST", String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject issueCertificate() throws Exception {
        String sessionId = UUID.randomUUID().toString();
        sessions.add(sessionId);
        JsonObject data = new JsonObject();
        data.addProperty("id", sessionId);
        data.addProperty("certBytes", Base64.getEncoder().encodeToString(certificate.getEncoded()));
        return envelope(data);
    }

    /**
     * Signs the given SHA-256 hash: RSA over its DigestInfo, so that it verifies as SHA256withRSA of the hashed data.
     * Returns null for an unknown certId or a hash that is not SHA-256.
     */
    private JsonObject sign(JsonObject request) throws Exception {
        byte[] hash = Base64.getDecoder().decode(request.get("hash").getAsString());
        if (!sessions.contains(request.get("certId").getAsString())
                || !"SHA256".equals(request.get("hashAlgorithm").getAsString()) || hash.length != 32) {
            return null;
        }
        Signature rsa = Signature.getInstance("NONEwithRSA");
        rsa.initSign(keyPair.getPrivate());
        rsa.update(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash).getEncoded());
        byte[] signedHash = rsa.sign();
        JsonObject data = new JsonObject();
        data.addProperty("signedHash", Base64.getEncoder().encodeToString(signedHash));
        if (request.has("addTimestamp") && request.get("addTimestamp").getAsBoolean()) {
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            generator.setCertReq(true);
            byte[] imprint = MessageDigest.getInstance("SHA-256").digest(signedHash);
            byte[] token = timestampAuthority.respond(generator.generate(TSPAlgorithms.SHA256, imprint,
                    BigInteger.valueOf(System.nanoTime()))).getTimeStampToken().getEncoded();
            data.addProperty("timestampToken", Base64.getEncoder().encodeToString(token));
        }
        return envelope(data);
    }

    private static JsonObject envelope(JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        return envelope;
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_message", message);
        return error;
    }
}
